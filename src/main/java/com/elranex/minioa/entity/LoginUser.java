/*
 * Snapshot of the logged-in user together with their team, team settings, member info and two
 * lists of member IDs. toString dumps the whole object as JSON through Gson. The output is used
 * for readable logging or storage rather than for the fastjson mapping used elsewhere in this
 * package.
 */
package com.elranex.minioa.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;

public class LoginUser extends NetDataBaseEntity
{
	public int UserID = 0;
	public String UserName;
	public int Ishide = 0;
	public String UserTrueName;
	public String UserAvatar;
	
	public boolean IsSuperUser;
	public boolean IsCreator;
	public String TrueName;
	public int TMCount = 0;
	public int MemberID = 0;
	public int Role = 0;
	public String TeamName;
	public int TeamID = 0;
	
	public int IsWeiBoTeam = 0; //是否微博版
	public int TeamIsClosed = 0;
	public int TeamIsPublic = 0;
	public String TeamLogo;
	public Date TeamAddDate;
	public LoginConfig Config;
	
	public int teamnumber = 0;
	public int TeamCloseDepartmentCount = 0;
	public MembersInfo MemberInfo;
	public int TeamAssignDevice = 0;
	public String Phone;
	public String QQ;
	
	public boolean IsAdmin;
	public String BindType;
	
	public boolean IsCTM;
	public String birthday;
	public String create_tm;
	
	/**
	 * Both ID lists start empty rather than null, so callers can iterate them without a null
	 * check.
	 */
	public ArrayList<Integer> AttentionMember = new ArrayList<Integer>();
	public ArrayList<Integer>TeamMembers=new ArrayList<Integer>();

	@Override
	public String toString()
	{
		// Dates print as yyyy-MM-dd HH:mm:ss, and serializeNulls keeps unset fields in the output
		// as null keys instead of dropping them.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create();
		return gson.toJson(this);
	}
}
