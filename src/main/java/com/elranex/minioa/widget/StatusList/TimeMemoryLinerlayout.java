/*
 * Lays out a year-by-year timeline of category 11 entries, where each list row is one year holding
 * DOT_COUNT_IN_YEAR (5) slots. After each load, the entries, which are expected newest year first,
 * are split by year into exactly five slots per year. Empty slots get placeholders whose sid is
 * negative, so the flat statuseslist holds yearList.size() × 5 items and row n reads items 5n to
 * 5n+4. EventOnClickListener sends a placeholder to the post screen for its date and a real entry
 * to its detail. Scroll and refresh callbacks report a year index to listeners, the refresh one
 * through a Handler.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.ScreenUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.TimeLineView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeMemoryLinerlayout extends StatusListLinerlayout
{

	/**
	 * Slots per year row. Month m (1–5) goes to slot 5 − m, so a row runs from month 5 down to
	 * month 1.
	 */
	private int DOT_COUNT_IN_YEAR = 5;
	private Context mContext;
	public ArrayList<Integer> yearList = new ArrayList<Integer>();
	
	private OnRefreshYearListListener myOnRefreshYearList;
	private TimeOnScrollListener myTimeOnScrollListener;
	private OnStartActivityListener mStartActivityListener;
	
	/**
	 * The base year range reaches this many years either side of the current year.
	 */
	private int mFutureYearCount = 70;
	private int mPreYearCount = 70;
	
	public TimeMemoryLinerlayout(Context context) {
		super(context, 11);
		mContext = context;
		iniView();
	}
	
	private void iniView()
	{
		setOnRefreshCompleteListener(new OnTimeRefreshCompleteListener());
		contentListView.setOnItemClickListener(null);
		contentListView.setOnItemLongClickListener(null);
		contentListView.setCanLoadMore(false);
		
		
		// The scroll callback tracks the first visible row so that a later refresh can return to
		// it.
		contentListView.setThrowOutScroll(myThrowOutScroll);
		contentListView.getBackground().setAlpha(0);
		contentListView.setSelector(new ColorDrawable(0x00000000));
		// With load-more off and a page size of 5000, one page has to carry the whole timeline.
		pageCount = 5000;
	}
	
	private CustomListView.ThrowOutScroll myThrowOutScroll = new CustomListView.ThrowOutScroll()
	{
		@Override
		public void onScrollStateChanged(int scrollState)
		{
			
		}
		
		@Override
		public void throwOutFirstVisibleItem(int firstVisibleItem)
		{
			// List positions run one ahead of yearList indexes, and gotoYear adds the same one. So
			// position 0 is skipped and 1 is subtracted before reporting.
			if (firstVisibleItem == 0)
				return;
			currentItemIndex = firstVisibleItem;
			if (myTimeOnScrollListener != null)
				myTimeOnScrollListener.onScroll(firstVisibleItem - 1);
		}
		
	};
	
	/**
	 * Delivers onFinish through this Handler's looper, which belongs to the thread that built the
	 * view.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (myOnRefreshYearList == null)
				return;
			// Converts the saved list position back to a year index, clamped at 0 for the first
			// load.
			myOnRefreshYearList.onFinish(yearList, Math.max(currentItemIndex - 1, 0));
		};
	};
	
	public void setTimeOnScrollListener(TimeOnScrollListener timeOnScrollListener)
	{
		myTimeOnScrollListener = timeOnScrollListener;
	}
	@Override
	public void setCustomListViewAdapter()
	{
		listViewAdapter = new ListViewAdapter();
		listViewAdapter.statuseslist = new ArrayList<Statuses>();
		contentListView.setAdapter(listViewAdapter);
	}

	@Override
	protected List<Statuses> editStatusesList(List<Statuses> statuslist)
	{
		// A null result is treated as empty, which still yields the full placeholder timeline.
		if (statuslist == null )
			statuslist = new ArrayList<Statuses>();
		return handleTimeStatuse(statuslist);
	}

	@Override
	protected List<Statuses> getDefaultStatusesList()
	{
		return handleTimeStatuse(new ArrayList<Statuses>());
	}
	
	private List<Statuses> handleTimeStatuse(List<Statuses> datelist)
	{
		// Rebuilds yearList first. getYearStatusList then removes entries from the head of
		// datelist year by year, so the input must be ordered like yearList.
		List<Statuses>  totallist = new ArrayList<Statuses>();
		yearList = getYearList(datelist);		
		// Placeholder ids restart at -1 on every rebuild.
		fakeSid = -1;
		List<Statuses> perlist = null;
		for (Integer year : yearList) {
			perlist = getYearStatusList(datelist, year);
			totallist.addAll(perlist);
		}
		return totallist;
	}
	
	public void setOnRefreshYearListListener(OnRefreshYearListListener onRefreshYearList)
	{
		myOnRefreshYearList = onRefreshYearList;
	}
	
	private void notifyRefreshYearList()
	{
		if (myOnRefreshYearList == null)
			return;
		myHandler.obtainMessage().sendToTarget();
	}
	
	// Takes this year's entries off the head of datelist and fills the year's slots, padding with placeholders
	private List<Statuses> getYearStatusList(List<Statuses> datelist,int year)
	{
		List<Statuses> perYearList = new ArrayList<Statuses>(DOT_COUNT_IN_YEAR);
		List<Statuses> noUseDateList = new ArrayList<Statuses>();
		List<Integer> indexList = new ArrayList<Integer>();
		// Pre-fills all five slots with null so that set(index, …) works and empty slots can be
		// detected.
		for (int i = 0; i < DOT_COUNT_IN_YEAR; i++) {
			perYearList.add(i, null);
		}
		
		int statuseslist_size = datelist.size();
		Date date = null;
		int year2 = 0;
		int month = 0;
		Statuses status;
		int index = 0;
		// Always reads the head of the list, because each matching entry is removed. The loop
		// stops at the first entry of another year.
		for (int i = 0; i < statuseslist_size; i++)
		{
			date = datelist.get(0).eventdate;
			year2 = getYear(date);
			if (year2 != year)
				break;
			status = datelist.remove(0);
			month = getMonth(date);
			// Example: March gives slot 5 − 3 = 2. A second entry for the same month, or any month
			// after 5, goes to noUseDateList instead.
			index = DOT_COUNT_IN_YEAR - month;
			if (month > DOT_COUNT_IN_YEAR || perYearList.get(index) != null) {
				noUseDateList.add(status);
				continue;
			}
			
			perYearList.set(index, status);
			indexList.add(index);
		}
		
		// Five placed entries means every slot holds a real entry, so no filling is needed.
		if (indexList.size() == DOT_COUNT_IN_YEAR) {
			return perYearList;
		}
		Statuses dateNow = null;
		// Empty slots take leftover entries of the same year first, in order, and only then a
		// placeholder dated to the slot's month (slot j is month 5 − j). Leftovers beyond the
		// empty slots are not returned.
		for (int j = 0; j < DOT_COUNT_IN_YEAR; j++) {
			dateNow = perYearList.get(j);
			if (dateNow != null)
				continue;
			if (noUseDateList.size() > 0) {
				perYearList.set(j, noUseDateList.remove(0));
				continue;
			}
			perYearList.set(j, getFakeStatuses(year, DOT_COUNT_IN_YEAR - j));
		}
		return perYearList;
	}
	
	
	
	// Placeholder entry with a negative sid for an empty slot
	private Statuses getFakeStatuses(int year,int month)
	{
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so month 1 maps to 0. The day is fixed at the 1st.
		calendar.set(year, month - 1, 1);
		Statuses fakeStatus = new Statuses();
		fakeStatus.sid = getFakeSid();
		fakeStatus.eventdate = calendar.getTime();
		fakeStatus.content = "";
		return fakeStatus;
	}
	
	private static int fakeSid = -1;
	
	public static int getFakeSid()
	{
		// Post-decrement hands out -1, -2 and so on, giving each placeholder a distinct negative
		// sid until handleTimeStatuse resets the counter.
		return fakeSid --;
	}
	
	public void gotoCurentYear()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int year = calendar.get(Calendar.YEAR);
		gotoYear(year);
	}
	
	public void gotoYear(int year)
	{
		// Years not in the list are ignored. The +1 matches the one-position offset between list
		// rows and yearList.
		int position = yearList.indexOf(year);
		if (position == -1)
			return;
		position += 1;
		contentListView.setSelection(position);
	}
	
	private ArrayList<Integer> getYearList(List<Statuses> statuseslist)
	{
		// If the current year is Y, the base list runs from Y+70 down to Y−70, which is 141 years,
		// newest first.
		ArrayList<Integer> yearlist = new ArrayList<Integer>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int currentYear = calendar.get(Calendar.YEAR);
		int feature = currentYear + mFutureYearCount;
		int pre = currentYear - mPreYearCount;
		for (int i = feature; i >= pre; i--) {
			yearlist.add(i);
		}
		
		// With no entries, only the fixed range is used.
		if (statuseslist.size() == 0)
			return yearlist;
		
		List<Integer> tempList = new ArrayList<Integer>();
		Date date  = null;
		int year2 = 0;
		int statuseslist_size = statuseslist.size();
		// Scans from the newest end for years beyond the range and stops at the first year inside
		// it. The years found are prepended in the order met. This loop does not visit the last
		// entry.
		for (int i = 0; i < statuseslist_size - 1; i++)
		{
			date = statuseslist.get(i).eventdate;
			if (date == null)
				continue;
			year2 = getYear(date);
			if (year2 <= feature)
				break;
			if (tempList.contains(year2))
				continue;
			if (yearlist.contains(year2))
				continue;
			tempList.add(year2);
		}
		yearlist.addAll(0,tempList);
		tempList.clear();
		// Scans from the oldest end for years before the range. Inserting at the front of tempList
		// keeps the appended years descending: meeting Y−72 and then Y−71 yields [Y−71, Y−72].
		for (int i = statuseslist.size() - 1; i >=0; i--)
		{
			date = statuseslist.get(i).eventdate;
			year2 = getYear(date);
			if (year2 >= pre)
				break;
			if (tempList.contains(year2))
				continue;
			if (yearlist.contains(year2))
				continue;
			tempList.add(0,year2);
		}
		yearlist.addAll(tempList);
		return yearlist;
	}
	
	private int getYear(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}
	
	private int getMonth(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.MONTH is zero-based, so 1 is added to get 1–12.
		return calendar.get(Calendar.MONTH) + 1;
	}

	@Override
	protected boolean getIsMakeDefaultData() {
		// Always true. Here getDefaultStatusesList returns the placeholder-only timeline.
		return true;
	}

	class OnTimeRefreshCompleteListener implements onRefreshCompleteListener{

		@Override
		public void onStartRefresh()
		{
			
		}

		@Override
		public void onRefreshComplete()
		{
			// On the first load nothing has been scrolled yet, so the view jumps to the current
			// year. Later refreshes restore the last tracked row.
			if (currentItemIndex == 0)
				gotoCurentYear();
			else
			{
				contentListView.setSelection(currentItemIndex);
			}
			notifyRefreshYearList();
		}

		@Override
		public void onNoNet()
		{
			
		}
		
	}
	
	public interface OnRefreshYearListListener
	{
		void onFinish(ArrayList<Integer> yearlist_temp,int currentindex);
	}
	
	public interface OnStartActivityListener
	{
		void startActivity(List<Statuses> statuslist,int page);
	}

	public interface TimeOnScrollListener
	{
		void onScroll(int yearIndex);
	}

	private int currentItemIndex = 0;
	
	public class ListViewAdapter extends StatusListLinerlayout.ListViewAdapter{
		
		class Holder
		{
			TextView yearTV;
			TextView yearTipTV;
			TextView eventTV;
			View dot;
			View doticon;
			View topLine;
			View bottomLine;
			LinearLayout yearLayout;
			LinearLayout dotLayout;
		}
		
		
		public ListViewAdapter() {

		}

		@Override
		public int getCount() {
			if (yearList == null)
				return 0;
			// Gives no rows until statuseslist has data, even though yearList holds at least 141
			// years after any rebuild.
			if (statuseslist == null || statuseslist.size() == 0)
				return 0;
			return yearList.size();
		}

		@Override
		public Object getItem(int index) {
			return yearList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and sized to the screen width and the timeline's
			// own height.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_time,
					null);
			TimeLineView timeLineView = (TimeLineView) convertView.findViewById(R.id.timeView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.getScreemWidth(), timeLineView.getTimeViewHeight());
			List<Statuses> timeList = getYearTimeList(statuseslist, index);
			timeLineView.show(yearList.get(index),timeList);
			timeLineView.setLayoutParams(params);
			timeLineView.setGetTimeDataListener(new GetTimelineData());
			return convertView;
		}
		
		class GetTimelineData implements TimeLineView.OnGetTimeDataListener
		{

			@Override
			public void onTimeData(List<Statuses> statuslist, int page)
			{
				if (mStartActivityListener == null)
					return;
				mStartActivityListener.startActivity(statuslist,page);
			}
			
		}
		
		private List<Statuses> getYearTimeList(List<Statuses> statuslist,int index)
		{
			List<Statuses> timeList = new ArrayList<Statuses>();
			// Row n covers items 5n to 5n+4, which relies on each year contributing exactly five
			// items.
			index = index * DOT_COUNT_IN_YEAR;
			for (int i = index; i < index + DOT_COUNT_IN_YEAR; i++) {
				timeList.add(statuslist.get(i));
			}
			return timeList;
		}
		
		@Override
		protected int getItemSrouceId(int index)
		{
			return R.layout.item_time_memory;
		}
	}

	class EventOnClickListener implements View.OnClickListener
	{
		int position = 0;
		public EventOnClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			Statuses item = listViewAdapter.statuseslist.get(position);	
			// A negative sid marks a placeholder, so the tap starts a new entry on its date
			// instead of opening a detail.
			if(item.sid<0){
				addTimeMemory(item.eventdate);
			}else{
				showWeiboDetail(position);
			}
		}
	}

	@Override
	protected void delBBs(){
		// Each deleted sid is replaced by a placeholder of the same year and month. This keeps
		// five items per year, so row slicing stays aligned.
		for (int i = 0; i < delList.size(); i++) {
			for (int m = 0; m < listViewAdapter.statuseslist.size(); m++) {
				if(delList.get(i) == listViewAdapter.statuseslist.get(m).sid){
					Date date = listViewAdapter.statuseslist.get(m).eventdate;
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					int year = calendar.get(Calendar.YEAR);
					// The month is zero-based here, hence month+1 for getFakeStatuses, which
					// subtracts one again.
					int month = calendar.get(Calendar.MONTH);
					listViewAdapter.statuseslist.set(m, getFakeStatuses(year, month+1));
					break;
				}
			}
		}
	}
	
	private void addTimeMemory(Date date){
		
		// Passes the date, category 11 and the member's mid and tid as a JSON-like string.
		// getContext() must be an Activity for the result-returning start.
		String json = "{goActivity:'PostActivity', date:'"+DateUtil.toShortDateString(date)+"', category:'11',mid:'"+getUsersInfoUtil().getMember().mid+"',tid:'"+getUsersInfoUtil().getMember().tid+"'}";
		Intent intent = new Intent(getContext(),
				PostActivity.class);
		intent.putExtra("parm", json);
		((Activity) getContext()).startActivityForResult(intent, Constants.REQUESTCODE_FOR_POST_ACTIVY);
	}
	
	public void setOnStartActivityListener(OnStartActivityListener statActivityListener)
	{
		mStartActivityListener = statActivityListener;
	}
}
