/*
 * Shows a team's overtime meal orders one day per page, in a ViewPager of 5000 pages whose middle
 * page is the date the activity was created, so each step left or right moves one day. Only three
 * OverTimeView instances exist, and pages reuse them by position modulo 3. Each time a page is
 * instantiated, its view reloads that day's orders from the server, filters them by the chosen
 * meal type and writes the totals into the shared header. A segment control, added only for the
 * admin department, changes the filter on all three views at once. Booking or editing a meal opens
 * BookOverTimeMealActivity, and a successful result reloads all three views.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.rwx.OverTimeMeal;
import com.elranex.minioa.entity.rwx.OverTimeMealData;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.widget.Pop.CalendarDialog;
import com.elranex.minioa.widget.SegmentControlView;
import com.elranex.minioa.widget.calendarnew.CalendarLayoutNew;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OverTimeActivity  extends BaseActivity2{
	/**
	 * Meal type filter values, compared with OverTimeMeal.type; TYPE_ALL (-1) turns filtering off.
	 */
	private int TYPE_ALL=-1;
	private int TYPE_NOON=1;
	private int TYPE_NIGHT=0;
	private SegmentControlView mSegmentView;
	private ViewPager mViewPager;
	private List<OverTimeView> mViewList;
	private TextView mDateTV;
	/**
	 * Page count of the pager; starting at MAX_COUNT/2 leaves 2500 days of paging in each
	 * direction.
	 */
	private int MAX_COUNT=5000;
	/**
	 * Date of the middle page (index 2500); every page index is turned into a date as a day offset
	 * from it.
	 */
	private Date mMiddleDate=new Date();
	private TextView mNumberMealTitle;
	private TextView mNumberTitle;
	private View addBtn;
	/**
	 * Read from the "canadd" intent extra, false when absent; decides whether the title bar button
	 * books a meal or only shows a no-permission toast.
	 */
	private boolean mCanAddMeal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_over_time);
		iniView();
	}
	private void iniView(){
		setTitleText("加班订餐");
		iniSegmentControlView();
		
		mCanAddMeal=getIntent().getBooleanExtra("canadd", false);
		addBtn=getTitleBar().getRightBtn();
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCanAddMeal){
					addOverTimeMeal();
				}else{
					UIHelper.ToastMessage(OverTimeActivity.this, "您没有订餐权限", 4000);
				}
			}
		});
		mViewPager=(ViewPager)findView(R.id.viewpager);
		mDateTV=(TextView)findView(R.id.date);
		mDateTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDatePop();
			}
		});
		mNumberTitle=(TextView)findView(R.id.numbertitle);
		mNumberMealTitle=(TextView)findView(R.id.mealtitle);
		// Consecutive pager positions map to distinct views through getIndex, so the current page
		// and its two neighbours each get their own view.
		mViewList=new ArrayList<OverTimeView>();
		mViewList.add(new OverTimeView(this));
		mViewList.add(new OverTimeView(this));
		mViewList.add(new OverTimeView(this));
		mViewPager.addOnPageChangeListener(mOnPageChangeListener);
		mViewPagerAdapter=new ViewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);
		// Jumps to the middle without animation; 2500 % 3 is 1, so the second view holds the
		// starting day.
		int mid=MAX_COUNT/2;
		mViewPager.setCurrentItem(mid,false);
	}
	private boolean isAdmin(){
		// did is parsed with Integer.valueOf and compared with the admin department id; the
		// comparison unboxes the Integer.
		return Constants.RWX_ADMIN_DID==Integer.valueOf(getUsersInfoUtil().getMember().did);
	}
	private void iniSegmentControlView(){
		// Non-admin users get no segment control, so every view keeps TYPE_ALL.
		if(!isAdmin()) return;
		LinearLayout viewLayout=(LinearLayout)findView(R.id.dateheaderlayout);
		mSegmentView=new SegmentControlView(this);
		String[] text = { "全部", "午餐", "晚餐"};
		mSegmentView.setFrameCornerRadius(5);
		mSegmentView.setFrameColor(Color.parseColor("#55b342"));
		mSegmentView.setTextSize(DensityUtil.dip2px(this, 16f));
		mSegmentView.setTextColor(Color.parseColor("#55b342"),Color.WHITE);
		mSegmentView.setBackgroundColor(Color.TRANSPARENT,Color.parseColor("#55b342"));
		mSegmentView.setTexts(text);
		mSegmentView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
			@Override
			public void onSegmentChanged(int index) {
				// Segment 0 maps to TYPE_ALL, 1 to TYPE_NOON (1) and 2 to TYPE_NIGHT (0); index
				// and type value differ, hence the explicit mapping.
				int type=TYPE_ALL;
				if(0==index){
					type=TYPE_ALL;
				}else if(1==index){
					type=TYPE_NOON;
				}else if(2==index){
					type=TYPE_NIGHT;
				}
				// Re-filters the already loaded data in all three views without a new request;
				// each view's search also rewrites the header totals.
				for (OverTimeView overTimeView : mViewList) {
					overTimeView.setType(type);
				}
			}
		});
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 180f), ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity=Gravity.CENTER;
		// Inserted as child 1 of the date header, 180dp wide and centred.
		viewLayout.addView(mSegmentView,1,layoutParams);
	}
	private void addOverTimeMeal(){
		// Books for the current page's date; when getGapCount from now to that date is negative,
		// the current date is used instead.
		Date date=getDateByIndex(mViewPager.getCurrentItem());
		if (DateUtil.getGapCount(new Date(),date)<0) {
			date=new Date();
		}
		Intent intent=new Intent(this,BookOverTimeMealActivity.class);
		intent.putExtra("date", date);
		startActivityForResult(intent, Constants.REQUEST_CODE_BOOKMEAL);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers a reload; a cancelled booking leaves the loaded lists untouched.
		if(resultCode!=RESULT_OK) return;
		if(requestCode==Constants.REQUEST_CODE_BOOKMEAL){
			// Current, next and previous positions fall on three different views modulo 3, so
			// every view reloads its own date, keeping its rows while the request runs.
			int curpos=mViewPager.getCurrentItem();
			mViewList.get(getIndex(curpos)).refresh();
			mViewList.get(getIndex(curpos+1)).refresh();
			mViewList.get(getIndex(curpos-1)).refresh();
		}
	}
	/**
	 * 设置合计
	 */
	private void setTotal(){
		// Reads the totals of the view on the current page, whichever view called this; a zero
		// total shows the bare title, while 3 meals gives "订餐数量(3)".
		int sumNumberCount=mViewList.get(getIndex(mViewPager.getCurrentItem())).getSumNumberCount();
		int sumMealCount=mViewList.get(getIndex(mViewPager.getCurrentItem())).getSumMealCount();
		mNumberTitle.setText("自理份数"+(sumNumberCount==0?"":"("+sumNumberCount+")"));
		mNumberMealTitle.setText("订餐数量"+(sumMealCount==0?"":"("+sumMealCount+")"));
	}
	private void showDatePop(){
		final CalendarDialog dialog=new CalendarDialog(this);
		dialog.setOnDateChengedListener(new CalendarLayoutNew.CalendarlayoutClickListener() {
			
			@Override
			public void onClickEvent(String text) {
				dialog.hide();
				// The picked text is parsed with the "yyyy年MM月dd日" pattern, and the pager then
				// jumps straight to that day's page.
				Date date=DateUtil.parse("yyyy年MM月dd日", text);
				int mPos=getIndexByDate(date);
				mViewPager.setCurrentItem(mPos,false);
				setDateTitle(date);
			}
		});
		dialog.show();
	}
	private int getIndexByDate(Date date){
		// Adds the day gap between mMiddleDate and the given date to the middle index.
		int gapcount=DateUtil.getGapCount(mMiddleDate, date);
		return MAX_COUNT/2+gapcount;
	}
	private Date getDateByIndex(int position){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(mMiddleDate);
		// Offsets mMiddleDate by the distance from the middle page: position 2503 gives three days
		// after it, 2497 three days before.
		calendar.add(Calendar.DATE, position-MAX_COUNT/2);
		return calendar.getTime();
	}
	private void setDateTitle(Date date){
		String str=DateUtil.formatDate2Chinese(date,false)+" "+DateUtil.getWeekDay(date);
		mDateTV.setText(str);
	}
	private ViewPagerAdapter mViewPagerAdapter;
	private ViewPager.OnPageChangeListener mOnPageChangeListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Updates the date label and header totals; the totals are whatever the view has
			// loaded so far and are rewritten when its request finishes.
			Date date=getDateByIndex(position);
			setDateTitle(date);
			setTotal();
			// The add button is hidden when getGapCount from the page's date to now is positive,
			// and shown otherwise.
			int gap=DateUtil.getGapCount(date, new Date());
			addBtn.setVisibility(gap>0?View.GONE:View.VISIBLE);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	private int getIndex(int pos){
		// Maps a pager position onto one of the three reused views; for example 2501 % 3 = 2.
		return pos%mViewList.size();
	}
	private OverTimeView getOverTimeViewView(int pos){
		return mViewList.get(getIndex(pos));
	}
	class ViewPagerAdapter extends  PagerAdapter{

		@Override
		public int getCount() {
			return MAX_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A reused view may still be attached from an earlier position, so it is detached
			// first, because addView rejects a child that already has a parent; loading with clear
			// drops the previous day's rows before the request.
			OverTimeView layout=getOverTimeViewView(position);
			if(layout.getParent()!=null){
				container.removeView(layout);
			}
			String dateStr=DateUtil.toShortDateString(getDateByIndex(position));
			Log.i("OverTimeD", dateStr+"  pos:"+position);
			layout.loadData(position,true);
			container.addView(layout);
			return layout;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
		}
	}
	/**
	 * One day's page: holds the full server list for its date, the filtered list shown in the
	 * ListView, and the filtered totals that setTotal reads.
	 */
	protected class OverTimeView  extends LinearLayout{
		/**
		 * Unfiltered orders of the loaded date; replaced by the server list on success and emptied
		 * by a clearing load.
		 */
		private List<OverTimeMeal> mAllOverTimeData;
		/**
		 * Filtered subset backing MyAdapter, rebuilt by search.
		 */
		private List<OverTimeMeal> mOverTimeData;
		private MyAdapter mMyAdapter;
		private View mLoading;
		/**
		 * Pager position of the last load, reused by refresh.
		 */
		private int mPos=0;
		private ListView mListView;
		private TextView mTip;
		private int mSumNumberCount=0;
		private int mSumMealCount=0;
		private TextView mSumNumber;
		private TextView mSumMealNumber;
		private int mType=TYPE_ALL;
		public OverTimeView(Context context) {
			super(context);
			mAllOverTimeData=new ArrayList<OverTimeMeal>();
			mOverTimeData=new ArrayList<OverTimeMeal>();
			iniView();
		}
		public OverTimeView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mAllOverTimeData=new ArrayList<OverTimeMeal>();
			mOverTimeData=new ArrayList<OverTimeMeal>();
			iniView();
		}

		public OverTimeView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			mAllOverTimeData=new ArrayList<OverTimeMeal>();
			mOverTimeData=new ArrayList<OverTimeMeal>();
			iniView();
		}
		public void setType(int type){
			mType=type;
			search();
		}
		/**
		 * Rebuilds the filtered list and totals from mAllOverTimeData: TYPE_ALL keeps every meal,
		 * any other type keeps only meals of that type. Under TYPE_NOON, with one meal of type 1
		 * (mealnumber 2) and one of type 0 (mealnumber 1), only the first is kept and the meal
		 * total is 2.
		 */
		private void search(){
			List<OverTimeMeal> searchdatalist=new ArrayList<OverTimeMeal>();
			int sumnumbercount=0;
			int summealcount=0;
			for (OverTimeMeal meal : mAllOverTimeData) {
				if(mType!=TYPE_ALL&&meal.type==mType){
					searchdatalist.add(meal);
					sumnumbercount+=meal.number;
					summealcount+=meal.mealnumber;
				}else{
					if(mType!=TYPE_ALL) continue;
					searchdatalist.add(meal);
					sumnumbercount+=meal.number;
					summealcount+=meal.mealnumber;
				}
			}
			mOverTimeData=searchdatalist;
			mMyAdapter.notifyDataSetChanged();
			mSumNumberCount=sumnumbercount;
			mSumMealCount=summealcount;
			// Runs after the totals are stored, since setTotal reads them back from the current
			// page's view.
			setTotal();
			String tipstr="没有人加班订餐";
			if(mType==TYPE_NOON){
				tipstr="没有人预订午餐";
			}else if(mType==TYPE_NIGHT){
				tipstr="没有人预订晚餐";
			}
			mTip.setText(tipstr);
			// Shows the empty-list tip, worded for the current filter, only when no meal passed
			// the filter.
			mTip.setVisibility(mMyAdapter.getCount()==0?View.VISIBLE:View.GONE);
		}
		private void iniView(){
			setOrientation(LinearLayout.VERTICAL);
			View.inflate(getContext(), R.layout.view_overtimeview, this);
			mLoading=findView(this, R.id.loading);
			mListView=(ListView)findView(this, R.id.listview);
			mTip=(TextView)findView(this, R.id.tip);
			mSumNumber=(TextView)findView(this, R.id.sumnumber);
			mSumMealNumber=(TextView)findView(this, R.id.summealnumber);
			mMyAdapter=new MyAdapter();
			mListView.setAdapter(mMyAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos,
						long id) {
					editMeal(pos);
				}
			});
		}
		private void editMeal(int pos){
			Intent intent=new Intent(getContext(),BookOverTimeMealActivity.class);
			// Passes the filtered row at the clicked position, so the index refers to
			// mOverTimeData, not the unfiltered list.
			intent.putExtra("meal", mMyAdapter.getItem(pos));
			// Started from the activity so that its onActivityResult reloads the views after a
			// save.
			OverTimeActivity.this.startActivityForResult(intent, Constants.REQUEST_CODE_BOOKMEAL);
		}
		/**
		 * Reloads the same date without clearing, so the old rows stay visible until the response
		 * arrives.
		 */
		public void refresh(){
			loadData(mPos, false);
		}
		public void clear(){
			mSumNumberCount=mSumMealCount=0;
			mOverTimeData.clear();
			mMyAdapter.notifyDataSetChanged();
			mTip.setVisibility(View.GONE);
		}
		public int getSumMealCount(){
			return mSumMealCount;
		}
		public int getSumNumberCount(){
			return mSumNumberCount;
		}
		/**
		 * Loads orders for pos's date from "preordain/getallovertime", with that date as both
		 * start and end plus the user's team id; with clear set, old data and totals are dropped
		 * first so a reused view does not show another day's rows.
		 */
		public void loadData(int pos,boolean clear){
			mPos=pos;
			final String dateStr=DateUtil.toShortDateString(getDateByIndex(pos));
			if(clear){
				mAllOverTimeData=new ArrayList<OverTimeMeal>();
				mSumNumberCount=mSumMealCount=0;
				mOverTimeData.clear();
				mMyAdapter.notifyDataSetChanged();
			}
			new OAHttpTask(){
				OverTimeMealData data;
				@Override
				protected void onPreExecute() {
					mLoading.setVisibility(View.VISIBLE);
					mTip.setVisibility(View.GONE);
				}
				@Override
				public OAHttpTaskParam run() {
					Log.i("OverTimeD", dateStr+" load_pos:"+mPos);
					RequestParams params=new RequestParams();
					params.add("sdate", dateStr);
					params.add("edate", dateStr);
					params.add("teamid", getUsersInfoUtil().getTeam().tid);
					data=MiniOAAPI.startRequest("preordain/getallovertime", params, OverTimeMealData.class);
					// A null response or list is reported as a network error; a response whose
					// isSuc is false reports its own error text.
					if(data==null||data.list==null) return OAHttpTaskParam.CreateErrorParam("网络错误");
					if(!data.isSuc()) return OAHttpTaskParam.CreateErrorParam(data.error);
					return new OAHttpTaskParam();
				}
				@Override
				protected void onPostExecute(Object result) {
					mLoading.setVisibility(View.GONE);
					OAHttpTaskParam param=(OAHttpTaskParam)result;
					// On error the previous mAllOverTimeData is kept (empty after a clearing
					// load); search runs in both cases so the list, totals and tip are redrawn.
					if(param.code==OnOAHttpTaskListener.STATE_ERROR){
						UIHelper.ToastMessage(getContext(), param.error);
					}else{
						mAllOverTimeData=data.list;
					}
					search();
				}
				
			}.exec();
		}
		
		private class MyAdapter  extends BaseAdapter{

			@Override
			public int getCount() {
				return mOverTimeData==null?0:mOverTimeData.size();
			}

			@Override
			public OverTimeMeal getItem(int position) {
				return mOverTimeData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder=null;
				// Rows are inflated once and their Holder is kept as the view's tag, so recycled
				// rows reuse the looked-up TextViews.
				if(convertView==null){
					convertView=View.inflate(getContext(), R.layout.item_overtimemeal, null);
					holder=new Holder(convertView);
				}else{
					holder=(Holder)convertView.getTag();
				}
				OverTimeMeal meal=getItem(position);
				holder.name.setText(meal.name);
				// Zero counts show as blank cells rather than "0".
				String number=meal.number==0?"":String.valueOf(meal.number);
				holder.number.setText(number);
				String mealnumber=meal.mealnumber==0?"":String.valueOf(meal.mealnumber);
				holder.mealnumber.setText(mealnumber);
				return convertView;
			}
			
		}
		
		private class Holder{
			public Holder(View view){
				name=(TextView)findView(view, R.id.name);
				number=(TextView)findView(view, R.id.number);
				mealnumber=(TextView)findView(view, R.id.mealnumber);
				// Read back by getView when the row is recycled.
				view.setTag(this);
			}
			public TextView name;
			public TextView number;
			public TextView mealnumber;
		}
	}
	
	
}
