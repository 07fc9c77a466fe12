/*
 * Submits a team-join application in the background, reports the outcome, and then runs a
 * follow-up task supplied by the caller with two integers describing the result. The constructor
 * trims the number and turns the dates into short date strings, using empty strings for absent
 * dates. doInBackground calls the API, and onProgressUpdate reads the reply on the main thread.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;

import java.util.Date;

public class AsyncTaskJoin  extends AsyncTask<Integer, Integer, String>{
	Activity activity;
	String number;
	String trueName;
	String birthday = "";
	String entry = "";
	String message;
	JSON json;
	Boolean isnonetwork;
	protected String doInBackground(Integer... params) {
		// number must be a decimal integer after trimming; otherwise parseInt throws on the
		// background thread.
		json = MiniOAAPI.Team_ApplyJoin(Integer.parseInt(number), "",getUsersInfoUtil().getUserInfo().uid, getUsersInfoUtil().getUserInfo().username, trueName, birthday, entry, message);
		publishProgress();
		return null;
	}

	public UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}
	/**
	 * Run with (newid, teamid) on success, (0, 0) when approval is pending, and (-1, -1) on any
	 * other failure. It is not run when no reply arrives.
	 */
	AsyncTask<Integer, Integer, String> asyncTaskExt;
	public AsyncTaskJoin(Activity activity,String number,String trueName,Date birthdayDate,Date entryDate,String message,AsyncTask<Integer, Integer, String> asyncTaskExt)
	{
		this.activity = activity;
		this.number = number.trim();
		this.trueName = trueName;
		if (birthdayDate != null) {
			this.birthday = DateUtil.toShortDateString(birthdayDate);
		}
		if (entryDate != null) {
			this.entry = DateUtil.toShortDateString(entryDate);
		}
		this.message = message;

		this.asyncTaskExt = asyncTaskExt;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (json == null) {
			new AlertDialog.Builder(activity)
					.setTitle("加入失败").setMessage("加入失败")
					.setNegativeButton("确认", null).show();
			return;
		}
		String error =  json.getString("error");
		// The error field is a status code: "0" means joined, "2" means the request awaits review,
		// and anything else is a failure.
		if (error.equals("0")) {
			UIHelper.ToastMessage(activity,"加入成功");
			int newid = json.getInt("newid");
			int teamid = json.getInt("teamid");
			asyncTaskExt.execute(newid,teamid);
		}
		else if (error.equals("2")) {

            UIHelper.ToastMessage(activity,"加群申请已提交，等待审核");

			asyncTaskExt.execute(0,0);
		}
		else {
			String errorMessage = json.getString("message");
			// When the server sends no message text, the raw error code is shown instead.
			if(StringUtils.IsNullOrEmpty(errorMessage)){
				errorMessage = json.getString("error");
			}
			asyncTaskExt.execute(-1, -1);

			new AlertDialog.Builder(activity)
					.setTitle("加入失败").setMessage(errorMessage)
					.setNegativeButton("确认", null).show();
		}
	}
}
