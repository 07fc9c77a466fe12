/*
 * Backs a team main screen: member loading is handed to TeamActionHelper, re-entering a team and
 * fetching a B52 read warning run on pooled tasks, and a welcome tip is built from the member's
 * name. Both network methods report through the caller's listener.
 */
package com.elranex.minioa.mvc.model;

import android.app.Activity;
import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LoginUtil;
import com.elranex.minioa.util.TeamActionHelper;

public class WgTeamMainFragmentModel extends  BaseModel{

	public WgTeamMainFragmentModel(Context ctx) {
		super(ctx);
	}
	
	public void loadMember()
	{
		TeamActionHelper.loadMember(ctx);
	}
	
	/**
	 * Only the boolean from enterTeam is passed back, in the result's tag; code and obj keep their
	 * defaults.
	 */
	public void reLogin(final int tid,final int mid,OnOAHttpTaskListener listener)
	{
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				LoginUtil login = new LoginUtil((Activity)ctx);
				boolean isSuccess = login.enterTeam(tid, mid);
				OAHttpTaskParam p = new OAHttpTaskParam();
				p.tag = isSuccess;
				return p;
			}
		}.setOnOAHttpTaskListener(listener).execPool();
	}
	
	public String getVisitCoWorkerTipStr()
	{
		return  getUsersInfoUtil().getMember().truename + "，您好，\n"
				+"欢迎加入示例公司，\n"
				+"为了尽快融入公司，\n"
				+"公司安排您与5位同事进行沟通！\n\n"
				+ "请务必在入职两周内完成此项内容！"
				;
	}
	
	public void setB52ReadWaring(OnOAHttpTaskListener listener)
	{
		// Outside a school team it returns without starting a task, so the listener is never
		// called.
		if(!FuncUtil.isSchoolTeamOfCurrentTeam()) return;
		new OAHttpTaskPool() {
			
			@Override
			public OAHttpTaskParam run() {
				int userid = -1;
				// Members with role 3 or higher send -1 as userid; others send their own uid.
				if(getUsersInfoUtil().getMember().role<3)
					userid = getUsersInfoUtil().getUserInfo().uid;
				
				RequestParams params = new RequestParams();
				params.add("teamid", getUsersInfoUtil().getTeam().tid);
				params.add("userid", userid);
				
				return OAHttpTaskParam.get(MiniOAAPI.startRequest("b52/b52waring", params));
			}
		}.setOnOAHttpTaskListener(listener).execPool();
	}
}
