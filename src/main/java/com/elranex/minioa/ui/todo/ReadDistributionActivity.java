package com.elranex.minioa.ui.todo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

//阅读的分布
public class ReadDistributionActivity  extends BaseActivity2 {
	private List<JSON> mData;
	
	private ExpandableListView mListView;

	private HashMap<Integer, List<JSON>> mGroupList;
	private List<HeaderInfo> mHeaderInfos;
	private MyAdapter mMyAdapter;
	private View mLoadingView;
	/**
	 * Largest per-year total from the last successful load; it stays 0 until then, which gives
	 * every bar zero width.
	 */
	private int MAXCOUNT = 0;
	
	private FmiToDoListItem mTodo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_distribution);
		iniView();
		loadData();
	}
	private void loadData() {
	new OAHttpTaskPool() {
		JSON json;
		// the groups are built here and handed to the shown list in onPostExecute
		HashMap<Integer, List<JSON>> mGroupList;
		List<HeaderInfo> mHeaderInfos;
		@Override
		public OAHttpTaskParam run() {
			mGroupList = new HashMap<Integer, List<JSON>>();
			mHeaderInfos = new ArrayList<HeaderInfo>();
			RequestParams params = new RequestParams();
			params.add("todoid",mTodo.todoid);
			// The response is kept in the task's json field so its list can be read once the call
			// reports success.
			OAHttpTaskParam otParam = OAHttpTaskParam.get(json = MiniOAAPI.startRequest("fmitodo/tododistribution", params));
			if (otParam.isSuc()) {
				List<JSON> readDistributions = json.getList("list");
				// Current year, used to give this year's header its own label instead of the year
				// number.
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				int nowYear = cal.get(Calendar.YEAR);
				for (int i = 0; i < readDistributions.size(); i++) {
					JSON json = readDistributions.get(i);
					int count = json.getInt("count");
					int year = json.getInt("year");
					// For a year already seen, the entry is appended and its header is found by
					// scanning the list, so its total can be added to and its largest month count
					// raised.
					if(mGroupList.containsKey(year)){
						mGroupList.get(year).add(json);
						for (HeaderInfo header : mHeaderInfos) {
							if(header.key == year){
								header.readCount += count;
								if(header.maxChildReadCount < count){
									header.maxChildReadCount = count;
								}
							}
						}
					}else{
						// The first entry for a year starts a new child list and a new header
						// whose totals begin at this entry's count.
						List<JSON> childList = new ArrayList<JSON>();
						childList.add(json);
						mGroupList.put(year, childList);
						HeaderInfo headerInfo = new HeaderInfo();
						headerInfo.key = year;
						headerInfo.title = nowYear == year?"今年":year+"年";
						headerInfo.readCount = count;
						headerInfo.maxChildReadCount= count;
						mHeaderInfos.add(headerInfo);
					}
				}
				for (HeaderInfo header : mHeaderInfos) {
					// The child count is cached on the header for getChildrenCount, and MAXCOUNT
					// becomes the largest year total, e.g. totals 40 and 120 give 120.
					header.count = mGroupList.get(header.key).size();
					if(header.readCount > MAXCOUNT){
						MAXCOUNT = header.readCount;
					}
				}
				
				// Sorts years newest first: for 2023 and 2024 the comparator returns -2023+2024 =
				// 1, which puts 2024 ahead.
				Collections.sort(mHeaderInfos, (HeaderInfo h1,HeaderInfo h2)->-h1.key+h2.key);
			}
			return otParam;
		}

		@Override
		protected void onPostExecute(Object obj) {
			// The loading view is hidden on both success and failure.
			mLoadingView.setVisibility(View.GONE);
			OAHttpTaskParam otParam = (OAHttpTaskParam) obj;
			if (otParam.isSuc()) {
				// The adapter reads only the activity fields, so the built data becomes visible
				// only when assigned here, before notifyDataSetChanged.
				ReadDistributionActivity.this.mGroupList = mGroupList;
				ReadDistributionActivity.this.mHeaderInfos = mHeaderInfos;
				mMyAdapter.notifyDataSetChanged();
				// Every year opens expanded, without animation.
				for (int i = 0; i < mHeaderInfos.size(); i++) {
					mListView.expandGroup(i,false);
				}
			} else {
				UIHelper.ToastMessage(getContext(), otParam.error);
			}
		}

		@Override
		protected void onPreExecute() {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}.execPool();
	}

	private void iniView() {
		mTodo = (FmiToDoListItem)this.getIntent().getSerializableExtra("todo");
		setTitleText((mTodo.userid==getUsersInfoUtil().getUserInfo().uid?"我":mTodo.truename) + "的读书分布");
		mListView = (ExpandableListView) findView(R.id.listview);
		// The default indicator is removed; getGroupView draws its own expanded or collapsed icon
		// on the date text.
		mListView.setGroupIndicator(null);
		mLoadingView = findView(R.id.pb_loading);
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
	}
	
	class MyAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// There are no groups until the first successful load assigns mHeaderInfos.
			return mHeaderInfos == null ? 0 : mHeaderInfos.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getGroup(groupPosition).count;
		}

		@Override
		public HeaderInfo getGroup(int groupPosition) {
			return mHeaderInfos.get(groupPosition);
		}

		@Override
		public JSON getChild(int groupPosition, int childPosition) {
			HeaderInfo headerInfo = getGroup(groupPosition);
			// Group positions follow the sorted header list, so the year key is read from the
			// header before its children are looked up in the map.
			return mGroupList.get(headerInfo.key).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The Holder constructor stores each new holder as the view's tag, which is what the
			// cast on reuse relies on.
			GroupHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getContext(),R.layout.bbsdistributkion_item, null);
				holder = new GroupHolder(convertView);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			HeaderInfo headerInfo = getGroup(groupPosition);

			holder.date.setText(headerInfo.title);
			holder.number.setText(String.valueOf(headerInfo.readCount));
			Drawable img =getResources().getDrawable(
					isExpanded ? R.drawable.hmq1_1 : R.drawable.hmq1);
			holder.date.setCompoundDrawablesRelativeWithIntrinsicBounds(img, null, null, null);
			
			ViewGroup.LayoutParams lp = holder.ratio.getLayoutParams();
			// Bar width is 300 scaled by the year's share of MAXCOUNT using integer division, e.g.
			// 40 of 120 gives 100; the zero check avoids dividing by zero.
			lp.width = MAXCOUNT == 0 ? 0 : 300 * headerInfo.readCount / MAXCOUNT;
			holder.ratio.setLayoutParams(lp);
			
			return convertView;
		}
		class Holder {
			// 年 月
			TextView date;
			// 总数
			TextView number;
			// 比例
			View ratio;

			public Holder(View view) {
				date = (TextView) view.findViewById(R.id.tvDate);
				number = (TextView) view.findViewById(R.id.number);
				ratio = view.findViewById(R.id.numberPic);
				view.setTag(this);
			}

		}

		class GroupHolder extends Holder {
			public GroupHolder(View view) {
				super(view);
			}
		}
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getContext(),R.layout.bbsdistributkion_item, null);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}

			JSON json = getChild(groupPosition, childPosition);
			int month=json.getInt("month");
			int count=json.getInt("count");

			holder.date.setText(month+"月");
			holder.number.setText(Integer.toString(count));

			ViewGroup.LayoutParams lp = holder.ratio.getLayoutParams();
			// Month bars use the same year-level MAXCOUNT, so a month of 30 against 120 gets 75,
			// which is shorter than its year's bar.
			lp.width = MAXCOUNT == 0 ? 0 : 300 * count / MAXCOUNT;
			holder.ratio.setLayoutParams(lp);
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	/**
	 * Per-year header: key is the year, count is the number of month entries, and readCount is the
	 * year's summed count.
	 */
	class HeaderInfo extends NetDataBaseEntity{
		int key;
		String title;
		boolean expand = true;
		int count = 0;
		int readCount = 0;
		int maxChildReadCount = 0;
	}
	
}
