/*
 * Checks whether the current team has a pending appraisal record and prompts the user to write it.
 * handleWaitForAppraise ends the flow with OnFinish unless the team id matches one of two
 * configured ids. Otherwise it fetches the pending list on an OAHttpTask, sets the shared
 * UsersInfoUtil.mWaitAppraise counter and publishes either null or the first entry. Receiving an
 * entry stores it in info and opens a dialog; confirming launches MemberAppraiseCreateActivity
 * with request code 1. The host must forward onActivityResult here: a saved record lowers the
 * counter and finishes, and an unsaved one restarts the check.
 */
package com.elranex.minioa.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.WaitForAppraiseMember;
import com.elranex.minioa.entity.WaitForAppraiseMemberList;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.mvc.model.BaseModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.appraise.MemberAppraiseCreateActivity;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.MessageDialogPop;

import java.util.List;

public class WaitForAppraise extends BaseModel {

	/**
	 * Host callbacks: OnFinish ends the prompt flow on its exit paths, and OnWriteAppraiseSucceed
	 * is called with 2 only after a saved record whose hint is 2.
	 */
	public static interface OnWaitForAppraiseListener {
		public void OnWriteAppraiseSucceed(int hint);
		public void OnFinish();
	}
	
	/**
	 * The entry currently being prompted for, read by the dialog text, the editor launch and
	 * onActivityResult; it starts as an empty object so those reads never meet null.
	 */
	private WaitForAppraiseMember info = new WaitForAppraiseMember();
	private OnWaitForAppraiseListener myOnWaitForAppraiseListener;
	public void setOnWaitForAppraiseListener(OnWaitForAppraiseListener l)
	{
		myOnWaitForAppraiseListener = l;
	}
	
	public WaitForAppraise(Context ctx)
	{
		super(ctx);
	}
	
	public void handleWaitForAppraise() {

		// No team, or tid -1, means there is nothing to check, so the flow finishes without any
		// request.
		if(UIHelper.getUsersInfoUtil().getTeam() == null || UIHelper.getUsersInfoUtil().getTeam().tid == -1)
		{
			if(myOnWaitForAppraiseListener != null)
			{
				myOnWaitForAppraiseListener.OnFinish();
			}
			return;
		}
		
		// Captured as final so the anonymous task's run() can send it.
		final int tid = UIHelper.getUsersInfoUtil().getTeam().tid;
		
		//判断团队id
		if(tid == Constants.RWX_TEAM_ID || tid == Constants.TEST_TEAM_ID)
		{
			// Each check starts from an empty entry rather than the one from the previous prompt.
			info = new WaitForAppraiseMember();
			new OAHttpTask() {

				@Override
				protected void onPostExecute(Object x) {
					super.onPostExecute(x);

				}

				@Override
				protected void onProgressViewUpdate(Object values) {
					// A null value means nothing to prompt: an empty response, an error result or
					// an empty list, as published by run().
					if (values == null) {
						if(myOnWaitForAppraiseListener != null)
						{
							myOnWaitForAppraiseListener.OnFinish();
						}
						return;
					} else if (values instanceof WaitForAppraiseMember) {

						info = (WaitForAppraiseMember) values;
						
						showPop();
					}
				}

				@Override
				public OAHttpTaskParam run() {

					RequestParams params = new RequestParams();
					params.add("tid", tid);
					final String str = MiniOAAPI.startRequestString("grasp/getwaitforappraise", params);
					
					// An empty response counts as nothing pending, so the counter is reset to 0.
					if (StringUtils.IsNullOrEmpty(str)) {
						UIHelper.getUsersInfoUtil().mWaitAppraise = 0;
						publishOAProgress(null);
						return null;
					}

					WaitForAppraiseMemberList list = null;
					// A parse failure is swallowed and leaves list null for checkNetJSON to judge.
					try {
						list = JSON.parseObject(str,
								WaitForAppraiseMemberList.class);
					} catch (JSONException e) {
					}

					if (WaitForAppraise.this.checkNetJSON(list).code == OnOAHttpTaskListener.STATE_ERROR) {
						UIHelper.getUsersInfoUtil().mWaitAppraise = 0;
						publishOAProgress(null);
						return null;
					}

					List<WaitForAppraiseMember> objList = list.list;
					UIHelper.getUsersInfoUtil().mWaitAppraise = objList.size();
					
					if (objList.size() == 0)
					{
						UIHelper.getUsersInfoUtil().mWaitAppraise = 0;
						publishOAProgress(null);
						return null;
					}
						
					WaitForAppraiseMember w = objList.get(0);
					// This overwrites the list size stored above, so the counter ends as 0 or 1.
					// For example, three entries whose first has hint 3 give 0, and one entry with
					// hint 2 gives 1.
					UIHelper.getUsersInfoUtil().mWaitAppraise = (w.hint == 1 || w.hint == 2) ? 1 : 0;

					try {
						// Holds the result on the worker thread for 2000 ms before publishing; an
						// interrupt only shortens the wait.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}

					publishOAProgress(w);
					return null;
				}
			}.execPool();

		}
		else
		{
			if(myOnWaitForAppraiseListener != null)
			{
				myOnWaitForAppraiseListener.OnFinish();
			}
		}
		
	}
	
	
	/**
	 * Builds the prompt from info, so info must already hold the fetched entry.
	 */
	private void showPop()
	{
		MessageDialogPop pop = new MessageDialogPop(ctx);
		pop.setOnCanceListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// A locked entry cannot be put off: cancel re-runs the whole check, so the dialog
				// reappears while the server still reports the entry.
				if(info.locked == 1)
				{
					handleWaitForAppraise();
				}
				else
				{
					if(myOnWaitForAppraiseListener != null)
					{
						myOnWaitForAppraiseListener.OnFinish();
					}
				}
				
			}
		});
		
		pop.setOnConfirmListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				writeAppraise();
			}
		});
		
		pop.setCancelText(getCancelText());
		pop.setTipText(getTipText());
		pop.setConfirmText("现在提交");
		pop.show();
		
	}
	
	/**
	 * Opens the editor for the member in info with only the photo button enabled, titled by hint.
	 * ctx must be an Activity, and the result returns through onActivityResult with request code
	 * 1.
	 */
	private void writeAppraise()
	{
		Member mm = new Member();
		mm.uid = info.userid;
		mm.truename = info.truename;
		Intent i = new Intent(ctx,MemberAppraiseCreateActivity.class);
		PostTransmitModel model = new PostTransmitModel();
		
		model.isUsePhotoBtn = true;
		model.isUseAtBtn = false;
		model.isUseTitleBtn = false;
		model.isUseMoreBtn = false;
		model.titleTypeName = getArchvesTitle(info.hint);
		model.contentHintText = "档案内容";
		// The draft key uses the hint and mm.uid, so each pending member gets its own draft; the
		// "u" keeps it apart from the mid-keyed drafts of ResumeArchivesListActivity.
		model.saveDraftKey = "archibves" + info.hint + "_u" + mm.uid;
		i.putExtra("PostTransmitModel", model);
		i.putExtra("TargetMember", mm);
		i.putExtra("appraisetype", info.hint);
		((Activity)ctx).startActivityForResult(i, 1);
	}
	
	/**
	 * The label matches the cancel handler: unlocked entries are put off for later, and locked
	 * ones re-query.
	 */
	public String getCancelText()
	{
		if(info.locked == 0)
		{
			return "稍后处理";
		}
		else
		{
			return "刷新";
		}

	}
	
	private String getTipText()
	{
		String tip ="";
		
		// Department heads (either role field equal to 1) get a manager-facing text; everyone else
		// gets a text addressed to themselves.
		if( getUsersInfoUtil().getMember().departmentrole == 1
				|| getUsersInfoUtil().getMember().departmentrole2 == 1
				)
		{
			// A departure note is asked for only when status is 3, a9 is 0 and hint is 9; quitdiff
			// days are shown only when positive.
			if(info.status == 3 && info.a9 == 0 && info.hint == 9)
			{
				String dayTip = "";
				
				if(info.quitdiff > 0)
				{
					dayTip = String.valueOf(info.quitdiff) + "天";
				}
				tip = "员工 【" + info.truename + "】已离职" + dayTip + "，\n根据公司的管理要求，\n请部门主管提交该员工离职说明";
			}
			else
			{
				String dayTip = "";
				// Spans over a year are split into years and days. For example, diff 400 gives 1
				// year 35 days, while exactly 365 falls to the next branch as 365 days.
				if(info.diff > 365)
				{
					int y = (int) Math.floor(info.diff / 365);
					int d = info.diff % 365;
					
					dayTip = String.valueOf(y) + " 年 " + String.valueOf(d) + " 天 ";
				}
				else if(info.diff > 0)
				{
					dayTip = String.valueOf(info.diff) + " 天 ";
				}
				
				tip = "员工 【" + info.truename + "】已入职 【" + info.dname + "】  " + dayTip + "，\n根据公司的管理要求，\n请安排有关主管和该员工进行" + getAppraseName(info.hint) + "，并提交面谈报告！";
			}

		}
		else
		{
			// Here days are never split into years, so 400 is shown as 400 days.
			String dayTip = "";
			if(info.diff > 0)
			{
				dayTip = String.valueOf(info.diff) + "天";
			}
			
			
			tip = "您好，【" + info.truename + "】，您已入职 【" + info.dname + "】  " + dayTip + "，\n根据公司的管理要求，\n" + getAppraseName(info.hint) + "！";
		}
		
		return tip;
	}
	
	
	/**
	 * Only RESULT_OK proceeds, and request code 1 must carry a non-null data intent for the extra
	 * lookup.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case Activity.RESULT_OK:
			break;
		case Activity.RESULT_CANCELED:
			return;
		default:
			return;
		}

		switch (requestCode) {
		case 1:
		
			boolean refresh = data.getBooleanExtra("NeedRefresh", false);
			// For hint 2, the success callback runs before OnFinish below.
			if(refresh && info.hint == 2)
			{
				if(myOnWaitForAppraiseListener != null)
				{
					myOnWaitForAppraiseListener.OnWriteAppraiseSucceed(2);
				}
			}
			
			if(refresh)
			{
				// A saved record counts one pending item as done and ends the flow.
				UIHelper.getUsersInfoUtil().mWaitAppraise--;
				if(myOnWaitForAppraiseListener != null)
				{
					myOnWaitForAppraiseListener.OnFinish();
				}
			}
			else
			{
				// Nothing saved: the check runs again, so the prompt comes back.
				handleWaitForAppraise();
			}

			break;
		default:
			break;
		}

	}
	
	/**
	 * Maps a hint to the task phrase used in the dialog text; unknown hints give an empty string.
	 */
	private String getAppraseName(int hint)
	{
		String result = "";
		switch(hint)
		{
		case 1:
			result = "请填写您的个人简历";
			break;
		case 2:
			result = "请写一份来公司后的初步感受。\n这是远航科技的老传统，也称首周报或首月报";
			break;
		case 3:
			result = "第一次面谈（试用中期面谈）";
			break;
		case 4:
			result = "第二次面谈（转正面谈）";
			break;
		case 5:
			result = "入职一年总结面谈";
			break;
		case 9:
			result = "离职说明";
			break;
		case 100:
			result = "其他记录";
			break;
		default:
			result = "";		
		}
		
		return result;
	}
	
	/**
	 * Maps a hint to the editor's title; unknown hints fall back to a generic title.
	 */
	private String getArchvesTitle(int hint)
	{
		String result = "";
		switch(hint)
		{
		case 1:
			result = "个人简历";
			break;
		case 2:
			result = "新人感想";
			break;
		case 3:
			result = "试用中期面谈";
			break;
		case 4:
			result = "转正面谈";
			break;
		case 5:
			result = "入职一年总结面谈";
			break;
		case 9:
			result = "离职说明";
			break;
		case 100:
			result = "其他记录";
			break;
		default:
			result = "档案";		
		}
		
		return result;
	}
}
