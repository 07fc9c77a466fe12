/*
 * Describes one team and its feature switches. It is filled in one of two ways: by fastjson,
 * through the @JSONField names and the no-arg constructor, or by the JSON-wrapper constructor,
 * which reads each key by hand. The wrapper path also derives flags from Constants rather than
 * from the payload. It stores the banner object as raw JSON text, parses bulletin board entries
 * with fastjson, and starts members as an empty list. Most switches are int flags.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Team implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Not read from the payload; the JSON constructor sets it when tid appears in
	 * Constants.SPECIAL_TEAM_ID.
	 */
	public boolean iswatchteam = false;
	@JSONField(name="_id")
	public int id = 0;
	@JSONField(name="tid")
	public int tid = 0;

	@JSONField(name="teamnumber")
	public int teamnumber = 0;

	@JSONField(name="teamname")
	public String teamname;

	/**
	 * This format applies only to the fastjson path; the JSON constructor instead parses the
	 * string with DateUtil.formatUtcDate.
	 */
	@JSONField(format = "yyyy-MM-dd",name="adddate")
	public Date adddate;

	@JSONField(name="logo")
	public String logo;

	@JSONField(name="mid")
	public int mid = 0;

	@JSONField(name="content")
	public String content;

	@JSONField(name="comment")
	public String comment;

	@JSONField(name="bookdays")
	public int bookdays = 0;

	@JSONField(name="duration")
	public int duration = 0;

	@JSONField(name="logourl")
	public String logourl;

	@JSONField(name="membercount")
	public int membercount = 0;

	@JSONField(name="cfg_module_daily")
	public int cfg_module_daily = 0;//日程

	@JSONField(name="cfg_module_verify")
	public int cfg_module_verify = 0;//审批

	@JSONField(name="cfg_module_blog")
	public int cfg_module_blog = 0;//日志

	@JSONField(name="cfg_module_vote")
	public int cfg_module_vote = 0;//投票
	
	public int cfg_enablesetbest = 0;//企业分享-微博是否可以设置为精度
	
	public int cfg_weibolistshowreply = 0; //微博列表显示是否生成评论
	
	public int close_department_count = 0;//关闭团队起用所有下级部门
	
	public int checkin_assign_device = 0;//启用设备等候清单
	
	public int daily_public_just_indep = 0;
	
	//任务系统是否显示人事模块
	public int rwxtm_hr_module = 0;
	
	//任务系统是否显示日报模块
	public int rwxtm_daily_module = 0;
	
	public int cfg_vipteam = 0; // 企业号是否需要付款

	@JSONField(name="isweiboteam")
	public int isweiboteam = 0;
	
	/**
	 * Derived rather than read: it is true when tid equals Constants.recommendTid.
	 */
	public boolean isinfoteam = false;
	
	@JSONField(name="isclosed")
	public int isclosed = 0;//是否锁定企业帐号 1 锁定

	@JSONField(name="ispublicteam")
	public int ispublicteam = 0;//是否公共企业
	
	public int joincode = 0;

	public int post_bbs_right;//员工是否可发布讨论区贴子  1：可以
	
	@JSONField(name="cfg_joincheck")
	public int cfg_joincheck = 0;//开放企业加入 1开放加入
	
	@JSONField(name="cfg_overtteamnumber")
	public int cfg_overtteamnumber = 0;
	
	@JSONField(name="cfg_weiboself")
	public int cfg_weiboself = 0;
	
	public int cfg_memberclass = 0; //是否启用用户分级管理
	public int cfg_customtopic = 0; //是否启用个人微博话题并入全企业
	@JSONField(name="cfg_disablemodifybbs")
	public int cfg_disablemodifybbs = 0; //是否关掉同组的同事或上级领导修改小组讨论
	
	@JSONField(name="b52todoid")
	public int b52todoid = 0;
	
	@JSONField(name="templateid")
	public int templateid = 0;
	 /**
     *是否收费企业
     */
    @JSONField(name="ischarge")
    public int ischarge = 0;  
    
    @JSONField(name="bbstovip")
    public int bbstovip = 0;
    
    @JSONField(name="postproduct")
    public int postproduct;
    
    public String banner;
    
    @JSONField(name="BulletinBoard")
    public List<BulletinBoard> bulletinBoard;

	public String picyunpath;
	public String wfsffilehost;
    
	@JSONField(name="watermark")
	public String watermark = "";
	
    @JSONField(name="paycardaddress")
    public String paycardaddress = null;
    
	/**
	 * The JSON constructor never reads this from the payload and starts it as an empty list.
	 */
	public List<Member> members;
	
    /**
     * Reads only the keys named below. On this path id, mid, content, comment, bookdays, duration,
     * logourl and membercount keep their defaults.
     */
    public Team(JSON json)
    {
    	
    	LogUtils.i("Team", "Team ——>> "+json.getJsonObject().toString());
    	// tid is read first because both iswatchteam and isinfoteam are derived from it.
    	this.tid = json.getInt("tid");
    	this.iswatchteam = (Constants.SPECIAL_TEAM_ID.indexOf(this.tid) > -1);
    	this.teamnumber = json.getInt("teamnumber");
    	this.teamname = json.getString("teamname");
    	this.adddate = DateUtil.formatUtcDate(json.getString("adddate"));
    	this.logo = json.getString("logo");
    	this.cfg_module_daily = json.getInt("cfg_module_daily");
    	this.cfg_module_verify = json.getInt("cfg_module_verify");
    	this.cfg_module_blog = json.getInt("cfg_module_blog");
    	this.cfg_module_vote = json.getInt("cfg_module_vote");
    	this.cfg_enablesetbest = json.getInt("cfg_enablesetbest"); //企业分享-微博是否可以设置为精度
    	this.cfg_weibolistshowreply = json.getInt("cfg_weibolistshowreply");
    	this.close_department_count = json.getInt("close_department_count");
    	this.checkin_assign_device = json.getInt("checkin_assign_device");
    	this.daily_public_just_indep =  json.getInt("daily_public_just_indep");
    	this.rwxtm_hr_module = json.getInt("rwxtm_hr_module");
    	this.rwxtm_daily_module = json.getInt("rwxtm_daily_module");
    	this.isweiboteam = json.getInt("isweiboteam");		
		this.isinfoteam =  this.tid==Constants.recommendTid;
    	this.isclosed = json.getInt("isclosed");
    	this.cfg_vipteam = json.getInt("cfg_vipteam");
    	this.ispublicteam = json.getInt("ispublicteam");
    	// Always reset to 0 here; the payload is not consulted.
    	this.joincode = 0;
    	// Passes 1 (posting allowed) as the fallback value, whereas cfg_disablemodifybbs below
    	// passes an explicit 0.
    	this.post_bbs_right = json.getInt("post_bbs_right", 1);//员工是否可发布讨论区贴子  1：可以
    	this.cfg_joincheck  = json.getInt("cfg_joincheck");
    	this.cfg_overtteamnumber = json.getInt("cfg_overtteamnumber");
    	this.cfg_weiboself = json.getInt("cfg_weiboself");
    	this.cfg_memberclass = json.getInt("cfg_memberclass");
    	this.cfg_customtopic = json.getInt("cfg_customtopic");
    	this.cfg_disablemodifybbs = json.getInt("cfg_disablemodifybbs", 0);
    	this.b52todoid = json.getInt("b52todoid");
    	this.templateid = json.getInt("templateid");
    	
    	this.ischarge = json.getInt("ischarge");  
    	this.bbstovip = json.getInt("bbstovip");
    	this.postproduct = json.getInt("postproduct");
    	try
    	{
            // The banner is kept as the JSON text of the nested object. If getJSON returns null or
            // anything in this block throws, banner stays null.
            JSON banner_json =  json.getJSON("banner");
            if(banner_json != null) this.banner = banner_json.getJsonObject().toString();
    	}
    	catch(Exception e)
    	{
			
    	}
    	
    	// Created before the try so it is never null. A failure partway through keeps the entries
    	// parsed so far and drops the rest.
    	bulletinBoard = new ArrayList<BulletinBoard>();
    	try
    	{

            // Reads the lower-case key bulletinboard. Each element is re-serialized and parsed by
            // fastjson into a BulletinBoard.
            List<JSON> list =  json.getList("bulletinboard");
            if(list != null && list.size() > 0)
            {
                for(JSON object : list)
                {
                    BulletinBoard bcObject = com.alibaba.fastjson.JSON.parseObject(object.getJsonObject().toString(), BulletinBoard.class);
                    bulletinBoard.add(bcObject);
                }
            }
    	}
    	catch(Exception e)
    	{
			
    	}
    	
    	this.picyunpath = json.getString("picyunpath");
    	this.wfsffilehost = json.getString("wfsffilehost");
    	
    	//watermark
    	this.watermark = json.getString("watermark", "");
    	
    	//paycardaddress
    	this.paycardaddress = json.getString("paycardaddress", null);
    	
    	
    	this.members = new ArrayList<Member>();
    }
    /**
     * Used by fastjson; on this path only the field initializers apply and no derived flags are
     * computed.
     */
    public Team()
    {
    	
    }
}
