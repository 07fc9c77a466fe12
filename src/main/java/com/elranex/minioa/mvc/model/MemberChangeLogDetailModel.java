/*
 * Extends MemberChangeLogModel with one selected change-log record and a position stored for the
 * parent screen. It posts comments on that record to "teams/addmemberlogcomment". It also replaces
 * the parent's description of each list entry with one that checks group moves before status
 * changes.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.MemberChangeLog;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;

public class MemberChangeLogDetailModel extends MemberChangeLogModel{
	/**
	 * Starts as an empty record so getLogTipText and addMemberLogComment have an object before
	 * setMemberChangeLogo is called.
	 */
	private MemberChangeLog memberChangeLog = new MemberChangeLog();
	private int mInParentActivityPos = 0;

	public MemberChangeLogDetailModel(Context context) {
		super(context);
	}

	public int getInParentActivityPos() {
		return mInParentActivityPos;
	}

	public void setInParentActivityPos(int inParentActivityPos) {
		this.mInParentActivityPos = inParentActivityPos;
	}

	public void setMemberChangeLogo(MemberChangeLog memberChangeLog) {
		this.memberChangeLog = memberChangeLog;
	}

	public MemberChangeLog getMemberChangeLogo(){
		return this.memberChangeLog;
	}

	public String getLogTipText() {
		return "「" + this.memberChangeLog.username + "」人事变动操作记录";
	}

	/**
	 * Sends the current record's id with the comment. On success param.obj is the raw response
	 * JSON.
	 */
	public void addMemberLogComment(final String comment, OnOAHttpTaskListener listener){
		new OAHttpTask() {

			@Override
			public OAHttpTaskParam run() {
				RequestParams m = new RequestParams();
				m.add("id", memberChangeLog.id);
				m.add("comment", comment);
				JSON json = MiniOAAPI.startRequest("teams/addmemberlogcomment", m);
				OAHttpTaskParam param = checkNetJSON(json);
				if(param.code == OnOAHttpTaskListener.STATE_SUCCEED)
					param.obj = json;
				return param;
			}
		}.setOnOAHttpTaskListener(listener).exec();
	}

	@Override
	public String getMemberChangeLogText(int position) {
		String text = "";
		if(position >= memberChangeLogoList.size())
			return text;

		MemberChangeLog changeLogItem = memberChangeLogoList.get(position);
		int orgdid = changeLogItem.orgdid;	 		//人员所在 原组ID

		int did = changeLogItem.did;				//人员所在 新组ID
		if(orgdid == 0 && did > 0)
		{
			text = "未分组->"+changeLogItem.dname;
		}
		else if(orgdid > 0 && did > 0 && orgdid != did)
		{
			text = changeLogItem.orgdname+"->"+changeLogItem.dname;
		}
		else if(changeLogItem.orgstatus > 0)
		{
			text = getStautsName(changeLogItem.orgstatus) + "->" + getStautsName(changeLogItem.newstatus);
		}
		else
		{
			text = "无状态->" + getStautsName(changeLogItem.newstatus);
		}
		return text;
	}

}
