package com.elranex.minioa.entity;

import com.elranex.minioa.util.StringUtils;

import java.util.Map;
import java.util.TreeMap;

public class Category {
	
	/**
	 * These are static but not final, so any code can reassign them, unlike the final constants
	 * further down.
	 */
	static public int BOOK_TYPE_FREE=0;
	static public int BOOK_TYPE_FOLLOW=1;
	static public int BOOK_TYPE_FRAME=3;
	static public int BOOK_TYPE_MIX=4;
	/**
	 * -1 lies outside the real book types.
	 */
	static public int BOOK_TYPE_ALL=-1;
	
	// 任务池 todo.floor
	static public int TASKPOOL_TYPE_ALL=0;
	static public int TASKPOOL_TYPE_AUTO=1;
	static public int TASKPOOL_TYPE_HAND=2;
	
	// 回帖，点评 1为点评（文档交流） 0为讨论（信息交流)
	static public int TODOCOMMENT_TYPE_TODO=0;
	static public int TODOCOMMENT_TYPE_READ=1;
	
	
	public static final int Reply=0; //回帖
	public static final int Mail=1;//收件箱
	public static final int Ribao=2;//周记
	public static final int Notice=3;//通知
	public static final int Weibo=4;//通微博
	public static final int Todo=5;
	
	
	public static final int Jishi=10;
	public static final int Time=11;//微日历
	public static final int Archives=12;//档案
	/**
	 * Richen shares the value 10 with Jishi, so the two codes can't be told apart at run time.
	 */
	public static final int Richen=10;//日晨
	public static final int Richen2JISHI=17;
	
	
	public static final int LIFE=15;//人生目标列表
	public static final int FMITODO=16;//人生目标
	
	
	public static final int ACTIONRULE=22;//人生行动准则
	
	public static final int LIFEDREAMS=21;//人生梦想
	
	
	public static final int FOURFIXED=20;//四定
	public static final int HARVEST=19;//收获
	
	public static final int FOURFIXEDCOMMENT=18;
	
	
	public static final int READLIST=23;
	

	public static final int B52CG=24;
	public static final int B52QP=25;
	
	/**
	 * Negative, like BOOK_TYPE_ALL, and so outside the range of the positive module codes.
	 */
	public static final int B52ApplyTopic=-1;
	
	
	public static final int FN_TYPE_TODO=1;
	
	
	//团队的类型，单位，家庭，学校，社团，其它，
	public static final int TEAM_TYPE_0_ENTERPRISE = 0;//公司
	public static final int TEAM_TYPE_1_VIP = 1;//VIP会员
	public static final int TEAM_TYPE_2_GROUP = 2;//个人开的团队
	public static final int TEAM_TYPE_3_FAMILY = 3;//家庭
	public static final int TEAM_TYPE_4_SERVICE = 4;//服务
	public static final int TEAM_TYPE_5_SCHOOL = 5;//学校
	public static final int TEAM_TYPE_6_SCHOOL = 6;//学校
	
	
	public static final int TEAM_TEMPLATE_100READ = 1;//100本书
	public static final int TEAM_TEMPLATE_TALK = 2;//话题
	public static final int TEAM_TEMPLATE_LUHULAKE = 7;
	public static final int TEAM_TEMPLATE_READBOOK = 9;
	
	
	/**
	 * LIFETANK_ANSWER and LIFETANK_REPLY are negative, while SHARE and DATA are positive.
	 */
	public static final int LIFETANK_ANSWER = -1;//生命坦克
	public static final int LIFETANK_SHARE= 2;//生命坦克
	public static final int LIFETANK_REPLY = -2;//生命坦克
	public static final int LIFETANK_DATA = 3;//生命坦克
	
	
	
	public static final int TODO_TYPE_READ = 1;//读书
	public static final int TODO_TYPE_3THINGS = 2;//3件事
	public static final int TODO_TYPE_QIPAN = 3;
	public static final int TODO_TYPE_CG = 4;
	
	/**
	 * Each constant carries the wire string it matches.
	 */
	public enum MessageType {
		NewMessage("newmessage"),
		NewMail("newmail"),
		NewApply("newapply"),
		Reply("replay"),
		At("at"),
		MailReply("mailreplay"),
		NewBlog("newblog"),
		WeiBO("mWeibo"),
		URL("url"),
		OpenTeam("openteam"),
		AllowJoin("allowjoin"),
		TodoReply("todoreply"),
		B52ReadReply("b52readreply"),
		B52Reply("b52reply"),
		B52ShareReadBook("b52sharereadbook"),
		ShareSchedule("shareschedule");
		
	    private String value;
	    
	    MessageType(String value) {
	        this.value=value;
	    }
	    
	    public String GetValue(){
	    	return this.value;
	    }
	    
	    /**
	     * Returns false for a null or empty code, then scans every constant with an exact,
	     * case-sensitive match; "newmail" returns true and "NewMail" returns false.
	     */
	    public static boolean contain(String code){
	    	if(StringUtils.IsNullOrEmpty(code))
	    		return false;
	    	
	    	for(MessageType type:MessageType.values()){
	    		if(type.GetValue().equals(code)){
	    			return true;
	    		}
	    	}
	    	return false;
	    }
	    
	}
	
	/**
	 * all uses -100, away from top (1) and bottom (-1).
	 */
	public enum TopStatus {
		all(-100),
		top(1),
		bottom(-1);
		
	    private int value;
	    
	    TopStatus(int value) {
	        this.value=value;
	    }
	    
	    public int GetValue(){
	    	return this.value;
	    }
	}
	
	
	/**
	 * Numbers run from 0 to 5, with -100 for all.
	 */
	public enum LevelStatus {
		all(-100),
		LevelNONE(0),
		Level1(1),
		Level2(2),
		Leve3(3),
		Leve4(4),
		Leve5(5);
		
	    private int value;
	    
	    LevelStatus(int value) {
	        this.value=value;
	    }
	    
	    public int GetValue(){
	    	return this.value;
	    }
	}
	
	
	/**
	 * Builds a new TreeMap on each call, so callers may change it freely. Keys sort as strings, so
	 * "1" to "6" come out in numeric order only because each key is one digit.
	 */
	static public Map<String,String> LifeWheel(){
		
		Map<String,String> categorys = new TreeMap<String,String>();
		
        categorys.put("1", "身体与健康");
        categorys.put("2", "社交与文化");
        categorys.put("3", "心智与教育");
    	categorys.put("4", "精神与道德");
    	categorys.put("5", "事业与理财");
    	categorys.put("6", "家庭与天伦");
        
        return categorys;
	}
	
	
	/**
	 * Same pattern as LifeWheel, with four age groups keyed "1" to "4".
	 */
	static public Map<String,String> AgeGroup(){
		
		Map<String,String> categorys = new TreeMap<String,String>();
		
        categorys.put("1", "其它");
        categorys.put("2", "5-8岁");
        categorys.put("3", "9-15岁");
    	categorys.put("4", "16-23岁");
        
        return categorys;
	}
	
}
