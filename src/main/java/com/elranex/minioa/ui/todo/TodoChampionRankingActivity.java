/*
 * Loads a medal table from "person/medaltable" in one background request and shows it two ways: an
 * overall list of members and a per-month grouping for the three months before the current one.
 * onCreate runs iniView and then loadData. The task parses into its own lists inside run() and
 * copies them into mMonthAll and mMonthList only in onPostExecute, and only when the request did
 * not fail. MyAdapter draws mMonthAll with up to three medal icons per member. MonthTodoAdapter
 * and HeaderAdapter read mMonthList, and ArrorOnClickListener expands or collapses month groups.
 * Tapping a member in either list opens MemberMenuPop for that member.
 */
package com.elranex.minioa.ui.todo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.todo.TodoChampionItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListViewExpandAll;
import com.elranex.minioa.widget.Pop.MemberMenuPop;
import com.elranex.minioa.widget.SegmentControlView;
import com.elranex.minioa.widget.SegmentControlView.OnSegmentChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TodoChampionRankingActivity extends BaseActivity2{

	private MyAdapter mMyAdapter;
	private TextView mTip;
	private View mLoadingView;
	private ListView mListview;
	private ExpandableListView mExpListView;
	private SegmentControlView mSegmentView;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private CustomListViewExpandAll mHeaderListView;
	private LinearLayout mListViewLayout;
	private HeaderAdapter mHeaderAdapter;
	private MonthTodoAdapter mMonthTodoAdapter;
	
	/**
	 * Overall ranking, filled from the "list" key; cleared and refilled in place, so the adapter
	 * keeps reading the same list object.
	 */
	private List<TodoChampionItem> mMonthAll = new ArrayList<TodoChampionItem>();
	/**
	 * One MonthItem per month that had entries, at most three, newest first, because loadData
	 * walks offsets -1, -2, -3 in that order.
	 */
	private List<MonthItem> mMonthList = new ArrayList<MonthItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todo_champion_ranking);
		
		// iniView must come first: the task's onPreExecute and onPostExecute use mLoadingView,
		// mMyAdapter and mTip, which it assigns.
		iniView();
		loadData();
	}


	private void iniView(){
		setTitleText("最近三月");
		mImageLoader = UIHelper.getImageLoader(this);
		mOptions = UIHelper.getUserLogoOption();
		mListViewLayout = (LinearLayout) findView(R.id.listlayout);
		mListview = (ListView) findViewById(R.id.listview);
		iniHeader();
				
		mTip = (TextView) findViewById(R.id.tip);
		mLoadingView = findView(R.id.pb_loading);
		
		mMyAdapter = new MyAdapter();
		mListview.setAdapter(mMyAdapter);
		
		mExpListView = (ExpandableListView) findView(R.id.explistview);
		// Removes the built-in group indicator; group rows draw their own arrow icon in
		// getGroupView.
		mExpListView.setGroupIndicator(null);
		mExpListView.setOnChildClickListener(new OnChildClickListener() {	
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {				
				MemberMenuPop.showPop(TodoChampionRankingActivity.this, mMonthTodoAdapter.getChild(groupPosition, childPosition));
				// Returning true marks the child click as handled.
				return true;
			}
		});
		
		mListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions count header views too, so subtract them to get an adapter
				// index. With one header, a tap on position 0 becomes -1 and is ignored.
				position -= mListview.getHeaderViewsCount();
				if(position < 0) return;
				MemberMenuPop.showPop(TodoChampionRankingActivity.this,mMyAdapter.getItem(position));
			}
		});
	}
	
	/**
	 * Builds a vertical layout holding a fully expanded list of month summaries (HeaderAdapter)
	 * above a 15dp light grey strip.
	 */
	private void iniHeader(){
		mHeaderListView =  new CustomListViewExpandAll(this);
		mHeaderAdapter = new HeaderAdapter();
		mHeaderListView.setAdapter(mHeaderAdapter);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mHeaderListView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		View line = new View(this);
		line.setBackgroundColor(Color.parseColor("#eeeeee"));
		// DensityUtil converts 15dp into pixels for this screen's density.
		int height = DensityUtil.dip2px(this, 15);
		layout.addView(line,new LayoutParams(LayoutParams.MATCH_PARENT,height));
	}
	
	/**
	 * Replaces the title bar's centre views with a two-segment switch. Index 0 shows the
	 * expandable monthly view and hides the list layout, index 1 does the reverse, and any other
	 * index changes nothing.
	 */
	private void iniSegmentControlView(){
		LinearLayout mCenterLayout = (LinearLayout)findView(getTitleBar(), R.id.layout_center); 
		mCenterLayout.removeAllViews();
		mSegmentView = new SegmentControlView(this);
		String[] strArr = new String[]{"月榜","总榜"};
		mSegmentView.setFrameCornerRadius(5);
		mSegmentView.setFrameColor(Color.WHITE);
		// The text size passed in is a pixel value converted from 16dp.
		mSegmentView.setTextSize(DensityUtil.dip2px(this, 16));
		mSegmentView.setTextColor(Color.WHITE, Color.parseColor("#55b342"));
		mSegmentView.setBackgroundColor(0, Color.WHITE);
		mSegmentView.setTexts(strArr);
		mSegmentView.setOnSegmentChangedListener(new OnSegmentChangedListener() {
			@Override
			public void onSegmentChanged(int segmentIndex) {
				if (segmentIndex == 0) {
					mListViewLayout.setVisibility(View.GONE);
					mExpListView.setVisibility(View.VISIBLE);
				} else if (1 == segmentIndex) {
					mExpListView.setVisibility(View.GONE);
					mListViewLayout.setVisibility(View.VISIBLE);
				}
			}

		});
		// The switch is 180dp wide and centred in the title bar.
		LayoutParams params=new LayoutParams(DensityUtil.dip2px(this, 180),LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mCenterLayout.addView(mSegmentView, params);
	}
	
	private void loadData(){
		new OAHttpTask(){
			// These fields belong to the task: run() fills them off the UI thread, and
			// onPostExecute copies them into the activity's lists on the UI thread.
			JSON data ;
			List<MonthItem> monthList = new ArrayList<MonthItem>();
			List<TodoChampionItem> mAll = new ArrayList<TodoChampionItem>();
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				data = MiniOAAPI.startRequest("person/medaltable",params);

				OAHttpTaskParam param = OAHttpTaskParam.get(data);
				// On error, return before any parsing. onPostExecute then leaves the previous
				// lists unchanged.
				if (param.code == OnOAHttpTaskListener.STATE_ERROR)
					return param;
				// Offsets -1 to -3 cover the three previous months and never the current one. In
				// January, offset -1 moves back to December of the year before.
				for(int i = -1;i >= -3;i--){
					 parseMonthData(getKey(i), getDate(i));
				}
				parseData("list", mAll);
				return param;
			}
			
			private void parseData(String key,List<TodoChampionItem> output){
				List<JSON> list =  data.getList(key);
				for(JSON json : list){
					TodoChampionItem item = com.alibaba.fastjson.JSON.parseObject(json.getJsonObject().toString(),TodoChampionItem.class);
					output.add(item);
				}
			}
			
			private void parseMonthData(String key,String date){
				List<TodoChampionItem> all = new ArrayList<TodoChampionItem>();
				List<JSON> list =  data.getList(key);
				MonthItem month = new MonthItem();
				// medal1 counts members with any medal1. medal2 counts only members with medal2
				// but no medal1, so each member is counted once at most.
				month.medal1 = 0;
				month.medal2 = 0;
				month.date = date;
				for(JSON json : list){
					TodoChampionItem item = com.alibaba.fastjson.JSON.parseObject(json.getJsonObject().toString(),TodoChampionItem.class);
					all.add(item);
					if(item.medal1 > 0)
						month.medal1++;
					else if(item.medal2 > 0)
						month.medal2++;
				}
				// The check comes after the loop, which does nothing on an empty list. Months
				// without entries are dropped, so mMonthList can hold fewer than three items.
				if(list.size() == 0) return;
				month.list = all;
				monthList.add(month);
			}
			
			private String getKey(int offset){
				Calendar c = Calendar.getInstance();
				Date d = new Date();
				c.setTime(d);
				c.add(Calendar.MONTH, offset);			
				int year = c.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, hence +1. The key's month has no leading zero (for
				// example "year-3"), while getDate uses "yyyy-MM" and gives "year-03".
				int month = c.get(Calendar.MONTH) + 1;
				return String.valueOf(year) + "-" + month;
			}
			private String getDate(int offset){
				Calendar c = Calendar.getInstance();
				Date d = new Date();
				c.setTime(d);
				c.add(Calendar.MONTH, offset);
				return DateUtil.formatDate("yyyy-MM", c.getTime());
			}
			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			@Override
			protected void onPostExecute(Object result) {
				// The spinner is hidden whether the request succeeded or failed.
				mLoadingView.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if (param.code != OnOAHttpTaskListener.STATE_ERROR){
					// clear plus addAll updates the lists the adapters already hold. On error the
					// old data stays.
					mMonthList.clear();
					mMonthList.addAll(monthList);
					mMonthAll.clear();
					mMonthAll.addAll(mAll);
	
				}
				mMyAdapter.notifyDataSetChanged();			
				// The tip shows when the overall list is empty after loading, including after a
				// failed first load.
				mTip.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE: View.GONE);
			}
		}.exec();
	}
	
	class MyAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// Returns 0 for a null list instead of throwing.
			return mMonthAll == null ? 0 : mMonthAll.size();
		}

		@Override
		public TodoChampionItem getItem(int position) {
			return mMonthAll.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView == null){
				convertView = View.inflate(TodoChampionRankingActivity.this, R.layout.item_todo_champion_order, null);
				holder = new Holder(convertView);
				// Set only when a row is inflated, because recycled rows keep this state.
				holder.line.setVisibility(View.GONE);
			}else holder = (Holder) convertView.getTag();
						
			TodoChampionItem item = getItem(position);
			mImageLoader.displayImage(item.avatar, holder.avatar, mOptions);
			holder.name.setText(item.truename);
			// The first medal1 icons are gold and the rest silver. The number of visible icons is
			// medal1 + medal2, capped at three. With medal1 = 1 and medal2 = 1, gold1 is gold,
			// gold2 is silver, and gold3 is hidden.
			holder.gold1.setImageResource(item.medal1 > 0 ? R.drawable.gold : R.drawable.silver);
			holder.gold2.setImageResource(item.medal1 > 1 ? R.drawable.gold : R.drawable.silver);
			holder.gold3.setImageResource(item.medal1 > 2 ? R.drawable.gold : R.drawable.silver);
			// INVISIBLE keeps the icon's space, so rows with fewer medals still line up.
			holder.gold1.setVisibility((item.medal1 + item.medal2) > 0 ? View.VISIBLE: View.INVISIBLE);
			holder.gold2.setVisibility((item.medal1 + item.medal2) > 1 ? View.VISIBLE: View.INVISIBLE);
			holder.gold3.setVisibility((item.medal1 + item.medal2) > 2 ? View.VISIBLE: View.INVISIBLE);
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's child views and stores itself as the row's tag so recycled views can be
	 * rebound without further lookups. Used by MyAdapter rows and MonthTodoAdapter child rows.
	 */
	class Holder{
		public CircleImageView avatar;
		public TextView name;
		public TextView title;
		public TextView medal1;
		public TextView medal2;
		public ImageView gold1;
		public ImageView gold2;
		public ImageView gold3;
		public View line;
		
		public Holder(View view)
        {
			avatar = (CircleImageView) FuncUtil.findView(view, R.id.avatarImageView);
			name = (TextView) FuncUtil.findView(view, R.id.name);
			title = (TextView) FuncUtil.findView(view, R.id.title);
			gold1 = (ImageView) FuncUtil.findView(view, R.id.gold1);
			gold2 = (ImageView) FuncUtil.findView(view, R.id.gold2);
			gold3 = (ImageView) FuncUtil.findView(view, R.id.gold3);
			line = FuncUtil.findView(view, R.id.line);
			view.setTag(this);
        }
	}
	
	private class MonthTodoAdapter extends BaseExpandableListAdapter{
		@Override
		public int getGroupCount() {
			return mMonthList == null ? 0 : mMonthList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 children for a month whose list is null.
			return mMonthList.get(groupPosition).list == null ? 0 : mMonthList.get(groupPosition).list.size();
		}

		@Override
		public MonthItem getGroup(int groupPosition) {
			return mMonthList.get(groupPosition);
		}

		@Override
		public TodoChampionItem getChild(int groupPosition, int childPosition) {
			return mMonthList.get(groupPosition).list.get(childPosition);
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
			// IDs are plain positions, so they are not stable across data changes.
			return false;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView == null){
				convertView = View.inflate(TodoChampionRankingActivity.this, R.layout.item_todo_champion_order_child, null);
				holder = new Holder(convertView);
			}else holder = (Holder) convertView.getTag();
			
			TodoChampionItem report = getChild(groupPosition, childPosition);
			mImageLoader.displayImage(report.avatar, holder.avatar, mOptions);
			holder.name.setText(report.truename);
			// A title is shown on the first child and wherever medal1 differs from the row above,
			// so runs of equal medal1 share one title. With medal1 values 2, 2, 0, titles appear
			// on rows 0 and 2.
			boolean isNew = false;
			if(childPosition == 0)
				isNew = true;
			else{
				TodoChampionItem pre = getChild(groupPosition, childPosition - 1);
				isNew = pre.medal1 != report.medal1;
			}
			// Visibility is set on every bind, because a recycled row may have shown a title
			// before.
			holder.title.setVisibility(isNew ? View.VISIBLE : View.GONE);
			if(isNew){
				// The label depends only on whether this member has any medal1.
				holder.title.setText(report.medal1 > 0 ? "大满贯" :  "小满贯");
			}
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			HolderGroup holder = null;
			if(convertView == null){
				convertView = View.inflate(TodoChampionRankingActivity.this, R.layout.item_todochampion_group, null);
				holder = new HolderGroup(convertView);
			} else holder = (HolderGroup) convertView.getTag();
			
			MonthItem info = getGroup(groupPosition);
			holder.date.setText(info.date);
			
			String count = "";
			if(info.medal1 > 0)
				count += "大满贯：" + info.medal1;
			if(info.medal2 > 0)
				count += info.medal1 + info.medal2 + "";
			// The arrow image is chosen on each bind from isExpanded, since group rows are
			// recycled.
			holder.arrow.setImageResource(isExpanded ? R.drawable.hmq1_1 : R.drawable.hmq1);
			// A new listener is attached on every bind with the current position, so a recycled
			// row toggles the right group.
			convertView.setOnClickListener(new ArrorOnClickListener(groupPosition));
			return convertView;	
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		class HolderGroup{
			public TextView date;
			public ImageButton arrow;
			public TextView count;
			public HolderGroup(View view)
	        {
				date = (TextView) FuncUtil.findView(view, R.id.date);
				count = (TextView) FuncUtil.findView(view, R.id.count);
				arrow = (ImageButton) FuncUtil.findView(view, R.id.icon);
				// The arrow is only a display icon; disabling it stops it acting as a button of
				// its own.
				arrow.setEnabled(false);
				view.setTag(this);
	        }
		}
	}
	
	/**
	 * Expands or collapses the group at pos when clicked.
	 */
    protected class ArrorOnClickListener implements OnClickListener{
        /**
         * Stays 0 when built with the no-argument constructor.
         */
        int pos = 0;
        public ArrorOnClickListener(){}
        public ArrorOnClickListener(int grouppos)
        {
        	pos = grouppos;
        }
		@Override
		public void onClick(View v) {
			if(mExpListView.isGroupExpanded(pos)){
				mExpListView.collapseGroup(pos); 
		    }
		    else{
		    	// The second argument asks for the expansion to be animated.
		    	mExpListView.expandGroup(pos,true); 
		    }
		}
    }
    
    /**
     * Feeds the header list one summary row per month: the date plus the two medal counts from
     * parseMonthData. It reuses the group row layout with the arrow hidden.
     */
    class HeaderAdapter extends BaseAdapter{

    	@Override
		public int getCount() {
			return mMonthList == null ? 0 : mMonthList.size();
		}

		@Override
		public MonthItem getItem(int position) {
			return mMonthList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				convertView = View.inflate(TodoChampionRankingActivity.this, R.layout.item_todochampion_group, null);
				holder = new Holder(convertView);
			} else holder = (Holder) convertView.getTag();
			
			MonthItem info = getItem(position);
			holder.date.setText(info.date);
			holder.medal1c.setText(String.valueOf(info.medal1));
			holder.medal2c.setText(String.valueOf(info.medal2));

			return convertView;	
		}
		/**
		 * Holds the views of a header summary row and is stored as the row's tag for reuse.
		 */
		class Holder{
			public TextView date;
			public ImageButton arrow;
			public TextView medal1c;
			public TextView medal2c;
			public Holder(View view)
	        {
				date = (TextView) FuncUtil.findView(view, R.id.date);
				medal1c = (TextView) FuncUtil.findView(view, R.id.medal1c);
				medal2c = (TextView) FuncUtil.findView(view, R.id.medal2c);
				arrow = (ImageButton) FuncUtil.findView(view, R.id.icon);
				arrow.setVisibility(View.GONE);
				arrow.setEnabled(false);
				view.setTag(this);
	        }
		}
    }
    
    /**
     * One month of the ranking. date is "yyyy-MM"; medal1 and medal2 count members as
     * parseMonthData assigns them; list holds that month's members in server order.
     */
    class MonthItem{
    	public String date;
    	public int medal1;
    	public int medal2;
    	List<TodoChampionItem> list = new ArrayList<TodoChampionItem>();
    }
}
