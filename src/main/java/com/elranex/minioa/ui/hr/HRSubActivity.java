/*
 * Builds a sub-company HR menu screen whose header shows the team name and whose first section
 * lists tappable rows chosen by the current team and the member's role. Each row comes from the
 * inherited createItemView and carries a listener that opens another activity, often passing
 * intent extras such as "type", "sub", "rooms" or "uid". The leave-related builders decide which
 * rows to add from the "room0" and "room1" extras of the intent that started this screen. An
 * AsyncTask fetches the team's member count off the UI thread and then rewrites the header title
 * with it.
 */
package com.elranex.minioa.ui.hr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.rokhcore.util.RokhUtil;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.MemberListActivity;
import com.elranex.minioa.ui.SetItemBaseActivity;
import com.elranex.minioa.ui.TrialEvaluationListActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.NetUtil;

public class HRSubActivity extends SetItemBaseActivity{
	

	private Context mContext;
	private TextView view_head_title;
	protected LinearLayout linearLayout1;
	protected LinearLayout linearLayout2;
	protected LinearLayout linearLayout3;
	private boolean isAddTryOverMemberMenu = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hr);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		// initData runs first so mContext is set before any listener that builds an Intent from it
		// can fire.
		initData();
		iniView();
	}
	
	private void initData() {
		mContext = HRSubActivity.this;
	}
	
	private void iniView() {
		view_head_title = (TextView) findViewById(R.id.view_head_title);
		// The header starts as the team name plus a fixed suffix; AsyncTaskExt can later replace
		// it with a member count.
		view_head_title.setText(getUsersInfoUtil().getTeam().teamname + ".子公司");
		
		linearLayout1 = (LinearLayout) findView(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findView(R.id.linearLayout2);
		linearLayout3 = (LinearLayout) findView(R.id.linearLayout3);
		
		addContain1ChildView();
	}
	
	/**
	 * Clears the section first so calling this again rebuilds the rows instead of appending
	 * duplicates.
	 */
	private void addContain1ChildView() {
		linearLayout1.removeAllViews();
		LinearLayout itemview = createItemView("部门统计", R.drawable.user_qun, new OnClickListenerImp("部门顺序"));
		linearLayout1.addView(itemview);
		
		if(getLateItemVisible())
		{
			LinearLayout itemview2 = createItemView("最近入职", R.drawable.late_in, new OnClickListenerImp("最近一年入职"));
			linearLayout1.addView(itemview2);
			
			LinearLayout itemview3 = createItemView("最近离职", R.drawable.late_out, new OnClickListenerImp("最近一年离职"));
			linearLayout1.addView(itemview3);
		}
		
		// The change-log row needs an enterprise team and either role above 2 or departmentrole 1;
		// for example role 3 with departmentrole 0 qualifies, role 2 with departmentrole 0 does
		// not.
		if(FuncUtil.isEnterpriseTeamOfCurrentTeam()
		&&(getUsersInfoUtil().getMember().role >2 || getUsersInfoUtil().getMember().departmentrole == 1))
		{
			LinearLayout itemview2 = createItemView("人员变动记录", R.drawable.memberchange, new OnMemberChangeClickListener());
			linearLayout1.addView(itemview2);
		}
		
		// The department row is always added above, so size is at least 1 here; the last row's
		// divider is hidden so the section ends without a trailing line.
		int size = linearLayout1.getChildCount();
		if(size == 0)
		{
			linearLayout1.setVisibility(View.GONE);
		}
		else
		{
			linearLayout1.setVisibility(View.VISIBLE);
			linearLayout1.getChildAt(size-1).findViewById(R.id.line).setVisibility(View.GONE);
		}
	}
	
	/**
	 * True only for the two team ids in Constants, and then only under the same role rule as the
	 * change-log row.
	 */
	private boolean getLateItemVisible()
	{
		int tid = getUsersInfoUtil().getTeam().tid;
		
		return (tid == Constants.RWX_TEAM_ID || tid == Constants.TEST_TEAM_ID) &&
				(getUsersInfoUtil().getMember().role > 2 || getUsersInfoUtil().getMember().departmentrole == 1);
	}

	private OnClickListener onPCFunClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			UIHelper.ToastMessage(HRSubActivity.this, "此功能只能在pc端使用");
		}
	};

	/**
	 * Opens MemberListActivity with the given type label and sub set to 1.
	 */
	class OnClickListenerImp implements OnClickListener
	{
		public OnClickListenerImp(String type) {
			this.type = type;
		}
		
		String type = "";
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HRSubActivity.this, MemberListActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("sub", 1);
			HRSubActivity.this.startActivity(intent);
		}
	}

	
	private void addContain3ChildView() {
		linearLayout3.removeAllViews();
		
		TextView tv = new TextView(this);
		tv.setText("招聘申请、考勤系统、员工档案、请发工资条功能请在PC端使用");
		tv.setTextColor(Color.parseColor("#aaaaaa"));
		tv.setBackgroundColor(Color.parseColor("#f0f0f0"));
		int dp10 = DensityUtil.dip2px(this, 10f);
		// Left padding is dp10 plus 10, so the text sits slightly further in on the left than the
		// right and bottom padding.
		tv.setPadding(10 + dp10, 0, dp10, dp10);
		linearLayout3.addView(tv);
	}


	private void showV5Page(String title, String type)
	{
		// Hands the login info string with the title and type to RokhUtil to show the page.
		RokhUtil.showRokhPage(HRSubActivity.this, getUsersInfoUtil().getLoginInfoString(), 											
				title, type);
	}	


	/**
	 * Rows are added in a fixed order (leave, leave statistics, visit report), then the same
	 * empty-hide and last-divider rule as section one applies.
	 */
	private void addContain2ChildView() {
		this.linearLayout2.removeAllViews();

		addCreatLeaveView();
		
		addLeaveTJView();
		
		addVisitCoworkerReportView();

		int size = this.linearLayout2.getChildCount();
		if(size == 0)
		{
			this.linearLayout2.setVisibility(View.GONE);
		}
		else
		{
			this.linearLayout2.setVisibility(View.VISIBLE);
			this.linearLayout2.getChildAt(size-1).findViewById(R.id.line).setVisibility(View.GONE);
		}
	}
	/**
	 * Needs the RWX team or a develop team and a positive room0 + room1; for example room0 = 0 and
	 * room1 = 2 shows this row but not the leave row.
	 */
	private void addLeaveTJView() {
		if(getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID 
		   && !FuncUtil.isDevelopTeamOfCurrentTeam())
		{
			return;
		}
		
		int room0 = getIntent().getIntExtra("room0", 0);
		int room1 = getIntent().getIntExtra("room1", 0);
		if(room0 + room1 <= 0)
		{
			return;
		}
		
		LinearLayout itemview = createItemView("请假统计", R.drawable.icon_leave_count, new OnLeaveTJClickListener());
		linearLayout2.addView(itemview);
	}
	
	private void addCreatLeaveView()
	{
		if(getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID 
		   && !FuncUtil.isDevelopTeamOfCurrentTeam())
		{
			return;
		}
		int room0 = getIntent().getIntExtra("room0", 0);
		int room1 = getIntent().getIntExtra("room1", 0);
		// Only room0 decides whether the leave row appears.
		if(room0 <= 0)
		{
			return;
		}
		
		LinearLayout itemview = createItemView("请    假", R.drawable.icon_leave, new OnClickLeaveListener());
		linearLayout2.addView(itemview);
	}
	
	private void addLeaveCXView()
	{
		// The search row is added whenever the team check passes, with no room condition.
		if(getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID 
		   && !FuncUtil.isDevelopTeamOfCurrentTeam())
		{
			return;
		}
		
		LinearLayout itemview = createItemView("请假查询", R.drawable.user_btd, new OnLeaveSearchClickListener());
		linearLayout2.addView(itemview);
	}

	private void addVisitCoworkerReportView() {
		if(getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID
		   && !FuncUtil.isDevelopTeamOfCurrentTeam())
		{
			return;
		}
	}

	private class OnClickLeaveListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,HRLeaveListActivity.class);
			// Forwards the "rooms" extra this screen received unchanged to the leave list.
			intent.putExtra("rooms", getIntent().getSerializableExtra("rooms"));
			HRSubActivity.this.startActivity(intent);
		}
	}
	
	private class OnClickTrialevaluationListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,TrialEvaluationListActivity.class);
			startActivity(intent);
		}
	}

	class OnLeaveSearchClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HRSubActivity.this, HRLeaveReportActivity.class);
			HRSubActivity.this.startActivity(intent);
		}
	}


	class OnMemberChangeClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Connectivity is checked before opening the change log; when offline only a short
			// toast is shown.
			if(!new NetUtil().isConnect(HRSubActivity.this))
			{
				Toast.makeText(HRSubActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			}
			else{
				Intent intent = new Intent(HRSubActivity.this, MemberChangeLogActivity.class);
				intent.putExtra("sub", 1);
				HRSubActivity.this.startActivity(intent);
			}
		}
	}
	
	
	class OnLeaveTJClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,HRLeaveWeekCalendarActivity.class);
			// uid 0 is passed to the weekly leave calendar.
			intent.putExtra("uid", 0);
			HRSubActivity.this.startActivity(intent);
		}
	}

	/**
	 * Loads the member count in the background; publishProgress makes onProgressUpdate run on the
	 * UI thread, where the header may be changed.
	 */
	class AsyncTaskExt extends AsyncTask<Integer, Integer, String> {
		JSON json = null;

		@Override
		protected String doInBackground(Integer... Params) {
			try {
				System.out.println("AsyncTaskExtActivity");
				json = MiniOAAPI.Team_MemberCount(getUsersInfoUtil().getMember().tid);
				if(json == null)
				{
					// A null response ends with an empty string and no title update; success and
					// exceptions both fall through to return null.
					return "";
				}
				else
				{
					publishProgress();
				}
			} catch (Exception e) {
				Log.i("AsyncTaskAt", Log.getStackTraceString(e));
			}
			return null;
		}

		protected void onProgressUpdate(Integer... Params) {
			int membercount = json.getInt("membercount");
			// membercount2 defaults to -1 when missing and then membercount is shown; for example
			// membercount 40 without membercount2 gives "name - 40人", while membercount2 35 gives
			// "name - 35人".
			int membercount2 = json.getInt("membercount2",-1);
			view_head_title.setText(getUsersInfoUtil().getTeam().teamname + " - " + (membercount2 != -1 ? membercount2 : membercount) + "人");
		}
	}
}
