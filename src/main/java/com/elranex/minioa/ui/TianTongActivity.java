/*
 * Shows a pull-to-refresh list of items fetched from MiniOAAPI.Get_Rwxoa for the logged-in member,
 * with each day's first row carrying a date label. onCreate builds the views and calls loadData,
 * which starts a background thread. That thread posts the result to TTHandle, which swaps in the
 * new ttDataList and re-enables refreshing. TTAdapter renders straight from ttDataList, and the
 * click listener opens TTDetailActivity with the tapped item's category and id.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 天通OA
 * 
 */
public class TianTongActivity extends BaseActivity {
	/**
	 * Message code the fetch thread sets, so TTHandle knows the message carries fetched data.
	 */
	private final static int LOAD_TT_DATA = 0x101;
	/**
	 * Character limit passed to StringUtils.Left for each row's content text.
	 */
	private int MaxContextLength = 90;
	private TTHandle ttHanlde;
	/**
	 * Replaced as a whole by TTHandle after each fetch; the adapter and click listener both read
	 * this field directly.
	 */
	private List<JSON> ttDataList;
	private ProgressBar mProgressBar;
	private CustomListView ttListView;
	private TTAdapter ttAdapter;
	private LayoutInflater inflater = null;

	/** 加载 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiantong);

		initSystemBar(findViewById(R.id.view_header_mainlayout));
		inflater = LayoutInflater.from(this);
		// iniData must run before iniView, since the adapter's getCount reads ttDataList. loadData
		// in turn needs the adapter, list and handler that iniView creates.
		iniData();
		iniView();
		loadData(false);
	}

	private void iniData() {
		ttDataList = new ArrayList<JSON>();
	}

	/** 初始化页面 **/
	private void iniView() {

		TextView moduleTitle = (TextView) this.findViewById(R.id.view_head_title);
		moduleTitle.setText("天通OA");
		ttListView = (CustomListView) this.findViewById(R.id.mListView);
		mProgressBar = (ProgressBar) this.findViewById(R.id.mProgressBar);
		LinearLayout lrlistview_header = (LinearLayout) findViewById(R.id.lrlistview_header);
		// 初始化Adapert
		ttAdapter = new TTAdapter();
		ttListView.setAdapter(ttAdapter);
		// 初始化Handle
		ttHanlde = new TTHandle();
		ttListView.setOnItemClickListener(new OnTTItemClick());
		ttListView.setOnRefreshListener(new OnRefreshTTListener());
	}

	/**
	 * 加载天通OA数据
	 * 
	 * @param refresh
	 */
	public void loadData(boolean refresh) {
		// A first load empties the list and shows the spinner; a pull refresh keeps the old rows
		// on screen until new data arrives.
		if (!refresh) {
			ttDataList.clear();
			ttAdapter.notifyDataSetChanged();
			mProgressBar.setVisibility(View.VISIBLE);
		}
		// Pull refresh stays off until TTHandle turns it back on, so a gesture cannot start a
		// second overlapping fetch.
		ttListView.setCanRefresh(false);
		this.getTTOAData();
	}

	/**
	 * 获取天通OA数据
	 */
	void getTTOAData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty JSON is the default, so a message is still posted when the call throws,
				// and the handler still hides the spinner and ends the refresh.
				JSON jData = new JSON();

				try {
					jData = MiniOAAPI.Get_Rwxoa(getUsersInfoUtil().getLoginUser().MemberID, 3, 0);
				} catch (Exception ex) {

				}
				// The message is handled on the thread that created ttHanlde (the UI thread in
				// iniView), so all view changes happen there.
				Message message = ttHanlde.obtainMessage();
				message.obj = jData;
				message.what = LOAD_TT_DATA;
				message.sendToTarget();
			}
		}).start();
	}

	/** 是否为同一天中的第一项 **/
	private boolean isFirstTime(int position) {
		// Finds the first item whose short date matches this item's date and reports whether that
		// item is this one. For dates [5th, 5th, 4th], positions 0 and 2 are true and position 1
		// is false. Each call costs one pass over the list.
		for (int i = 0; i < ttDataList.size(); i++) {
			Date startdate = DateUtil.formatUtcDate(ttDataList.get(position).getString("adddate"));
			Date i_startdate = DateUtil.formatUtcDate(ttDataList.get(i).getString("adddate"));
			if (DateUtil.toShortDateString(startdate).equals(DateUtil.toShortDateString(i_startdate))) {
				return position == i;
			}
		}
		return false;
	}

	/** 第二行日期 **/
	public String getSecondText(Date adddate) {
		String dateTitle = "";

		// Only the results 1, 0, -1 and -2 get a relative word; any other difference falls through
		// to the month.
		int diff = DateUtil.differenceDates(new Date(), adddate, false);
		switch (diff) {

		case 1:
			dateTitle = "明天";
			break;
		case 0:
			dateTitle = "今天";
			break;
		case -1:
			dateTitle = "昨天";
			break;
		case -2:
			dateTitle = "前天";
			break;
		default:
			// Any other day shows the month number, for example a March date gives "3月".
			SimpleDateFormat sdf = new SimpleDateFormat("M月", Locale.ENGLISH);
			dateTitle = sdf.format(adddate);
			break;
		}
		return dateTitle;

	}

	/** 第一行日期 **/
	public String getFirstText(Date adddate) {
		String dateTitle = "";

		int diff = DateUtil.differenceDates(new Date(), adddate, false);
		switch (diff) {

		case 1:
			dateTitle = "";
			break;
		case 0:
			dateTitle = "";
			break;
		case -1:
			dateTitle = "";
			break;
		case -2:
			dateTitle = "";
			break;
		default:
			// Blank for the four relative days, since the relative word alone is shown; otherwise
			// a two-digit day of month, for example the 7th gives "07".
			SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.ENGLISH);
			dateTitle = sdf.format(adddate);
			break;
		}
		return dateTitle;

	}

	/** 天通列表点击事件 **/
	private class OnTTItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Click positions are one higher than ttDataList indexes; the range check ignores
			// clicks that map outside the list, such as position 0.
			int index = position - 1;
			if (index >= 0 && index < ttDataList.size()) {
				JSON json = ttDataList.get(index);
				Intent it = new Intent(TianTongActivity.this, TTDetailActivity.class);
				// TTDetailActivity receives the item's category string and its integer id under
				// "sid".
				it.putExtra("category", json.getString("category"));
				it.putExtra("sid", json.getInt("id"));
				startActivity(it);
			}
		}
	}

	/** 消息显示Adater **/
	class TTAdapter extends BaseAdapter {
		public int getCount() {
			return ttDataList.size();
		}

		/**
		 * Always returns null and 0, so callers must index ttDataList themselves, as OnTTItemClick
		 * does.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ListItemView listItemView = null;
				// A new row inflates the layout and caches its five TextViews in the tag; a
				// recycled row reuses the cached holder.
				if (convertView == null) {
					// 加载列表项布局
					convertView = (LinearLayout) inflater.inflate(R.layout.item_tt, null);
					// 创建ListItemView对象
					listItemView = new ListItemView();
					try {
						listItemView.first_date = (TextView) convertView.findViewById(R.id.first_date);
						listItemView.second_date = (TextView) convertView.findViewById(R.id.second_date);
						listItemView.title = (TextView) convertView.findViewById(R.id.tt_title);
						listItemView.content = (TextView) convertView.findViewById(R.id.tt_content);
						listItemView.info = (TextView) convertView.findViewById(R.id.tt_info);
						convertView.setTag(listItemView);
					} catch (Exception ex) {
						// If the view lookup fails, the freshly inflated row is returned without
						// data.
						return convertView;
					}

				} else {
					listItemView = (ListItemView) convertView.getTag();
				}
				JSON ttjson = ttDataList.get(position);
				String adddate = ttjson.getString("adddate");
				Date da = DateUtil.formatUtcDate(adddate);
				// Keeps the second space-separated token of the formatted date when there is one,
				// else the first, and prefixes "|" so it joins onto info.
				String[] list = DateUtil.formatDate2Chinese(da, true).split(" ");
				String day = "";
				if (list.length > 1) {
					day = "|" + list[1];
				} else {
					day = "|" + list[0];
				}
				String title = ttjson.getString("title");
				String content = StringUtils.Left(ttjson.getString("content"), MaxContextLength);
				// Yields "author|category|time".
				String info = ttjson.getString("author") + "|" + ttjson.getString("category") + day;
				
				listItemView.first_date.getPaint().setFakeBoldText(true);
				// first_date shows the relative word or month, and second_date shows the day
				// number, so a date shows either "今天" alone or "3月" with "07".
				listItemView.first_date.setText(getSecondText(da));
				listItemView.second_date.setText(getFirstText(da));
				// Only a day's first row shows its date labels, which makes each date act as a
				// group header.
				if (isFirstTime(position)) {
					listItemView.first_date.setVisibility(View.VISIBLE);
					listItemView.second_date.setVisibility(View.VISIBLE);
					// Relative days are coloured orange and older dates black. Colours are set on
					// every bind because recycled rows keep their old colours.
					if (listItemView.first_date.getText().equals("昨天") || listItemView.first_date.getText().equals("今天") || listItemView.first_date.getText().equals("明天") || listItemView.first_date.getText().equals("前天")) {
						listItemView.first_date.setTextColor(Color.parseColor("#FF7426"));
						listItemView.first_date.setTextColor(Color.parseColor("#FF7426"));
					}else {
						listItemView.first_date.setTextColor(Color.parseColor("#000000"));
						listItemView.second_date.setTextColor(Color.parseColor("#000000"));
					}
				} else {
					// INVISIBLE rather than GONE keeps the label's space, so rows without a date
					// stay aligned with header rows.
					listItemView.first_date.setVisibility(View.INVISIBLE);
					listItemView.second_date.setVisibility(View.INVISIBLE);

				}

				listItemView.title.setText(title);
				UIHelper.addTextSpan(listItemView.content, TianTongActivity.this, content);
				listItemView.info.setText(info);

			} catch (Exception ex) {

			}
			// Any failure while binding is swallowed, and the row is returned with whatever was
			// set before the failure.
			return convertView;
		}

		/**
		 * View holder stored as the row's tag to avoid repeated findViewById calls.
		 */
		class ListItemView { // 自定义控件集合
			public TextView first_date;
			public TextView second_date;
			public TextView title;
			public TextView content;
			public TextView info;
		}
	}

	

	/** 刷新列表监听器 **/
	class OnRefreshTTListener implements CustomListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Passing true keeps the current rows and spinner state while the pull-refresh header
			// is showing.
			loadData(true);
		}
	}

	/** 天通数据加载Handle **/
	private class TTHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_TT_DATA: {
				JSON jData = (JSON) msg.obj;
				// The spinner is hidden on every load, whether or not the fetch succeeded.
				mProgressBar.setVisibility(View.GONE);
				// 保存天通数据
				if (jData != null) {
					// The adapter is notified right after ttDataList is replaced, so the list
					// never draws from a stale count.
					ttDataList = jData.getList("rwxoa");
					ttAdapter.notifyDataSetChanged();
				}
				// Re-enables pull refresh and closes the refresh header, so the cycle started in
				// loadData ends here.
				ttListView.setCanRefresh(true);
				ttListView.onRefreshComplete();
			}
				break;
			}
		}
	}

}
