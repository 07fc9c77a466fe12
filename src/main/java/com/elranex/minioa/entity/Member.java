/*
 * Team member record, filled either by fastjson through the annotated fields or by the JSON
 * constructor. That constructor reads each field by key and can also compute pinyin forms of the
 * real name. Clone copies a chosen subset of fields into a new Member. equals and hashCode rely
 * only on mid, so records with the same mid count as one in hash-based collections. getName
 * prefers the real name and falls back to the username.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.model.SubTeam;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.Pinyin;
import com.elranex.minioa.util.StringUtils;

import java.util.Date;

public class Member extends NetDataBaseEntity
{
	private static final long serialVersionUID = 1L;

	/*
	 * 用户状态：0:添加，1:试用，2:正式，3:离职，4:实习
	 */
	public static final int MEMBER_STATUS_ADD = 0;
	public static final int MEMBER_STATUS_PROBATION = 1;
	public static final int MEMBER_STATUS_POSITIVE = 2;
	public static final int MEMBER_STATUS_QUIT = 3;
	public static final int MEMBER_STATUS_INTERNSHIP = 4;

	@JSONField(name = "mid")
	public int mid = 0;
	//用户ID
	@JSONField(name = "uid")
	public int uid = 0;
	@JSONField(name = "tid")
	public int tid;
	public String did;
	public int did2;
	public int role;
	public int gender;
	public int salary;
	public int ishide;
	public int isdismiss;
	public String archivescode;
	@JSONField(name = "username")
	public String username;
	@JSONField(name = "truename")
	public String truename = "";
	public String truenamePingying = "";//姓名拼音
	public String shenmu = "";//姓名拼音声母

	public int classid;
	public Date latestlogin;
	public String remark;
	public String mobile;
	public String tel;
	public String mail;
	public String avatar;
	public String photos;

	public Date joindate;
	public Date birthday;
	public Date recruitdate;
	public Date quitdate;

	public boolean ishead;

	public boolean isUsed;

	public String depName;
	public String depNamePingying = "";
	public String extraTag = null;

	public SubTeam subTeams;

	public TrivalEvaluationSimple trivalevalution;
	public int status;
	public int departmentlevel;
	public int departmentrole;
	public int departmentrole2;
	public int upperAttention;
	public String attention;

	public String picyunpath;
	
	public int gjpusertype;
	
	public String idnumber;
	public String idname;

    public int subsidiary = 0;
	public float grade = 0;
	public int b52floor;
	public String address;
	public int writeaddress;
	public int groupid;
	public String groupname;
	public int grouprole;
	public int gjpreguser;
	public int vip;
	public String productname;
	
	//创建子人事
	public int childhr;	
	//是否允许发表视频（0：不允许；1：允许）
	public int postvideo;
	//可拥有视频个数
	public int maxvideo;
	//单个视频大小
	public int maxvideosize;
	
	public Member()
	{
	}

	/**
	 * Reads every field from json by key. Several keys differ from the field names: teamclassid
	 * fills classid, phone fills tel, email fills mail, upperattention fills upperAttention,
	 * b52grade fills grade and trialevaluation fills trivalevalution. When isCreatePingying is
	 * false, truenamePingying and shenmu keep their empty-string defaults.
	 */
	public Member(JSON json, boolean isCreatePingying)
	{
		mid = json.getInt("mid");
		tid = json.getInt("tid");
		did = json.getString("did");
		did2 = json.getInt("did2");
		uid = json.getInt("uid");
		role = json.getInt("role");
		gender = json.getInt("gender");
		salary = json.getInt("salary");
		ishide = json.getInt("ishide");
		isdismiss = json.getInt("isdismiss");
		// archivescode is the only key here given an explicit empty-string default.
		archivescode = json.getString("archivescode", "");
		username = json.getString("username");
		
		truename = json.getString("truename");
		// Both pinyin forms are derived from the truename just read. shenmu is lowercased so its
		// case does not depend on what Pinyin.getShenmu returns.
		if(isCreatePingying){
			truenamePingying = Pinyin.HanyuToPinyin(truename);
			shenmu = Pinyin.getShenmu(truename).toLowerCase();//转为小写
		}
		
		classid = json.getInt("teamclassid");
		
		String latest=json.getString("latestlogin");
		latestlogin =DateUtil.formatUtcDate(latest);
		
		remark = json.getString("remark");
		mobile = json.getString("mobile");
		tel = json.getString("phone");
		mail = json.getString("email");
		avatar = json.getString("avatar");
		photos = json.getString("photos");
		
		// joindate, birthday, recruitdate and quitdate are parsed only when their key yields a
		// non-null string; otherwise the field stays null.
		String joindateString=json.getString("joindate");
		if(joindateString!=null)
			joindate=DateUtil.formatUtcDate(joindateString);
		String birthdayString=json.getString("birthday");
		if(birthdayString!=null)
			birthday=DateUtil.formatUtcDate(birthdayString);
		String recruitdateString=json.getString("recruitdate");
		if(recruitdateString!=null)
			recruitdate=DateUtil.formatUtcDate(recruitdateString);

        String quitDateStr=json.getString("quitdate");
        if(quitDateStr!=null)
            quitdate=DateUtil.formatUtcDate(quitDateStr);

		// These two flags are never read from json and always start false here.
		ishead = false;
		isUsed = false;
		
		// subTeams is set only when json has a team object that itself contains subteams;
		// otherwise it stays null.
		JSON js_team = json.getJSON("team");
		if (js_team != null)
		{
			JSON js_subteams = js_team.getJSON("subteams"); // 分公司
			if (js_subteams != null)
			{
				subTeams = new SubTeam(js_subteams);
			}
		}

		JSON trivalJson = json.getJSON("trialevaluation");
		// Always created, so trivalevalution is non-null after this constructor. Its sid and
		// content keep their defaults when trialevaluation is absent.
		trivalevalution = new TrivalEvaluationSimple();
		if (trivalJson != null)
		{
			trivalevalution.sid = trivalJson.getInt("_id");// 试用期评估表ID
			trivalevalution.content = trivalJson.getString("content");
		}
		status = json.getInt("status");
		departmentlevel = json.getInt("departmentlevel");
		departmentrole = json.getInt("departmentrole");
		departmentrole2 = json.getInt("departmentrole2");
		upperAttention = json.getInt("upperattention");

		picyunpath = json.getString("picyunpath");
		
		gjpusertype = json.getInt("gjpusertype");
		
		idnumber = json.getString("idnumber");
		idname = json.getString("idname");

        subsidiary = json.getInt("subsidiary");
		grade = json.getFloat("b52grade");
		b52floor = json.getInt("b52floor");
		address = json.getString("address");
		writeaddress = json.getInt("writeaddress");
		
		groupid = json.getInt("groupid");
		groupname = json.getString("groupname");
		
		grouprole = json.getInt("grouprole");
		
		gjpreguser = json.getInt("gjpreguser");
		
		vip = json.getInt("vip");
		
		productname = json.getString("productname");
		
		childhr = json.getInt("childhr");
		postvideo =  json.getInt("postvideo");
		maxvideo = json.getInt("maxvideo");
		maxvideosize = json.getInt("maxvideosize");
	}
	
	/**
	 * Example: a truename of "" with username "user1" returns "user1". If both are unset on a
	 * member built with the no-arg constructor, the result is null.
	 */
	public String getName(){
		if(StringUtils.IsNullOrEmpty(truename))
			return username;
		else
			return truename;
	}

	/**
	 * Same as Member(json, false), so no pinyin fields are computed.
	 */
	public Member(JSON json)
    {
        this(json,false);
	}

	/**
	 * Not copied: archivescode, latestlogin, quitdate, depName, depNamePingying, subTeams,
	 * attention, address, writeaddress, grouprole and sortLetters, which keep their defaults in
	 * the copy. Date fields and trivalevalution are assigned by reference, so the copy shares
	 * those objects with the original.
	 */
	public Member Clone()
	{
		Member m = new Member();
		m.mid = this.mid;
		m.tid = this.tid;
		m.did = this.did;
		m.did2 = this.did2;
		m.uid = this.uid;
		m.role = this.role;
		m.gender = this.gender;
		m.salary = this.salary;
		m.ishide = this.ishide;
		m.isdismiss = this.isdismiss;
		m.username = this.username;
		m.truename = this.truename;
		m.truenamePingying = this.truenamePingying;
		m.shenmu = this.shenmu;
		m.remark = this.remark;
		m.mobile = this.mobile;
		m.avatar = this.avatar;
		m.photos = this.photos;
		m.joindate = this.joindate;
		m.birthday = this.birthday;
		m.recruitdate = this.recruitdate;
		m.ishead = this.ishead;
		m.isUsed = this.isUsed;
		m.classid = this.classid;
		m.picyunpath = this.picyunpath;
		m.tel=tel;
		m.mail=mail;
		m.status=status;
		m.departmentlevel=departmentlevel;
		m.departmentrole=departmentrole;
		m.departmentrole2=departmentrole2;
		m.upperAttention=upperAttention;
		m.trivalevalution = this.trivalevalution;
		
		m.gjpusertype=gjpusertype;
		m.idnumber = this.idnumber;
		m.extraTag = this.extraTag;
		
		m.idname = this.idname;
        m.subsidiary = this.subsidiary;
		m.grade =this.grade;
		m.b52floor = this.b52floor;
		
		m.groupid = this.groupid;
		m.groupname= this.groupname;
		
		m.gjpreguser = this.gjpreguser;
		m.productname = this.productname;
		m.vip = this.vip;

		m.childhr = this.childhr;
		m.postvideo = this.postvideo;
		m.maxvideo = this.maxvideo;
		m.maxvideosize = this.maxvideosize;
		return m;
	}

	/**
	 * Only mid is compared, so a Clone equals its original, as do two members with the same mid
	 * but different data. Any non-null obj must be a Member, because it is cast directly.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj==null)
			return false;
		else
			return ((Member) obj).mid == this.mid;
	}

	/**
	 * Returns mid itself, consistent with equals, so equal members always hash alike.
	 */
	@Override
	public int hashCode() {
		return mid;
	}

	/**
	 * Only set from outside through setSortLetters; nothing in this class computes it, and Clone
	 * does not copy it.
	 */
	private String sortLetters;

	public String getSortLetters() {
		return sortLetters;
	}

	public int getUid() {
		return uid;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters=sortLetters;
	}
}
