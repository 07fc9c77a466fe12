/*
 * Builds the side menu's content: a header with the user's avatar and name, settings and join
 * entries, and an expandable list of the user's teams, split into a frequently used group and an
 * other group. reset() starts AsyncTaskGroup, which loads the team list off the main thread and
 * fills teamTypeList and teamList for TeamListAdapter to read. On a network check it also switches
 * team when the current one is no longer listed. A tap on a team, or an automatic switch, goes
 * through goInTeam, whose AsyncTaskGroupSelect restores member info from the local database or the
 * server and reports back through OnEnterTeamListener. The hosting Context must be an Activity,
 * because several steps cast it.
 */
package com.elranex.minioa.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.ApplyJoinTeamDetailActivity;
import com.elranex.minioa.ui.ClientTeamListActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MeActivity;
import com.elranex.minioa.ui.PlanListExtActivity;
import com.elranex.minioa.ui.SettingsActivity;
import com.elranex.minioa.ui.lifetank.LifeTankbbsActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LoginUtil;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lays itself out vertically around the inflated item_menu_content view; callers reach inner views
 * through the public linearLayout field.
 */
public class Menu extends LinearLayout {

	private OnMenuToggle mOnMenuToggle;
	private View.OnClickListener mOnNameClickListener;
	private View mMessageReadPoint;
	private OnEnterTeamListener myOnEnterTeamListener;
	private OnRefreshTeamListListener myOnRefreshTeamListListener;
	private TextView nameTextView;

	private LayoutInflater mInflater;
	public LinearLayout linearLayout;
	private Context mContext;
	/**
	 * Set by AsyncTaskGroupSelect when login throws, and cleared by the onProgressUpdate that
	 * reads it; every select task of this menu shares it.
	 */
	private boolean isNoNetwork = false;
	public List<JSON> teams = new ArrayList<JSON>();
	private TeamListAdapter myTeamListAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ExpandableListView teamListView;
	private CircleImageView avastarImg;
	private View.OnClickListener myAvaClickListener;
	private OnClickListener myOnSetting = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent in = new Intent(mContext, SettingsActivity.class);
			in.putExtra("from", "main");
			((Activity) mContext).startActivityForResult(in,
					MainActivity.ME_CANCEL);
		}
	};
	private NetUtil netUtil = new NetUtil();
	/**
	 * Progress popup shown during a forced team switch. While it is non-null, forceSwitchTeam
	 * doesn't open a second one; closePop dismisses it and sets it back to null.
	 */
	private PopupWindow popupWindow = null;
	private FrameLayout joinText;
	/**
	 * 群列表 teamTypeList ArrayList<Integer>:组的类型
	 * 
	 */
	private ArrayList<Integer> teamTypeList = new ArrayList<Integer>();
	/**
	 * Index i holds the teams for group type teamTypeList.get(i). Both lists are rebuilt together
	 * only in AsyncTaskGroup.onProgressUpdate, on the main thread, so the adapter always reads a
	 * matching pair.
	 */
	private ArrayList<ArrayList<JSON>> teamList = new ArrayList<ArrayList<JSON>>();

	protected DisplayImageOptions options; // 头像
	protected DisplayImageOptions logoOptions; // 群
	protected Context mainActivity;
	private FrameLayout settingText; // 设置

	/**
	 * Every lookup below assumes item_menu_content contains these ids. The team list stays empty
	 * until reset() runs.
	 */
	public Menu(Context context) {
		super(context);
		mContext = context;
		mainActivity = context;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = UIHelper.getUserLogoOption();
		logoOptions = UIHelper.getTeamLogoOption(); // 设置群头像资源
		mInflater = LayoutInflater.from(mContext);
		linearLayout = (LinearLayout) mInflater.inflate(
				R.layout.item_menu_content, null, false);
		joinText = (FrameLayout) linearLayout.findViewById(R.id.joinText);
		// The join entry starts hidden; a click on it opens LifeTankbbsActivity.
		joinText.setVisibility(View.GONE);
		joinText.setOnClickListener(new OnClickListenerJoin());
		settingText = (FrameLayout) linearLayout.findViewById(R.id.settingText);
		settingText.setOnClickListener(myOnSetting);

		mMessageReadPoint = FuncUtil.findView(linearLayout, R.id.readpoint);
		nameTextView = (TextView) linearLayout.findViewById(R.id.nameTextView);
		nameTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnNameClickListener != null)
					mOnNameClickListener.onClick(v);
			}
		});

		// This must run after nameTextView is assigned, since setTrueName writes into it.
		setTrueName();

		int screenWidth;
		Display display = ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		screenWidth = point.x;
		// Example: on a 1080 px wide screen where dip2px returns 390, 1080 - 390 = 690 px remain.
		screenWidth -= DensityUtil.dip2px(mContext, 130);
		// The compound assignment truncates back to int, so 690 * 0.4 gives a 276 px square
		// avatar.
		screenWidth *= 0.4;
		avastarImg = (CircleImageView) linearLayout
				.findViewById(R.id.avastarImg);
		avastarImg.setOnClickListener(new OnClickListenerWeixiao());
		ViewGroup.LayoutParams lp = avastarImg.getLayoutParams();
		lp.width = screenWidth;
		lp.height = screenWidth;
		avastarImg.requestLayout();
		UsersInfoUtil usersInfoUtil = getUsersInfoUtil();
		imageLoader.displayImage(usersInfoUtil.getUserInfo().avatar,
				avastarImg, options);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		this.addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// //////////////////////////////////////////////////////////// 群列表
		myTeamListAdapter = new TeamListAdapter();
		teamListView = (ExpandableListView) linearLayout
				.findViewById(R.id.listview);
		// The default indicator is removed because getGroupView draws its own arrow.
		teamListView.setGroupIndicator(null);
		teamListView.setSelector(R.drawable.item_transparent_selector);
		// The listener returns false, so the list still does its default expand and collapse on a
		// header tap.
		teamListView.setOnGroupClickListener(myOnGroupClickListener);
		teamListView.setAdapter(myTeamListAdapter);
	}

	public void setOnNameClickListener(View.OnClickListener listener) {
		mOnNameClickListener = listener;
	}

	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setMessageReadPointVisible(int visible) {
		mMessageReadPoint.setVisibility(visible);
	}

	private void setAvaAndNameVisible(int visible) {
		nameTextView.setVisibility(visible);
		avastarImg.setVisibility(visible);
	}

	public void setOnEnterTeamListener(OnEnterTeamListener l) {
		myOnEnterTeamListener = l;
	}

	/**
	 * Call order for one entry: start(tid) runs at once in goInTeam. Then OnUpdate,
	 * onRecommendTeam or OnFail come from the select task's progress, possibly more than once.
	 * OnComplete always comes last.
	 */
	public interface OnEnterTeamListener {
		void onRecommendTeam();

		void start(int tid);

		void OnComplete();

		void OnUpdate();

		void OnFail();
	}

	public void setOnRefreshTeamListListener(OnRefreshTeamListListener l) {
		myOnRefreshTeamListListener = l;
	}

	/**
	 * OnComplete receives allInList, which is null when the fetch failed. showTeamSelect(false)
	 * fires when the current team is gone and no other team qualifies for auto-entry.
	 */
	public interface OnRefreshTeamListListener {
		void OnComplete(List<JSON> list, boolean isReadFromCache);

		void showTeamSelect(boolean isForce);
	}

	public UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}

	public void setOnAvaClickListener(View.OnClickListener listener) {
		myAvaClickListener = listener;
	}

	/**
	 * Uses the avatar listener when one is set; otherwise it falls back to opening settings.
	 */
	class OnClickListenerWeixiao implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (myAvaClickListener != null) {
				myAvaClickListener.onClick(v);
			} else {
				myOnSetting.onClick(v);
			}
		}
	}

	class OnClickListenerJoin implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, LifeTankbbsActivity.class);
			mContext.startActivity(intent);
		}
	}

	public void updateAvastar() {
		UsersInfoUtil usersInfoUtil = getUsersInfoUtil();
		imageLoader.displayImage(usersInfoUtil.getUserInfo().avatar,
				avastarImg, options);
	}

	private void gotoPersonalManageMain() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",
				Locale.CHINESE);
		Intent intent = new Intent(mContext, PlanListExtActivity.class);
		intent.putExtra("type", "schedule");
		intent.putExtra("ismyself", true);
		intent.putExtra("isJishi", true);
		intent.putExtra("uid", getUsersInfoUtil().getUserInfo().uid);
		intent.putExtra("date", sdf.format(new Date()));
		mContext.startActivity(intent);
	}

	/**
	 * Reloads from the network (not the cache) and runs the dismissed-team check.
	 */
	public void reset() {
		reset(true);
	}

	/**
	 * Runs on the thread pool, so several refreshes may overlap. Each task remembers its own
	 * entriesAtStart.
	 */
	public void reset(boolean check, boolean isReadFromCache) {
		AsyncTaskGroup asyncTaskGroup = new AsyncTaskGroup(check,
				isReadFromCache);
		asyncTaskGroup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void reset(boolean check) {
		reset(check, false);
	}

	/** Team entries begun, over all menus (a signed-out main screen's check counts the next user's too). */
	private static int sEntries;

	/**
	 * The counter is bumped before the select task starts, so any AsyncTaskGroup already under way
	 * sees its list as older than this entry.
	 */
	public void goInTeam(int tid, int mid, boolean toggleMenu) {
		sEntries++;
		if (myOnEnterTeamListener != null) {
			myOnEnterTeamListener.start(tid);
		}
		// execute() uses AsyncTask's serial executor, so entries run one after another in the
		// order they were made.
		new AsyncTaskGroupSelect(mid, tid).execute();
		if (toggleMenu) {
			menuToggle();
		}
	}

	/**
	 * 进入体验群
	 */
	private void enterExperienceTeam() {
		Intent intent = new Intent(mContext, ClientTeamListActivity.class);
		((Activity) mContext).startActivityForResult(intent,
				Constants.REQUESTCODE_FOR_CHOOSE_EXPERIENCE_TEAM_ACTIVY);
		((Activity) mContext).overridePendingTransition(0, 0);
		// The menu closes half a second after the experience-team screen is launched.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				menuToggle();
			}
		}, 500);
	}

	public void setOnMenuToggle(OnMenuToggle mOnMenuToggle) {
		this.mOnMenuToggle = mOnMenuToggle;
	}

	public interface OnMenuToggle {
		void toggle();
	}

	private void menuToggle() {
		if (mOnMenuToggle != null) {
			mOnMenuToggle.toggle();
		}
	}

	/**
	 * Fetches the team list in the background and filters it. It publishes once with no values to
	 * rebuild the groups, and may publish again with (tid, mid) to force a team switch.
	 * onProgressUpdate tells the two cases apart by argument count.
	 */
	class AsyncTaskGroup extends AsyncTask<Integer, Integer, String> {
		private List<JSON> list = null;
		private List<JSON> allInList = null;
		private ArrayList<ArrayList<JSON>> teamListTmp = new ArrayList<ArrayList<JSON>>();
		private boolean isReadFromCache = true;
		boolean check = false;
		/**
		 * Read when the task is constructed, on the calling thread, not when it executes.
		 */
		private final int entriesAtStart = sEntries;

		public AsyncTaskGroup(boolean isCheck, boolean isReadFromCache) {
			this.check = isCheck;
			this.isReadFromCache = isReadFromCache;
		}

		@Override
		protected String doInBackground(Integer... params) {
			JSON arr = MiniOAAPI.GetOwnTeamList(mContext, isReadFromCache);
			if (arr == null) {
				return null;
			}
			// A non-empty "error" field counts as failure. Like the other early returns, it leaves
			// allInList null for onPostExecute.
			String error = arr.getString("error", null);
			if (!StringUtils.IsNullOrEmpty(error)) {
				return null;
			}
			List<JSON> listAll = arr.getList("teams");
			if (listAll == null) {
				return null;
			}
			// 初始化列表
			teamListTmp.clear();
			// Bucket 0 collects teams whose "usually" is 1; bucket 1 collects the rest.
			teamListTmp.add(new ArrayList<JSON>());
			teamListTmp.add(new ArrayList<JSON>());
			// 隐藏共用组(id:3589)
			allInList = new ArrayList<JSON>();
			List<JSON> allOrigInList = new ArrayList<JSON>();
			// A team is dropped if it is the ZSKH team outside the ZSKH app, if
			// SPECIAL_TEAM_ID.indexOf returns above zero for it, or if, in the B52 app, its
			// cfg_vipteam is not a school team.
			for (JSON json : listAll) {
				int tid = json.getInt("tid");
				if (!FuncUtil.isZSKHAPP() && tid == Constants.ZSKH_TEAM_ID) {
					continue;
				}
				if (Constants.SPECIAL_TEAM_ID.indexOf(tid) > 0) {
					continue;
				}
				int cfgvipteam = json.getInt("cfg_vipteam", 0);
				if (FuncUtil.isB52APP() && !FuncUtil.isSchoolTeamByCfg(cfgvipteam)) {
					continue;
				}
				allOrigInList.add(json);

				// The ZSKH team still appears in the menu buckets and in list, but not in
				// allInList, which goes to the refresh listener.
				if (tid != Constants.ZSKH_TEAM_ID) {
					allInList.add(json);
				}

				if (json.getInt("usually") == 1) {
					teamListTmp.get(0).add(json);
				} else {
					teamListTmp.get(1).add(json);
				}
			}
			list = new ArrayList<JSON>();
			list.addAll(allOrigInList);

			// Called with no values, this makes onProgressUpdate rebuild the visible groups before
			// the dismissal check, which sleeps.
			publishProgress();

			checkDismiss();

			return null;
		}

		private void checkDismiss() {
			// Only a network load with check set may force a switch; cached loads never do.
			if (isReadFromCache || !check) {
				return;
			}
			if (list == null) {
				return;
			}
			try {
				// Waits 800 ms before comparing against the current team.
				Thread.sleep(800);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (getUsersInfoUtil().getTeam() == null
					|| getUsersInfoUtil().getTeam().tid <= 0) {
				return;
			}
			if (getUsersInfoUtil().getTeam().isclosed == 1
					&& getUsersInfoUtil().getMember().role == 4) {
				return;
			}
			int tid = getUsersInfoUtil().getTeam().tid;
			int usualTid = -1, usualMid = 0;
			boolean isDismissed = true;
			// Example: the list holds tids 10 (applyid 5), 20 and 30, and the current tid is 99.
			// Tid 10 is skipped because it has a pending application, so usualTid becomes 20 with
			// its mid, and the loop never finds 99.
			for (int i = 0; i < list.size(); i++) {
				int tmpTid = list.get(i).getInt("tid");
				if (tid == tmpTid) {
					isDismissed = false;
					break;
				}
				int applyId = list.get(i).getInt("applyid");
				/*** 共用群不用自动进入 */
				if (tmpTid != Constants.ZSKH_TEAM_ID && applyId <= 0
						&& usualTid == -1) {
					usualTid = list.get(i).getInt("tid");
					usualMid = list.get(i).getInt("mid");
				}
			}
			if (isDismissed) {
				// 解散或被移出群、被隐藏，自动进第一个群
				publishProgress(usualTid, usualMid);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Two values mean checkDismiss asked for a switch; no values mean the list itself
			// changed.
			if (values.length == 2) {
				forceSwitchTeam(values[0], values[1]);
				return;
			}
			teamTypeList.clear();
			teamList.clear();
			// Empty buckets add no group. If only other teams exist, teamTypeList is [0] and that
			// group sits at index 0.
			if (teamListTmp.get(0).size() > 0) {
				teamTypeList.add(1);
				teamList.add(teamListTmp.get(0));
			}
			if (teamListTmp.get(1).size() > 0) {
				teamTypeList.add(0);
				teamList.add(teamListTmp.get(1));
			}
			myTeamListAdapter.notifyDataSetChanged();
			teamListView.expandGroup(0); // 默认展开
		}

		private void forceSwitchTeam(int usualTid, int usualMid) {
			// A team entered after this check began is missing from its list, which is older: keep it.
			if (entriesAtStart != sEntries) {
				return;
			}
			// -1 means no team qualified, so the user is asked to pick one instead.
			if (usualTid == -1) {
				if (myOnRefreshTeamListListener != null) {
					myOnRefreshTeamListListener.showTeamSelect(false);
				}
				return;
			}
			if (popupWindow == null) {
				String titleString = FuncUtil.getTeamTypeString(getContext());
				String popInfo = "你已经不是当前" + titleString + "成员或该"
						+ titleString + "已被隐藏,正在切换...";
				popupWindow = UIHelper.ShowProssBarPop(mContext, nameTextView,
						popInfo);
			}
			// Passes false so the menu stays as it is. goInTeam also bumps sEntries, so later
			// checks treat this switch as newer than their own start.
			goInTeam(usualTid, usualMid, false);
		}

		@Override
		protected void onPostExecute(String result) {
			if (myOnRefreshTeamListListener != null) {
				myOnRefreshTeamListListener.OnComplete(allInList, isReadFromCache);
			}
			// The name and avatar show in the B52 app, or whenever at least one team is listed.
			setAvaAndNameVisible(FuncUtil.isB52APP()
					|| myTeamListAdapter.getAllChildCount() > 0 ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * Loads member info for one team. It sleeps 350 ms, then tries the local cache and publishes
	 * at once on a hit. It then logs in over the network either way; a second publish follows only
	 * when there was no cache hit.
	 */
	class AsyncTaskGroupSelect extends AsyncTask<Integer, Integer, String> {
		int mid;
		int tid;

		public AsyncTaskGroupSelect(int mid, int tid) {
			this.mid = mid;
			this.tid = tid;
		}

		@Override
		protected String doInBackground(Integer... params) {
			try {
				Thread.sleep(350);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			int iuid = Integer.valueOf(getUsersInfoUtil().getUserInfo().uid);
			boolean shouldLogin = true;
			// On a hit, fields holds the cached mid at index 0 and the serialized member JSON at
			// index 1.
			List<String> fields = DbHelper
					.selectUidTidMid((Activity) mContext, iuid + "", (tid + ""));
			if (fields.size() > 0) {
				int local_mid = Integer.valueOf(fields.get(0));
				JSON json = Serializer.DeserializeObject(fields.get(1));
				JSON team = null;
				if (json == null) {
					fields.clear();
				} else if ((team = json.getJSON("team")) == null) {
					fields.clear();
				} else {
					int local_tid = team.getInt("tid");
					// The cache is used only when its team tid matches and the requested mid is 0
					// or less, or equals the cached mid. For example, mid 0 with a cached mid of 7
					// accepts the cache.
					if ((local_mid != mid && mid > 0) || tid != local_tid) {
						fields.clear();
					} else {
						mid = Integer.valueOf(fields.get(0));
						getUsersInfoUtil().saveMemberInfo(json);
						publishProgress();
						shouldLogin = false;
					}
				}
			}

			// Runs even after a cache hit, to refresh the member info silently. Passing false
			// suppresses a second OnUpdate.
			try {
				login(shouldLogin);
			} catch (Exception e) {
				// Any failure, including one after a cache hit, ends in OnFail through
				// onProgressUpdate.
				isNoNetwork = true;
				publishProgress();
			}
			return null;
		}

		private void login(boolean isUpdate) throws Exception {
			// A mid of 0 means no membership is known yet, so the team is entered first to obtain
			// one. A reply without a mid leaves it at 0.
			if (mid == 0) {
				JSON res = MiniOAAPI.Team_Enter_Public_WeiBoTeam(tid);
				if (res == null) {
					throw new Exception("没有网络");
				}
				mid = res.getInt("mid", 0);
			}
			JSON res = MiniOAAPI.GetMemberInfo(mid);
			if (res == null) {
				throw new Exception("没有网络");
			}
			getUsersInfoUtil().saveMemberInfo(res);
			LoginUtil.Team_Book_Latest_LoginTime(mid);
			// Member info for the recommend team and for SPECIAL_TEAM_ID teams is not cached
			// locally.
			if (tid != Constants.recommendTid && !IsWatch(tid)) {
				DbHelper.updateTidMid((Activity) mContext, tid + "", mid + "",
						res.getJsonObject().toString());
			}
			if (isUpdate) {
				publishProgress();
			}
		}

		private boolean IsWatch(int pid) {
			return Constants.SPECIAL_TEAM_ID.indexOf(pid) > -1;
		}

		/**
		 * Dismisses the switch popup one second later. The null check is repeated inside because
		 * another close may already have run.
		 */
		private void closePop() {
			if (popupWindow != null) {
				nameTextView.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (popupWindow != null) {
							popupWindow.dismiss();
							popupWindow = null;
						}
					}
				}, 1000);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			closePop();
			// The flag takes priority and is reset here, so a single failure reports OnFail
			// exactly once.
			if (isNoNetwork) {
				isNoNetwork = false;
				if (myOnEnterTeamListener != null) {
					myOnEnterTeamListener.OnFail();
				}
				return;
			}
			// The recommend team gets its own callback instead of OnUpdate.
			if (tid == Constants.recommendTid) {
				if (myOnEnterTeamListener != null) {
					myOnEnterTeamListener.onRecommendTeam();
				}
				return;
			}
			if (myOnEnterTeamListener != null) {
				myOnEnterTeamListener.OnUpdate();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs after every select task, whether it succeeded or failed.
			if (myOnEnterTeamListener != null) {
				myOnEnterTeamListener.OnComplete();
			}
		}
	}

	private ExpandableListView.OnGroupClickListener myOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView paramExpandableListView,
				View paramView, int paramInt, long paramLong) {

			return false;
		}
	};

	/**
	 * Shows the real name, or the username when the real name is null or empty.
	 */
	public void setTrueName() {
		String truename = getUsersInfoUtil().getUserInfo().truename;
		String username = getUsersInfoUtil().getUserInfo().username;
		String bindType = getUsersInfoUtil().getUserInfo().bindtype;
		String name = null;

		if (StringUtils.IsNullOrEmpty(truename)) {
			name = username;
		} else {
			name = truename;
		}
		nameTextView.setText(name);
	}

	// ============================================================常用群列表适配器
	private class TeamListAdapter extends BaseExpandableListAdapter {

		/**
		 * Sums the children of every group. onPostExecute uses this to decide whether the header
		 * is shown.
		 */
		public int getAllChildCount() {
			int allCount = 0;
			int n = getGroupCount();
			for (int i = 0; i < n; i++) {
				allCount += getChildrenCount(i);
			}
			return allCount;
		}

		@Override
		public int getGroupCount() {
			return teamTypeList.size();
		}

		@Override
		public long getGroupId(int paramInt) {
			return paramInt;
		}

		@Override
		public Object getGroup(int paramInt) {
			return null;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Guards against a group position past the end of teamList, which returns 0 children
			// instead of throwing.
			if (groupPosition >= teamList.size()) {
				return 0;
			}
			return teamList.get(groupPosition).size();
		}

		@Override
		public Object getChild(int paramInt1, int paramInt2) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, final int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int paramInt, boolean paramBoolean,
				View convertView, ViewGroup paramViewGroup) {

			HolderGroup holder = null;
			if (convertView == null) {
				holder = new HolderGroup();
				convertView = mInflater.inflate(R.layout.item_team_group, null);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			} else {
				holder = (HolderGroup) convertView.getTag();
			}
			// Type 1 labels the frequently used group; any other value labels the other group.
			String typeString = teamTypeList.get(paramInt) == 1 ? "常用群"
					: "不常用群";
			holder.type.setText(typeString);
			// The first header is made 1 px tall, which hides it in effect; later headers are 50
			// dp.
			int height = paramInt == 0 ? 1 : DensityUtil.dip2px(getContext(),
					50);
			holder.arrow
					.setImageResource(paramBoolean ? R.drawable.arrow_down_1
							: R.drawable.arrow_down_2);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, height));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastElement, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_group, null,
						false);
				holder.logo = (ImageView) convertView
						.findViewById(R.id.groupImageView);
				holder.name = (TextView) convertView
						.findViewById(R.id.groupTextView);
				holder.redpoint = (ImageView) convertView
						.findViewById(R.id.redpoint);
				holder.lineView1 = (ImageView) convertView
						.findViewById(R.id.lineView1);
				holder.lineView2 = (ImageView) convertView
						.findViewById(R.id.lineView2);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			JSON team = teamList.get(groupPosition).get(childPosition);

			// 显示群头像
			imageLoader.displayImage(team.getString("logo"), holder.logo,
					logoOptions);
			team.getString("teamname");
			String messageBase = "";
			if (team.getInt("applyid") > 0) {
				messageBase = "\n(等待审核)";
			}
			holder.name.setText(team.getString("teamname") + messageBase);
			holder.name.setTextColor(Color.parseColor("#FFFFFF"));
			// The stored flag defaults to 1 and is ANDed with the current unread state. Example:
			// newblogcount 2, everything else 0, not the current team gives 1 & 1 = 1, so the dot
			// shows. Once a click has stored 0, it stays 0 until the list is reloaded.
			int readpointvisible = team.getInt("readpointvisible", 1);
			int joinapply = team.getInt("newblogcount")
					+ team.getInt("newatcount")
					+ team.getInt("newreplycount")
					+ team.getInt("joinapply_count");
			int mail = FuncUtil.getUnreadCountMine(team);
			boolean isCurrentTeam = FuncUtil.isVaildTeam()
					&& getUsersInfoUtil().getTeam().tid == team.getInt("tid");
			readpointvisible = readpointvisible
					& ((joinapply + mail) > 0 && !isCurrentTeam ? 1 : 0);
			// Writes the result back into the team JSON, so the next bind starts from it.
			teamList.get(groupPosition).get(childPosition)
					.addInt("readpointvisible", readpointvisible);
			holder.redpoint.setVisibility(readpointvisible == 1 ? View.VISIBLE
					: View.GONE);
			holder.redpoint.setImageResource(mail > 0 ? R.drawable.mail_bg
					: R.drawable.redpoint);
			// Both divider backgrounds are set to alpha 150 out of 255.
			holder.lineView1.getBackground().setAlpha(150);
			holder.lineView2.getBackground().setAlpha(150);
			holder.lineView1.setVisibility(View.VISIBLE);
			holder.lineView2.setVisibility(View.GONE);
			// A new listener is attached on every bind, so a reused view always carries the
			// current positions.
			convertView
					.setOnClickListener(new OnClickListenerGroup(groupPosition,
							childPosition));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int paramInt1, int paramInt2) {
			return true;
		}

		class HolderGroup {
			TextView type;
			ImageView arrow;
		}

		class Holder {
			ImageView logo;
			TextView name;
			ImageView redpoint;
			ImageView lineView1;
			ImageView lineView2;
		}

	}

	class OnClickListenerGroup implements OnClickListener {
		int groupPos;
		int childPos;

		public OnClickListenerGroup(int groupPos, int childPos) {
			this.groupPos = groupPos;
			this.childPos = childPos;
		}

		@Override
		public void onClick(View v) {
			// The team is read from the live teamList at click time, using the positions captured
			// when the row was bound.
			JSON team = teamList.get(groupPos).get(childPos);
			int tid = team.getInt("tid");
			int mid = team.getInt("mid");
			int applyid = team.getInt("applyid");
			// A pending application (applyid > 0) opens the application status screen instead of
			// entering the team.
			if (applyid > 0) {
				menuToggle();
				int uid = getUsersInfoUtil().getUserInfo().uid;
				lookMyApplyState(tid, uid, applyid);
			} else {
				/*** 共用群 **/
				if (Constants.SPECIAL_TEAM_ID.indexOf(tid) >= 0) {
					enterExperienceTeam();
				} else {
					// The red dot is cleared before entering, and it stays off on later binds
					// because of the AND at readpointvisible.
					teamList.get(groupPos).get(childPos)
							.addInt("readpointvisible", 0);
					myTeamListAdapter.notifyDataSetChanged();
					goInTeam(tid, mid, true);
				}

			}
		}

	}

	/**
	 * 查看我的入群申请状态
	 */
	private void lookMyApplyState(int tid, int uid, int sid) {
		// The application id is passed under the "sid" key.
		Intent intent = new Intent(mContext, ApplyJoinTeamDetailActivity.class);
		intent.putExtra("tid", tid);
		intent.putExtra("uid", uid);
		intent.putExtra("sid", sid);
		((Activity) mContext).startActivityForResult(intent,
				Constants.REQUESTCODE_FOR_APPLY_JOIN_TEAM);
	}

	/**
	 * This listener requires the context to be a MainActivity, since it calls menuToggle on it
	 * before opening MeActivity.
	 */
	class OnClickListenerSetting implements OnClickListener {

		@Override
		public void onClick(View v) {
			// 先隐藏侧滑菜单
			((MainActivity) mContext).menuToggle();
			Intent intent = new Intent(mContext, MeActivity.class);
			intent.putExtra("mid", getUsersInfoUtil().getMember().mid);
			((Activity) mContext).startActivityForResult(intent,
					MainActivity.ME_CANCEL);
		}
	}
}
