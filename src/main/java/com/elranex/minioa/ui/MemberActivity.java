/*
 * Builds a team member settings screen by filling four LinearLayout containers with rows chosen
 * from the current team's type, the member's role and the team's config flags, all read through
 * getUsersInfoUtil(). onCreate binds the views, fills the containers in order, then starts
 * AsyncTaskExt, which fetches counts off the UI thread and sends them back as coded progress
 * updates. Those updates retitle the header, badge the join-verify row and relabel the habit-rank
 * row. Toggling the join-verification switch calls setJoinCheck, which stores the new flag only
 * after the server accepts it. Returning from team verification or a web view page with RESULT_OK
 * refetches the counts.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.rokhcore.util.RokhUtil;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.bumen.EditBuMenActivity;
import com.elranex.minioa.ui.todo.TodoCheckCountOrderActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.SwitchView;

import java.io.UnsupportedEncodingException;

public class MemberActivity extends SetItemBaseActivity {

	protected LinearLayout linearLayout1;
	protected LinearLayout linearLayout2;
	protected LinearLayout linearLayout3;

	protected LayoutInflater mInflater;

	private PopupWindow popupWindow;
	private TextView view_head_title;
	/**
	 * Stays null when addJoinTeamVerifyLayout decides no verify row is needed; AsyncTaskExt checks
	 * for null before showing the unread badge.
	 */
	private LinearLayout teamVerify;
	/**
	 * Used both when OnClickListenerTeamVerify starts TeamVerifyActivity and in onActivityResult
	 * to recognise its return.
	 */
	private int REQUEST_CODE_TEAM_VERIFY = 81;
	private NetUtil netUtil = new NetUtil();
	private Context mContext;
	private LinearLayout mTodoOrderView;

	protected LinearLayout linearLayout4;

	/**
	 * Shared state for OnClickListenerGo and AsyncTaskGo: the listener sets these four fields just
	 * before starting the task, and the task reads them later, so a second click before the first
	 * task finishes replaces them.
	 */
	String request = "";
	String url = "";
	String action = "";
	String msg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		mContext = this;

		mInflater = LayoutInflater.from(this);

		view_head_title = (TextView) findViewById(R.id.view_head_title);
		view_head_title.setText(getUsersInfoUtil().getTeam().teamname);

		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		linearLayout4 = (LinearLayout) findViewById(R.id.linearLayout4);

		addGestureExit();

		addContain1ChildView();
		addContain2ChildView();
		addContain3ChildView();
		addContain4ChildView();

		// executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run in parallel instead of
		// queueing behind other AsyncTasks on the default serial executor.
		new AsyncTaskExt().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void addContain1ChildView() {
		linearLayout1.removeAllViews();

		addAdminMemberView();

		// Non-enterprise teams get a row that opens MemberListActivity with a type string chosen
		// by team kind; enterprise teams get the in-team member row instead. The checks run in
		// order, so a team that passes the lake-team check gets "组团顺序" even if a grade check would
		// also match. A school team in the read-100 grade gets "百日读".
		if (!FuncUtil.isEnterpriseTeamOfCurrentTeam()) {
			int tid = getUsersInfoUtil().getTeam().tid;
			String s = "名字顺序";
			if (FuncUtil.isLuLakeTeamOfCurrentTeam()) {
				s = "组团顺序";
			} else if (FuncUtil.isB52_Ready_Grade(tid)) {
				s = "预备群";
			} else if (FuncUtil.isB52_1_Grade(tid)) {
				s = "一阶段群";
			} else if (FuncUtil.isB52_2_Grade(tid)) {
				s = "二阶段群";
			} else if (FuncUtil.isSchoolTeamOfCurrentTeam()) {
				if (FuncUtil.isB52_Read100_Grade(tid)) {
					s = "百日读";
				}

			}
			LinearLayout memberView = createItemView("名字顺序", R.drawable.user_name, new OnClickListenerImp(s));
			linearLayout1.addView(memberView);

		} else {
			addInTeamMemberView();
		}

		FuncUtil.isLuLakeTeamOfCurrentTeam();

		if (FuncUtil.isLuLakeTeamOfCurrentTeam() && FuncUtil.isAdministratorOfCurrentUser()) {
			LinearLayout memberView = createItemView("组团名称", R.drawable.icon_bumen,
					new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(getContext(), EditBuMenActivity.class);
							startActivityForResult(intent, Constants.REQUESTCODE_FOR_EDITBUMEN);

						}
					});
			linearLayout1.addView(memberView);
		}

		if (FuncUtil.isLuLakeTeamOfCurrentTeam() && FuncUtil.isAdministratorOfCurrentUser()) {
			LinearLayout memberView = createItemView("社群名称", R.drawable.highclass,
					new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(getContext(), EditBuMenActivity.class);
							intent.putExtra("category", EditBuMenActivity.GROUP);
							startActivityForResult(intent, Constants.REQUESTCODE_FOR_EDITBUMEN);
						}
					});
			linearLayout1.addView(memberView);
		}

		// Must be called after every row of this container is added: it hides an empty container,
		// and otherwise hides the divider (R.id.line) of the last row so no line trails the group.
		int cfg_vipteam = getUsersInfoUtil().getTeam().cfg_vipteam;

		if (!FuncUtil.isGroupTeamOfCurrentTeam() && !FuncUtil.isEnterpriseTeamOfCurrentTeam()) {
			LinearLayout memberView = createItemView("生日统计", R.drawable.user_btd, new OnClickListenerImp("生日顺序"));
			linearLayout1.addView(memberView);
		}

		addJoinTeamVerifyLayout();
		// For example, with three rows childCount is 3, so the divider of the row at index 2 is
		// hidden.
		int childCount = linearLayout1.getChildCount();
		if (childCount == 0) {
			linearLayout1.setVisibility(View.GONE);
		} else {
			linearLayout1.setVisibility(View.VISIBLE);
			linearLayout1.getChildAt(childCount - 1).findViewById(R.id.line).setVisibility(View.GONE);
		}

	}

	private void addAdminMemberView() {
		LinearLayout memberView = createItemView(
				(FuncUtil.isSchoolTeamOfCurrentTeam() ? "助教" : FuncUtil.getTeamTypeString(getContext()) + "管理员"),
				R.drawable.user_setting_qun_head_img, new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MemberActivity.this, MemberListActivity.class);
						intent.putExtra("type", "群管理员");
						startActivity(intent);
					}
				});
		linearLayout1.addView(memberView);
	}

	private void addInTeamMemberView() {
		LinearLayout memberView = createItemView(FuncUtil.getTeamTypeString(getContext()) + "成员",
				R.drawable.user_qun, new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MemberActivity.this, MemberListActivity.class);
						intent.putExtra("type", "在群成员");
						// "sub" is 0 only when the team is the RWX team and the member's childhr
						// is 0; every other case passes -1.
						intent.putExtra("sub",
								(getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID && getUsersInfoUtil().getMember().childhr == 0) ? 0
										: -1);
						startActivity(intent);
					}
				});
		linearLayout1.addView(memberView);
	}

	private void addJoinTeamVerifyLayout() {
		int role = getUsersInfoUtil().getMember().role;
		// The verify row is added only when the member's role is above 2 and the team already
		// checks new joiners (cfg_joincheck == 1); otherwise teamVerify is reset to null.
		boolean needVerify = role > 2
				&& getUsersInfoUtil().getTeam().cfg_joincheck == 1;// 1:对新加入人员进行验证
		if (!needVerify) {
			teamVerify = null;
		} else {
			teamVerify = createItemView("加" + FuncUtil.getTeamTypeString(getContext()) + "审核",
					R.drawable.shengpi, new OnClickListenerTeamVerify());
			linearLayout1.addView(teamVerify);
		}
	}

	private void addContain3ChildView() {
		linearLayout3.removeAllViews();

		int childCount = linearLayout3.getChildCount();
		if (childCount == 0) {
			linearLayout3.setVisibility(View.GONE);
		} else {
			linearLayout3.setVisibility(View.VISIBLE);
			linearLayout3.getChildAt(childCount - 1).findViewById(R.id.line).setVisibility(View.GONE);
		}

	}

	private void addContain2ChildView() {
		linearLayout2.removeAllViews();
		addOrderLayout();
		addServiceLayout();
		addTongjiLayout();

		int childCount = linearLayout2.getChildCount();
		if (childCount == 0) {
			linearLayout2.setVisibility(View.GONE);
		} else {
			linearLayout2.setVisibility(View.VISIBLE);
			linearLayout2.getChildAt(childCount - 1).findViewById(R.id.line).setVisibility(View.GONE);
		}

	}

	private void addTodoOrderView() {
		mTodoOrderView = createItemView("习惯打卡排名", R.drawable.fmi_order, new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MemberActivity.this, TodoCheckCountOrderActivity.class);
				startActivity(intent);
			}
		});
		linearLayout2.addView(mTodoOrderView);
	}

	private void addOrderLayout() {
		// The team id is taken from the login user rather than from getTeam(), and the rank row
		// exists only for the RWX team.
		int tid = getUsersInfoUtil().getLoginUser().TeamID;
		if (tid != Constants.RWX_TEAM_ID)
			return;

		LinearLayout topnView = createItemView("排  名", R.drawable.rwxorder, new OnClickListenerOrder());
		linearLayout2.addView(topnView);
	}

	private void addServiceLayout() {
		int teamId = getUsersInfoUtil().getLoginUser().TeamID;
	}

	private void addTongjiLayout() {
		if (!FuncUtil.getTongJiVisible()) {
			return;
		}
	}

	private void showV5Page(String url, String action) {
		// The login info string is passed along with the script url and action name, so the opened
		// page runs with the current session.
		RokhUtil.showRokhPage(this, getUsersInfoUtil().getLoginInfoString(), url, action);
	}

	private void addContain4ChildView() {
		linearLayout4.removeAllViews();

		int role = getUsersInfoUtil().getMember().role;
		// The join-verification switch appears only for a role of 4 or more on teams whose
		// cfg_vipteam is not 3, and it starts in the state of cfg_joincheck.
		if (role >= 4
				&& 3 != getUsersInfoUtil().getTeam().cfg_vipteam) {
			LinearLayout classView = createSwitchItemView(R.drawable.yanzheng, "成员加入需身份验证",
					(getUsersInfoUtil().getTeam().cfg_joincheck == 1), new OnSwitchStatusChangeListener());
			linearLayout4.addView(classView);
		}

		// The last switch row's divider is hidden before the invite button is appended. The button
		// is a plain TextView with no R.id.line child, so the lookup must not land on it.
		int count = linearLayout4.getChildCount();
		if (count > 0) {
			linearLayout4.getChildAt(count - 1).findViewById(R.id.line).setVisibility(View.GONE);
		}

		// The invite button is added when the login user's Role is above 2, or when the team's
		// cfg_overtteamnumber is 1.
		boolean enableJoin =
				(getUsersInfoUtil().getLoginUser().Role > 2 || getUsersInfoUtil().getTeam().cfg_overtteamnumber == 1);
		if (!enableJoin) {
			return;
		}

		TextView textView = new TextView(this);
		textView.setText("邀请成员加入");
		textView.setTextColor(Color.parseColor("#ffffff"));
		textView.setTextSize(20);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		int height = DensityUtil.dip2px(this, 27);
		textView.setHeight(height);
		textView.setBackgroundResource(R.drawable.textview_red_border);

		textView.setOnClickListener(new OnClickListenerGo("邀请成员加入"));
		textView.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 40));
		params.rightMargin = DensityUtil.dip2px(this, 60);
		params.leftMargin = DensityUtil.dip2px(this, 60);
		params.topMargin = DensityUtil.dip2px(this, 30);

		linearLayout4.addView(textView, params);

	}

	/**
	 * code is 1 to turn join verification on and 0 to turn it off. A progress popup stays up until
	 * the handler receives the server result.
	 */
	private void setJoinCheck(final int code) {
		popupWindow = UIHelper.ShowProssBarPop(this, view_head_title, "正在处理...");

		// Created on the UI thread, so handleMessage runs there and can touch views and the popup
		// after the worker thread posts its result.
		final Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				JSON result = (JSON) msg.obj;
				// A null result or a non-empty "error" field counts as failure. In that case
				// neither the in-memory team flag nor the database is changed.
				if (result == null || !StringUtils.IsNullOrEmpty(result.getString("error"))) {
					UIHelper.ToastMessage(MemberActivity.this, "操作失败");
				} else {
					// The in-memory team config is updated first so the switch listener's equality
					// check sees the new value; DbHelper then persists it.
					getUsersInfoUtil().getTeam().cfg_joincheck = code;
					DbHelper.updateJoinCheck(MemberActivity.this, code);

					UIHelper.ToastMessage(MemberActivity.this, "操作成功");
				}

			}
		};

		new Thread(new Runnable() {
			public void run() {
				JSON result = MiniOAAPI.setJoinCheck(getUsersInfoUtil().getTeam().tid, code);
				Message msg = myHandler.obtainMessage();
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();

	}

	class OnClickListenerClassifyMember implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(MemberActivity.this, ClassifyMemberActivity.class);
			startActivity(intent);
		}
	}

	class OnClickListenerImp implements View.OnClickListener {
		String type = "";

		public OnClickListenerImp(String type) {
			this.type = type;
		}

		public void onClick(View v) {
			Intent intent = new Intent(MemberActivity.this, MemberListActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}
	
	class OnClickListenerService implements View.OnClickListener {
		public void onClick(View v) {
			String mid = "";
			try {
				// If encryptMid throws, mid stays empty and the page still opens with an empty
				// parameter.
				mid = StringUtils.encryptMid(getUsersInfoUtil().getMember().mid);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			UIHelper.openBrowser(mContext, "http://portal.example/kf/report?p=" + mid);
		}
	}

	class OnSwitchStatusChangeListener implements SwitchView.OnSwitchChangeListener {

		@Override
		public void onSwitchChanged(boolean on) {
			// Skips the request when the switch already matches the stored flag. For example, with
			// cfg_joincheck 1, turning the switch on sends nothing, and turning it off calls
			// setJoinCheck(0).
			if (getUsersInfoUtil().getTeam().cfg_joincheck == (on ? 1 : 0))
				return;
			setJoinCheck((on ? 1 : 0));
		}

	}

	class OnTouchListenerImp implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Highlights the view while the finger is down and restores the transparent background
			// on any other action, including moves. Returning false leaves the event unconsumed,
			// so click listeners still fire.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(Color.parseColor("#DDDDDD"));
			} else {
				v.setBackgroundResource(R.color.transparent);
			}
			return false;
		}

	}

	class OnClickListenerDestiny implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(MemberActivity.this, BirthdayDestinyActivity.class);
			startActivity(intent);
		}
	}

	class OnClickListenerGo implements View.OnClickListener {
		String type = "";

		public OnClickListenerGo(String type) {
			this.type = type;
		}

		/**
		 * "最近加入" and "最近退出" load the request, page and empty-list message into the shared fields
		 * and let AsyncTaskGo decide whether to open the page. "成员分组" opens its page directly,
		 * "邀请成员加入" opens TMTokenActivity, and any other type does nothing.
		 */
		public void onClick(View v) {
			if (type.equals("最近加入")) {
				request = "teams/getlastjoin";
				url = "Stat/LastJoin.js";
				action = "MiniOA.Stat.LastJoinAction";
				msg = "没有最近加入成员";

				new AsyncTaskGo().execute();
			} else if (type.equals("最近退出")) {
				request = "teams/getlastexit";
				url = "Stat/LastExit.js";
				action = "MiniOA.Stat.LastExitAction";
				msg = "没有最近退出成员";

				new AsyncTaskGo().execute();
			} else if (type.equals("成员分组")) {
				showV5Page("Dept/List.js", "MiniOA.Dept.ListAction");
			} else if (type.equals("邀请成员加入")) {
				Intent intent = new Intent(MemberActivity.this, TMTokenActivity.class);
				startActivity(intent);
			}
		}
	}

	class OnClickListenerTeamVerify implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(MemberActivity.this, TeamVerifyActivity.class);
			startActivityForResult(intent, REQUEST_CODE_TEAM_VERIFY);
		}
	}

	class OnClickListenerOrder implements View.OnClickListener {
		public void onClick(View v) {

			String mid = "";
			try {
				mid = StringUtils.encryptMid(getUsersInfoUtil().getMember().mid);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			UIHelper.openBrowser(mContext, "http://portal.example/b2b/stat/" + mid);

		}
	}

	class AsyncTaskGo extends AsyncTask<Integer, Integer, String> {

		JSON json;

		@Override
		protected String doInBackground(Integer... arg0) {

			// Runs on a background thread. When the response is not null, publishProgress hands
			// control to onProgressUpdate on the UI thread, which either opens the page or shows
			// the toast.
			json = MiniOAAPI.requestApi(request, getUsersInfoUtil().getMember().tid);

			if (json != null) {
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			if (json == null) {
				return;
			}

			// The page opens only when the response's "list" holds at least one entry; an empty
			// list shows the message set by the click instead.
			if (json.getList("list").size() > 0) {
				showV5Page(url, action);
			} else {
				Toast.makeText(MemberActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

		}
	}

	class AsyncTaskExt extends AsyncTask<Integer, Integer, String> {
		JSON json = null;

		@Override
		protected String doInBackground(Integer... arg0) {
			// Both requests share one try block, so an exception during the member-count request
			// also skips the unread-count request. The exception is only logged.
			try {
				System.out.println("AsyncTaskExtActivity");
				json = MiniOAAPI.Team_MemberCount(getUsersInfoUtil().getMember().tid);
				if (json != null) {
					int count = json.getInt("membercount");
					// When membercount2 is present it replaces membercount. For example,
					// membercount 12 with no membercount2 gives -1, so 12 is published;
					// membercount2 8 publishes 8 and the title reads "<team> - 8人".
					int count2 = json.getInt("membercount2", -1);
					publishProgress(1, (count2 != -1 ? count2 : count));
					
					// clockedcount defaults to 0 when absent and is published under code 3.
					int clockedcount = json.getInt("clockedcount",0);
					publishProgress(3,clockedcount);
				}

				// The unread join-apply count is published under code 2 and later drives the red
				// point on the verify row.
				json = MiniOAAPI.Remind_GetUnreadCount(getUsersInfoUtil().getLoginUser().MemberID, getUsersInfoUtil().getTeam().tid);
				if (json != null) {
					int unread_count = json.getInt("joinapply_count");
					publishProgress(2, unread_count);
				}
			} catch (Exception e) {
				Log.i("AsyncTaskAt", Log.getStackTraceString(e));
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] selects the target: 1 is the member count for the title, 2 is the
			// join-apply count for the verify badge, and 3 is the clock count for the habit-rank
			// label. values[1] carries the number.
			if (values[0] == 1) {
				String teamname = getUsersInfoUtil().getTeam().teamname;
				view_head_title.setText(teamname + " - " + values[1] + "人");
			}

			if (values[0] == 2) {
				if (teamVerify != null) {
					int applyCount = values[1];
					// The badge shows only for a positive count, and nothing happens when the
					// verify row was never created.
					teamVerify.findViewById(R.id.textPoint).setVisibility(applyCount > 0 ? View.VISIBLE : View.GONE);
				}
			}
			
			if (values[0] == 3) {
				// mTodoOrderView is set only by addTodoOrderView, so the label changes only when
				// that row exists.
				if (mTodoOrderView != null) {
					setItemTitleText(mTodoOrderView, "习惯打卡排名(" + values[1] + ")");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed child activity leaves the counts as they are. Only an OK result
		// from team verification or a web view page triggers a refetch.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (REQUEST_CODE_TEAM_VERIFY == requestCode
				|| requestCode == Constants.REQUESTCODE_FOR_WEBVIEW_ACTIVITY) {
			new AsyncTaskExt().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}
	
	@Override
	public void finish() {
		// Every close reports RESULT_OK with an empty Intent, so the activity that started this
		// screen always receives an OK result.
		setResult(RESULT_OK, new Intent());
		super.finish();
	}

}
