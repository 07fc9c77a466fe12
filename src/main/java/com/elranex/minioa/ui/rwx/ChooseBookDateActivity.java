/*
 * Lets the user choose how a booking repeats, either as a count of weeks or as a set of
 * hand-picked dates, and returns that choice to the caller. The caller passes type, dur, fix and
 * dates extras; the radio group switches between a nine-item week grid (type 0) and a paged month
 * calendar (type 1). The calendar pages reuse three CalView grids, and all of them read and toggle
 * the same mChooseDates list, so picks survive paging. The confirm button returns type, the
 * checked week count and the date list with RESULT_OK.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChooseBookDateActivity extends BaseActivity2 {
	private RadioGroup mTimeGroup;
	private CustomGridViewExpandAll mDurPager;
	/**
	 * 0 means the week-count grid is active and 1 the custom calendar; it is changed by the radio
	 * group and returned on confirm.
	 */
	private int mDurType = 0;
	private MyDurAdapter mMyDurAdapter;
	private ViewPager mCustomPager;
	private ViewPagerAdapter mViewPagerAdapter;
	private List<CalView> mCalViewList;
	private View mCustomLayout;
	private int mDurWeek = 1;
	/**
	 * Short date strings as produced by DateUtil.toShortDateString, shared by every calendar page
	 * and by the summary text.
	 */
	private ArrayList<String> mChooseDates;
	private TextView mChooseDateTV;
	private TextView mMonthTV;
	/**
	 * A date that is always drawn as selected and that clicks can neither add nor remove.
	 */
	private String mFixDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_book_date);
		iniView();
	}
	
	private void assignViews(){
		mTimeGroup = (RadioGroup) findViewById(R.id.timegroup);
		mDurPager = (CustomGridViewExpandAll) findViewById(R.id.durpager);
		mCustomPager = (ViewPager) findViewById(R.id.custompager);
		mCustomLayout = findView(R.id.customlayout);
		mMonthTV = (TextView) findView(R.id.month);
		mChooseDateTV = (TextView) findView(R.id.cdates); 
	}
	
	private void iniView(){
		assignViews();
		setTitleText("\u9884\u5b9a\u591a\u6b21");
		mDurType = getIntent().getIntExtra("type", 0);
		mDurWeek = getIntent().getIntExtra("dur", 1);
		mFixDate = getIntent().getStringExtra("fix");
		mChooseDates = getIntent().getStringArrayListExtra("dates");
		mChooseDateTV.setText(StringUtils.join(",", mChooseDates));
		setRightText2ViewVisiable(View.VISIBLE);
		setRightText2("\u786e\u5b9a");
		setOnClickRightText2Listener(new BaseActivity2.OnClickRightText2Listener() {
			
			@Override
			public void onClickRightText2() {
				Intent data = new Intent();
				data.putExtra("type", mDurType);
				// The week count is read from the adapter rather than mDurWeek, so it reflects the
				// latest click in the grid.
				data.putExtra("dur", mMyDurAdapter.getCheckDur());
				data.putStringArrayListExtra("dates", mChooseDates);
				setResult(RESULT_OK,data);
				finish();
		}
	});
		mTimeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.dur){
					mCustomLayout.setVisibility(View.GONE);
					mDurPager.setVisibility(View.VISIBLE);
					mDurType = 0;
				}
				if(checkedId == R.id.custom){
					mDurPager.setVisibility(View.GONE);
					mCustomLayout.setVisibility(View.VISIBLE);
					mDurType = 1;
				}
			}
		});
		// Checking after the listener is attached makes the listener run once and show the
		// matching panel; any type other than 0 opens the custom panel.
		mTimeGroup.check(mDurType==0?R.id.dur:R.id.custom);
		mDurPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int dur = mMyDurAdapter.getItem(position);
				mMyDurAdapter.setCheckDur(dur);
				mMyDurAdapter.notifyDataSetChanged();
			}
		});
		
		mMyDurAdapter = new MyDurAdapter();
		mMyDurAdapter.setCheckDur(mDurWeek);
		mDurPager.setAdapter(mMyDurAdapter);
		
		mCalViewList = new ArrayList<CalView>();
		mCalViewList.add(new CalView(this));
		mCalViewList.add(new CalView(this));
		mCalViewList.add(new CalView(this));
		
		mViewPagerAdapter = new ViewPagerAdapter();
		mCustomPager.setAdapter(mViewPagerAdapter);
	}
	/**
	 * Maps a pager position to one of the three reusable views, for example position 4 to view 1;
	 * the neighbouring positions p-1, p and p+1 always map to three different views.
	 */
	private int getIndex(int position){
		return position%mCalViewList.size();
	}
	
	/**
	 * Page position counts months ahead of now, so page 0 is the current month and no earlier
	 * month can be reached; the day and time of day stay today's until setCalendar resets the day.
	 */
	private Calendar getCal(int position){
		Calendar c = Calendar.getInstance();
		Date d = new Date();
		c.setTime(d);
		c.add(Calendar.MONTH, position);
		return c;
	}
	private class ViewPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int index = getIndex(position);
			CalView view = mCalViewList.get(index);
			if(view.getParent()!=null){
				container.removeView(view);
			}
			view.setCalendar(getCal(position));
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			// A fixed page count: combined with getCal, the pager spans the current month and the
			// 499 months after it.
			return 500;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// Runs after every pager update, so the month heading follows the current page.
			Calendar cal = getCal(mCustomPager.getCurrentItem());
			mMonthTV.setText(DateUtil.formatDate("yyyy\u5e74MM\u6708", cal.getTime()));
		}
		
	}
	private class CalView extends CustomGridViewExpandAll{

		private CalAdapter mCalAdapter;
		private Calendar mCalendar;
		private int mStartPos = 0;
		private int mEndPos = 0;
		
		public CalView(Context context) {
			super(context);
			iniView();
		}
		public void setCalendar(Calendar c){
			// Works on a clone set to day 1, so the caller's Calendar is left alone and the start
			// and end positions describe the whole month.
			mCalendar = (Calendar) c.clone();
			mCalendar.set(Calendar.DATE, 1);
			// grid cell of the first day of the month, weeks starting on Monday
			// (Monday 0 .. Sunday 6, so a Sunday takes the last cell of the first row)
			mStartPos = (mCalendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			// Last occupied cell; for example, a 31-day month that starts on a Sunday ends at 6 +
			// 31 - 1 = 36, which still fits in the 42-cell grid.
			mEndPos = mStartPos + DateUtil.getDaysByCal(mCalendar)-1;
			mCalAdapter.notifyDataSetChanged();
		}
		private void iniView(){
			// Seven columns over CalAdapter's 42 cells give six rows, enough for any month layout.
			setNumColumns(7);
			mCalAdapter = new CalAdapter();
			setAdapter(mCalAdapter);
			setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					Date date = mCalAdapter.getItem(arg2);
					if(date == null)
						return;
					// Days before today (a negative gap) cannot be picked, and the fixed date is
					// skipped as well.
					long gap = DateUtil.getGapCount(new Date(), date);
					if(gap < 0 )
						return;
					String sd = DateUtil.toShortDateString(date);
					if(sd.equals(mFixDate)){
						return;
					}
					// Toggles the date: clicking a chosen date removes it, otherwise it is added.
					if(mChooseDates.contains(sd)){
						mChooseDates.remove(sd);
					}
					else{
						mChooseDates.add(sd);
					}
					mCalAdapter.notifyDataSetChanged();
					mChooseDateTV.setText(StringUtils.join(",", mChooseDates));
				}
			});
		}
		
		class CalAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return 42;
			}

			@Override
			public Date getItem(int arg0) {
				if(arg0 <mStartPos || arg0>mEndPos)
					return null;
				
				// mCalendar is shared and changed on every call, so it is reset to day 1 before
				// the offset is added; for example, mStartPos 3 and cell 10 give day 8. The
				// returned Date keeps the time of day taken from now in getCal.
				mCalendar.set(Calendar.DATE, 1);
				mCalendar.add(Calendar.DATE, arg0 - mStartPos);
				return mCalendar.getTime();
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) {
				DateHolder dateHolder = null;
				if (arg1 == null) {
					arg1 = View.inflate(ChooseBookDateActivity.this, R.layout.item_choosedate, null);
					dateHolder = new DateHolder(arg1);
				} else {
					dateHolder = (DateHolder) arg1.getTag();
				}
				Date date = this.getItem(arg0);
				if(date == null){
					dateHolder.date.setText("");
					dateHolder.date.setBackgroundColor(Color.TRANSPARENT);
				}else{
					String d =  DateUtil.formatDate("d", date);
					dateHolder.date.setText(d);
					String td = DateUtil.toShortDateString(date);
					int color = Color.parseColor("#333333");
					int bg = R.drawable.circle_5;
					// Picked dates and the fixed date get the red circle with white text; a past
					// date then turns the text gray while keeping its background.
					if(mChooseDates.contains(td) || td.equals(mFixDate)) {
						bg = R.drawable.circle_red;
						color=Color.WHITE;
					}
					long gap = DateUtil.getGapCount(new Date(), date);
					if(gap < 0 ){
						color = Color.GRAY;
					}
					dateHolder.date.setBackgroundResource(bg);
					dateHolder.date.setTextColor(color);
					
				}
				return arg1;
			}
			class DateHolder {
				TextView date;
				public DateHolder(View v) {
					date = (TextView) FuncUtil.findView(v, R.id.date);
					v.setTag(this);
				}
			}
			
		}
	}
	
	private class MyDurAdapter extends BaseAdapter{
		/**
		 * Week count from 1 to 9, matching getItem; the grid marks the item equal to it as
		 * checked.
		 */
		private int checkDur = 1;
		public void setCheckDur(int dur){
			checkDur = dur;
		}
		public int getCheckDur(){
			return checkDur;
		}
		@Override
		public int getCount() {
			return 9;
		}

		@Override
		public Integer getItem(int arg0) {
			// Cell positions 0 to 8 stand for 1 to 9 weeks.
			return arg0+1;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			Holder holder = null;
			if (arg1 == null) {
				arg1 = View.inflate(ChooseBookDateActivity.this, R.layout.item_meeting_tool, null);
				holder = new Holder(arg1);
				// The number view is hidden once at inflation, and recycled rows keep it hidden.
				holder.number.setVisibility(View.GONE);
			} else {
				holder = (Holder) arg1.getTag();
			}
			int d = this.getItem(arg0);
			String text = d+"\u5468";
			// The value 1 gets its own label instead of the number-plus-suffix text.
			if(d==1){
				text = "\u672c\u5468";
			}
			holder.name.setText(text);
			holder.check.setImageResource(d == checkDur?R.drawable.checked_s:R.drawable.checked_s_un_1);
			return arg1;
		}
		
	}
	/**
	 * Holds the views of a MyDurAdapter row; it is stored as the row view's tag, so recycled rows
	 * skip the lookups.
	 */
	private class Holder{
		public Holder(View v) {
			name = (TextView) findView(v, R.id.name);
			check = (ImageView) findView(v, R.id.check);
			number = (TextView) findView(v, R.id.number);
			v.setTag(this);
		}
		public TextView name;
		public ImageView check;
		public TextView number;
	}
}
