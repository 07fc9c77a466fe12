/*
 * Shows a per-year, per-month histogram of diary counts as an expandable list. It builds on a
 * distribution-screen base class that supplies the loaded JSON (BbsJson), the maxCount field and
 * the hooks overridden here. cal() folds the month items into three parallel per-year lists that
 * back the group rows, while child rows are read by offset from the flat "statuses" list.
 * notifyDataSetChanged() refreshes the adapter and then opens or closes every group together,
 * updating the header button label. Tapping a month opens JishiSearchActivity filtered to that
 * month's date range, with its search box turned off.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JishiDistributionActivity extends BBSDistributionActivity{

	private ExpandableListView mListView;
	private TextView rightBtn;
	/**
	 * Whether all groups are meant to be open. Every expand() call flips it, so it starts false
	 * and the first refresh opens everything.
	 */
	private boolean expand = false;
	private ListAdapter mListAdapter;
	/**
	 * Three parallel lists indexed by group position and filled by cal(): the year, that year's
	 * summed diary count, and how many month entries the year has.
	 */
	private List<Integer> mYearList = new ArrayList<Integer>();
	private List<Integer> mYearCount = new ArrayList<Integer>(); 
	private List<Integer> mYearNumberCount = new ArrayList<Integer>(); 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView numberTv = (TextView) FuncUtil.findView(this, R.id.mounth3);
		numberTv.setText("日记数量");
		
		// The label stays empty until the first expand() call sets it to the collapse or expand
		// text.
		rightBtn = (TextView)findView(R.id.view_head_btn);
		rightBtn.setText("");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				expand();
			}
		});
		
		mListView = (ExpandableListView)findView(R.id.containerList);
		// The default indicator is removed because each group row draws its own arrow icon in
		// getGroupView.
		mListView.setGroupIndicator(null);
		mListAdapter = new ListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Each child JSON carries its own year and its month, which is 1-based since
				// onCellClick subtracts one for Calendar.
				JSON child = mListAdapter.getChild(groupPosition, childPosition);
				int year = child.getInt("year");
				int month = child.getInt("month");
				onCellClick(year, month);
				return true;
			}
		});
		
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				// Returning false lets the list expand or collapse the group on a row tap as
				// usual.
				return false;
			}
		});
	}
	
	/**
	 * Toggles a single group. It is attached to the clickview area of each group row, so tapping
	 * that area opens or closes the group just like the row does.
	 */
	private class ExpandListener implements View.OnClickListener{
		
		private int pos;
		public ExpandListener(int pos){
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			if (mListView.isGroupExpanded(pos)) {
				mListView.collapseGroup(pos);
			} else {
				mListView.expandGroup(pos, true);
			}
		}
		
	}
	/**
	 * Flips the shared flag and applies it to every group. Groups opened or closed one by one are
	 * therefore all closed, or all opened, by the next call, and the button then offers the
	 * opposite action.
	 */
	private void expand(){
		expand = !expand;
		
		if(expand){
			for(int i = 0; i < mListAdapter.getGroupCount(); i++){
				mListView.expandGroup(i);
			}
		}
		else {
			for(int i = 0; i < mListAdapter.getGroupCount(); i++){
				mListView.collapseGroup(i);
			}
		}
		
		rightBtn.setText(expand?"收起":"展开");	
	}
	
	
	/**
	 * Runs after data reloads. Because it goes through expand(), each refresh toggles the all-open
	 * state rather than setting it, and the first refresh expands all groups.
	 */
	@Override
	protected void notifyDataSetChanged(){
		this.mListAdapter.notifyDataSetChanged();
		expand();
	}
	
	@Override
	protected JSON getJson(){
		return MiniOAAPI.Team_GetJIshiDistribution();
	}
	
	@Override
	protected String getTitleStr(){
		return "日记分布";
	}
	
	@Override
	protected int getLayoutID(){
		return R.layout.activity_jishi_distribution;
	}
	
	protected class ListAdapter extends BaseExpandableListAdapter{

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		@Override
		public int getGroupCount() {
			return mYearCount.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// This is the number of month entries that cal() recorded for the year, not its diary
			// count.
			return mYearNumberCount.get(groupPosition);
		}

		@Override
		public Integer getGroup(int groupPosition) {
			return mYearCount.get(groupPosition);
		}

		@Override
		public JSON getChild(int groupPosition, int childPosition) {
			// children of all groups are stored in one flat list, so skip the earlier groups
			int idx = 0;
			for(int i = 0; i < groupPosition; i++){
				idx += getChildrenCount(i);
			}
			// For groups holding 3 and 2 months, group 1 child 1 maps to 3 + 1 = 4. This relies on
			// "statuses" listing each year's months contiguously and in the same year order that
			// cal() saw them.
			idx += childPosition;
			return BbsJson.getList("statuses").get(idx);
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
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LinearLayout layout = (LinearLayout) convertView;
			if (layout == null) {
				layout = (LinearLayout) View.inflate(JishiDistributionActivity.this,
						R.layout.bbsdistributkion_group_item, null);
			}

			TextView time = (TextView) layout.findViewById(R.id.tvDate);
			TextView number = (TextView) layout.findViewById(R.id.number);
			LinearLayout numberView = (LinearLayout) layout.findViewById(R.id.numberPic);
			ImageButton icon = (ImageButton) layout.findViewById(R.id.icon);
			View clickview = layout.findViewById(R.id.clickview);

            icon.setImageResource(isExpanded?R.drawable.hmq1_1:R.drawable.hmq1);
			
			// The group's summed count drives both the number text and the bar width.
			int count = getGroup(groupPosition);
			time.setText(mYearList.get(groupPosition)+ "年");
			number.setText(Integer.toString(count));
			ViewGroup.LayoutParams lp = numberView.getLayoutParams();
			// Bar width is the screen width minus 190 dp, scaled by count/maxCount. Since cal()
			// makes maxCount the total of all counts, each bar shows the year's share of the
			// overall total.
			lp.width = (int)((FuncUtil.getScreentWidth(JishiDistributionActivity.this)- DensityUtil.dip2px(JishiDistributionActivity.this,190))/maxCount*count);
			numberView.setLayoutParams(lp);
			
			// The listener is created anew on every bind, so a recycled row targets its current
			// position.
			clickview.setOnClickListener(new ExpandListener(groupPosition));
			return layout;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			LinearLayout layout = (LinearLayout) convertView;
			if (layout == null) {
				layout = (LinearLayout) View.inflate(JishiDistributionActivity.this,
						R.layout.bbsdistributkion_item_1, null);
			}

			TextView time = (TextView) layout.findViewById(R.id.tvDate);
			TextView number = (TextView) layout.findViewById(R.id.number);
			LinearLayout numberView = (LinearLayout) layout.findViewById(R.id.numberPic);
			JSON dj = getChild(groupPosition, childPosition);
			int year = dj.getInt("year");
			int month = dj.getInt("month");
			int count = dj.getInt("count");
			time.setText(month + "月");	
			number.setText(Integer.toString(count));
			ViewGroup.LayoutParams lp = numberView.getLayoutParams();
			// Uses the same scale as the group bars, so a month's bar shows its share of the
			// overall total.
			lp.width = (int)((FuncUtil.getScreentWidth(JishiDistributionActivity.this)- DensityUtil.dip2px(JishiDistributionActivity.this,190))/maxCount*count);
			numberView.setLayoutParams(lp);			
			return layout;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}

	@Override
	protected void loadTopicData() {
		
	}

	@Override
	protected void cal(List<JSON> items) {
		mYearCount.clear();
		mYearList.clear();
		mYearNumberCount.clear();
		maxCount = 0;

		for(int i = 0; i < items.size(); i++){
			JSON dj = items.get(i);
			int count = dj.getInt("count");
			int year = dj.getInt("year");
			int idx = mYearList.indexOf(year);
			if(idx == -1){
				mYearList.add(year);
				mYearCount.add(count);
				mYearNumberCount.add(1);
			}
			else{
				mYearCount.set(idx, mYearCount.get(idx) + count);
				mYearNumberCount.set(idx, mYearNumberCount.get(idx)+1);
			}
			maxCount += count;
		}
		
	}
	
	@Override
	protected void onCellClick(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		// Calendar months are 0-based, so month 3 becomes index 2.
		cal.set(Calendar.MONTH, month-1);
		// The day is reset to 1 before the month length is read, so the start is the month's first
		// day. The time-of-day fields keep the current clock values in both dates.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		Date start = cal.getTime();
		// The last day comes from DateUtil.getDaysByCal for the calendar as it is now set.
		cal.set(Calendar.DAY_OF_MONTH, DateUtil.getDaysByCal(cal));
		Date end = cal.getTime();
		
		Intent intent = new Intent(this,JishiSearchActivity.class);
		// With addsearch false no search box is added. Non-null start and end make
		// JishiSearchActivity filter by this range instead of showing the search popup.
		intent.putExtra("addsearch", false);
		intent.putExtra("title", year + "年" + month +"月日记");
		intent.putExtra("empty", "该时间段没有日记");
		intent.putExtra("start", start);
		intent.putExtra("end", end);
		startActivity(intent);
	}
	
}
