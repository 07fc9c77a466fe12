/*
 * Shows a team's posts per month as a list of rows, each with a count bar scaled to the busiest
 * month and a strip of up to 31 day marks. onCreate starts one AsyncTaskExt load and a topic load.
 * The task stores the response in BbsJson, sets maxCount through cal, and then installs a new
 * DistributionAdapter. Choosing a topic from the title popup updates mTopicid and mTopicName and
 * reloads; an id of 0 means all topics. Tapping a row opens TimeStatusListActivity for that row's
 * year and month.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.SimpleWGPopAdapterItem;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.ui.time.TimeStatusListActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BBSDistributionActivity extends BaseActivity {

	ListView containerList;
	protected LayoutInflater mInflater;
	ProgressBar scoreProgressBar;
	protected JSON BbsJson = null;

	/**
	 * Set by cal and used as the divisor for bar widths in getView; it is a float so that 260 /
	 * maxCount keeps its fraction.
	 */
	protected float maxCount = 0;// 最大的发布数
	/**
	 * 0 means no topic filter: getTitleStr then drops the topic suffix, and getJson passes 0 to
	 * the API.
	 */
	protected int mTopicid = 0;
	protected String mTopicName = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutID());
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		containerList = (ListView) findViewById(R.id.containerList);
		containerList.setOnItemClickListener(new OnItemClickListener());
		mInflater = LayoutInflater.from(this);

		scoreProgressBar = (ProgressBar) findViewById(R.id.scoreProgressBar);
		{
			view_head_title = (TextView) findViewById(R.id.view_head_title);
			view_head_title.setText(getTitleStr());
		}

		// The distribution load and the topic load run independently, so either may finish first.
		AsyncTaskExt ae = new AsyncTaskExt();
		ae.execute();

		loadTopicData();
	};

	/***
	 * 加载主题
	 */
	protected void loadTopicData() {
		new OAHttpTaskPool() {
			List<JSON> topics = null;

			public OAHttpTaskParam run() {
				topics = MiniOAAPI.GetTopic(
						getUsersInfoUtil().getMember().tid, getContext());
				return new OAHttpTaskParam();
			}

			protected void onPostExecute(Object result) {
				// With a null result, mTopics keeps its old value and the title gets no click
				// handler.
				if (topics == null) {
					return;
				}
				mTopics = topics;
				// The title opens the popup only when at least one topic exists; the down arrow
				// shows that it can be tapped.
				if (topics != null && topics.size() != 0) {
					TextView teamnameTv = (TextView) findView(R.id.view_head_title);
					teamnameTv.setOnClickListener((v) -> {
						showPop();
					});
					showArrow(false);
				}
			}

		}.execPool();
	};

	private List<JSON> mTopics;

	private void showPop() {
		if (mTopics == null || mTopics.size() == 0)
			return;
		WGPopMenu pop = WGPopMenu.newVStylePop(getContext());
		List items = new ArrayList();
		// The first entry resets the filter to id 0 with an empty name, which restores the plain
		// title.
		items.add(new SimpleWGPopAdapterItem("全部", v -> {
			pop.dismiss();
			refresh(0, "");
		}));
		for (JSON json : mTopics) {
			// Each lambda captures its own _id and topicname, so every menu entry reloads its own
			// topic.
			int _id = json.getInt("_id");
			String topicname = json.getString("topicname");
			items.add(new SimpleWGPopAdapterItem(topicname, v -> {
				pop.dismiss();
				refresh(_id, topicname);
			}));
		}
		pop.setData(items);
		// The arrow points up while the menu is open and goes back down when it is dismissed.
		pop.setOnDismissListener(() -> {
			showArrow(false);
		});
		pop.show((TextView) findView(R.id.view_head_title));
		showArrow(true);
	}

	private void refresh(int _id, String topicname) {
		mTopicid = _id;
		mTopicName = topicname;
		// The title is updated before the load starts, so the header shows the new topic while the
		// progress bar is visible.
		view_head_title.setText(getTitleStr());
		AsyncTaskExt ae = new AsyncTaskExt();
		ae.execute();
	}

	private TextView view_head_title;

	private void showArrow(boolean isUp) {
		TextView tv = (TextView) findView(R.id.view_head_title);
		if (isUp)
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ico_arrow_up_white, 0);
		else
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ico_arrow_down_white, 0);
	}

	protected String getTitleStr() {
		// For example, team "A" with topic 5 named "X" gives "A-分布-X", and with topic 0 gives
		// "A-分布".
		return getUsersInfoUtil().getTeam().teamname + "-分布"
				+ (mTopicid == 0 ? "" : "-" + mTopicName);
	}

	private class OnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {

			// The position indexes the same "statuses" list the adapter draws, and rows exist only
			// after BbsJson has been set.
			JSON jo = BbsJson.getList("statuses").get(position);

			int year = jo.getInt("year");
			int month = jo.getInt("month");

			onCellClick(year, month);

		}

	}

	protected void onCellClick(int year, int month) {
		Intent intent = new Intent(this, TimeStatusListActivity.class);
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("topicid", mTopicid);
		intent.putExtra("topicname", mTopicName);
		startActivity(intent);
	}

	protected JSON getJson() {
		// Called from doInBackground, so it runs off the main thread and uses the mTopicid current
		// at that moment.
		return MiniOAAPI.Team_GetBbsDistribution(getUsersInfoUtil().getTeam().tid, mTopicid);
	}

	/****
	 * 计算最大值
	 * 
	 * @param ary
	 */
	protected void cal(List<JSON> ary) {
		maxCount = 0;
		for (int i = ary.size() - 1; i >= 0; i--) {
			JSON jo = ary.get(i);
			float count = jo.getInt("count");
			// maxCount starts from 0 on each call, so the bars scale to the highest count of the
			// current load only.
			if (count > maxCount) {
				maxCount = count;
			}
		}
	}

	protected List<JSON> getList(JSON json) {
		return json.getList("statuses");
	}

	/**
	 * publishProgress hands the result to the UI thread, which applies it before onPostExecute
	 * hides the progress bar.
	 */
	class AsyncTaskExt extends AsyncTask<Integer, Integer, String> {
		private JSON result = null;

		@Override
		protected String doInBackground(Integer... params) {

			// Runs off the main thread; the result is kept here and BbsJson and maxCount are set
			// on the UI thread once publishProgress fires.
			result = getJson();

			// On a failed load the previous adapter is left in place, and onPostExecute hides the
			// progress bar.
			if (result == null) {
				return null;
			}

			publishProgress();
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			// BbsJson must be assigned before cal and the adapter run, because both read from it.
			BbsJson = result;
			cal(getList(BbsJson));
			scoreProgressBar.setVisibility(View.GONE);
			notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(String s) {
			scoreProgressBar.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			scoreProgressBar.setVisibility(View.VISIBLE);
		};
	}

	protected void notifyDataSetChanged() {
		if (null != BbsJson) {
			// A new adapter on every load also resets its cached slot width and bar height.
			containerList.setAdapter(new DistributionAdapter());
		}
	}

	public class DistributionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return BbsJson.getList("statuses").size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private int detailItemWidth = 0;
		private int maxHeight = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LinearLayout converView = (LinearLayout) convertView;
			Holder holds = null;
			// The Holder constructor stores itself as the view's tag, which lets recycled rows
			// reuse it in the else branch.
			if (converView == null) {
				converView = (LinearLayout) View.inflate(
						BBSDistributionActivity.this,
						R.layout.bbsdistributkion_item, null);
				holds = new Holder(converView);
			} else {
				holds = (Holder) converView.getTag();
			}
			TextView tvDate = holds.tvDate;
			TextView tvNumber = holds.tvNumber;
			LinearLayout containLayout = holds.containLayout;
			TextView lyNumberPic = holds.lyNumberPic;

			Date curentDate = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(curentDate);

			JSON jo = BbsJson.getList("statuses").get(position); // 每一项的记录

			int year = jo.getInt("year");
			int month = jo.getInt("month");
			int count = jo.getInt("count");
			String lastYeartxt = "";
			lastYeartxt = month + "月";
			// Labels show only the month, such as "3月". The year is added when it differs from the
			// previous row's year, or on the first row when it is not the current year. For
			// example, rows 2024/12 then 2025/1 give "12月" and then "2025年1月".
			if (position != 0) {
				JSON lastjo = BbsJson.getList("statuses").get(position - 1);
				int lastyear = lastjo.getInt("year");
				if (lastyear != year) {
					lastYeartxt = year + "年" + month + "月";
				}
			} else {
				if (year != calendar.get(Calendar.YEAR)) {
					lastYeartxt = year + "年" + month + "月";
				}
			}

			bindDetail(jo, containLayout);

			tvDate.setText(lastYeartxt);
			tvNumber.setText(Integer.toString(count));

			ViewGroup.LayoutParams layoutParams = lyNumberPic.getLayoutParams();
			// Widths are raw pixels: with maxCount 40 and count 10 the bar is 65 px wide, and the
			// busiest month is 260 px.
			float width = (float) 260 / maxCount * count;
			layoutParams.width = (int) width;
			lyNumberPic.setLayoutParams(layoutParams);

			return converView;
		}

		/**
		 * A linear search returns the first entry whose "d" equals the day; null means that day
		 * has no posts.
		 */
		private JSON getDayDetail(List<JSON> detail_list, int day) {
			JSON ret = null;
			for (int i = 0; i <= detail_list.size() - 1; i++) {
				JSON jo = detail_list.get(i);
				int jday = jo.getInt("d");
				if (jday == day) {
					// 有内容
					ret = jo;
					break;
				}
			}
			return ret;
		}

		/**
		 * The value is computed once per adapter and cached. For example, on a 1080 px screen
		 * where 10dp is 30px: (1080-30)/3*2 = 700, and 700/31 = 22 px per day.
		 */
		private int getDetailItemWidth(int divide) {
			if (detailItemWidth > 0)
				return detailItemWidth;
			int screeWidth = FuncUtil.getScreentWidth(BBSDistributionActivity.this);
			screeWidth -= DensityUtil.dip2px(BBSDistributionActivity.this, 10);
			int totalWidth = screeWidth / 3 * 2;
			detailItemWidth = totalWidth / divide;
			return detailItemWidth;
		}

		private void bindDetail(JSON jo, final LinearLayout detailLayout) {
			List<JSON> detail_list = jo.getList("detail");
			int maxHeight = getMaxHeight();
			// Clearing first matters because recycled rows still hold the previous month's day
			// marks.
			detailLayout.removeAllViews();
			if (detail_list.size() == 0)
				return;
			// Every row gets 31 slots. Days without an entry get a 1 px transparent bar so the
			// columns stay aligned.
			for (int i = 0; i < 31; i++) {
				int day = i + 1;
				JSON dayDetail = getDayDetail(detail_list, day);
				int itemHeight = 1;
				if (dayDetail != null) {
					int count = dayDetail.getInt("c");
					if (count > 7) {
						count = 7;
					}
					// Counts are capped at 7 and the height uses integer division: with maxHeight
					// 42 px, each post adds 6 px, so a count of 3 gives 18 px.
					itemHeight = maxHeight / 7 * count;
				}
				int margin = DensityUtil.dip2px(BBSDistributionActivity.this, 1);
				int jgHeight = DensityUtil.dip2px(BBSDistributionActivity.this, 3);
				int detailWidth = getDetailItemWidth(31);
				// When the slot is wider than two 1dp margins plus 3dp, the margins are widened to
				// center a bar about 3dp wide. For example, slot 22 and jgHeight 9 give a margin
				// of 6 and a width of 10.
				if (detailWidth > margin + margin + jgHeight) {
					margin = (detailWidth - jgHeight) / 2;
				}
				TextView cc = new TextView(BBSDistributionActivity.this);
				String color = dayDetail == null ? "#00FFFFFF" : "#C4C4C4";
				cc.setBackgroundColor(Color.parseColor(color));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(detailWidth - margin
						- margin, itemHeight);
				// A top margin of maxHeight minus itemHeight keeps every bar aligned to the bottom
				// of the strip.
				lp.setMargins(margin, maxHeight - itemHeight, margin, 0);
				cc.setLayoutParams(lp);
				detailLayout.addView(cc, lp);

			}
		}

		private int getMaxHeight() {
			if (maxHeight != 0)
				return maxHeight;
			// 14dp is converted to pixels once and cached for the adapter's lifetime.
			maxHeight = DensityUtil.dip2px(BBSDistributionActivity.this, 14);
			return maxHeight;
		}

		class Holder {
			TextView tvDate;
			TextView tvNumber;
			LinearLayout containLayout;// detail
			TextView lyNumberPic;

			public Holder(View contain) {
				this.tvDate = (TextView) contain.findViewById(R.id.tvDate);
				this.tvNumber = (TextView) contain.findViewById(R.id.number);
				this.containLayout = (LinearLayout) contain
						.findViewById(R.id.detail);
				this.lyNumberPic = (TextView) contain
						.findViewById(R.id.numberPic);
				contain.setTag(this);
			}
		}
	}

	protected int getLayoutID() {
		// The layout must contain containerList, scoreProgressBar and view_head_title, because
		// onCreate looks them up.
		return R.layout.activity_bbsdistribution;
	}
}
