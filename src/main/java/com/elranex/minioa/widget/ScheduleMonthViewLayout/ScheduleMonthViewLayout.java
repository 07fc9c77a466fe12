/*
 * Builds a six-row, seven-column month grid of schedule entries and reports taps on a day to a
 * listener. A caller runs bulid (directly or through the constructor's visible flag), then
 * setCurrentDate to fix the 42-day range, then loadData. Before the next load it calls clearData,
 * which empties the drawn entries and cancels the fetch. loadData draws the dates once, then
 * AsyncTaskGet fetches that range for the intent's uid and redraws every cell on the UI thread.
 * The context must be an Activity, and a PlanListActivity once data arrives.
 */
package com.elranex.minioa.widget.ScheduleMonthViewLayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.ui.PlanListActivity;
import com.elranex.minioa.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Description: 日程月视图
 */
public class ScheduleMonthViewLayout extends LinearLayout {
	public static int WRITE_SCHEDULE = 1; // 写日程
	/**
	 * It has no initializer, so it holds 0, and listeners tell the two click types apart as 1
	 * versus 0.
	 */
	public static int ENTER_LIST; // 进入日程列表
	
	Context context;
	
	private LayoutInflater myflater = null;
	private LinearLayout layout = null;
	
	private Date currentDate = null;
	private Date startDate = null;
	private Date endDate = null;

	private AsyncTaskGet asyncTaskGet = null;
	private List<JSON> dataSource = null;
	
	private int uid = 0;
	private MonthViewItemLayoutClickListener layoutClickListener = null;
	private List<Integer> colorList = null;
	
	private boolean isFirst = true; //防止反复调俩UI
	
	public interface MonthViewItemLayoutClickListener {
		/*
		*	@param type 写日程、进入列表
		*	@param date 选中的时间
		*/
		void onClickEvent(Date date, int type);
	}
	
	public ScheduleMonthViewLayout(Context context) {
		super(context);
	}
	
	public ScheduleMonthViewLayout(Context context, MonthViewItemLayoutClickListener myListener, boolean visible) {
		super(context);
		this.context = context;
		myflater = ((Activity)context).getLayoutInflater();
		layoutClickListener = myListener;
		
		colorList = new ArrayList<Integer>();
		colorList.add(Color.rgb(53, 194, 209));
		colorList.add(Color.rgb(245, 199, 0));
		colorList.add(Color.rgb(255, 140, 157));
		colorList.add(Color.rgb(118, 174, 175));
		colorList.add(Color.rgb(191, 134, 134));
				
		Intent intent = ((Activity)context).getIntent();
		// Stays -1 when the launching intent has no uid; it goes to the fetch as is.
		uid = intent.getIntExtra("uid", -1); //获取用户uid
		this.setOrientation(LinearLayout.VERTICAL);
		if (visible)
			bulid();
	}
	
	public void bulid() {
		// The inflated layout must hold six row LinearLayouts of seven FrameLayout cells. In each
		// cell, child 1 holds the day TextView at index 1 and the entry container at index 2;
		// clearData and setViewData rely on this shape.
		layout = (LinearLayout) myflater.inflate(R.layout.schedulemonthviewlayout_content, null, false);
		this.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * @Description: 视图当前时间
	 */
	public void setCurrentDate(Date date) {
		currentDate = date;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);		
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		Date tmpDate = calendar.getTime();

		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so Sunday becomes 0 and Monday 1, and the
		// grid starts on the Monday on or before the 1st. Example: a Wednesday 1st gives 4-1=3, so
		// the start moves back 2 days; a Sunday 1st moves back 6.
		dayOfWeek -=1;
		if (dayOfWeek == 0)
			startDate = DateUtil.nextDay(tmpDate, -6);
		else if(dayOfWeek==1)
			startDate = tmpDate;
		else
			startDate = DateUtil.nextDay(tmpDate,(dayOfWeek-1)*-1);
		
		// 41 days past the start makes 42 days, one for each cell.
		endDate = DateUtil.nextDay(startDate,41);
	}
	
	public Date getCurrentDate() {
		return currentDate;
	}
	
	public void clearData() {
		if (dataSource != null) {
			dataSource.clear();
			dataSource = null;
		}
		
		// Needs bulid to have run, since layout is null before it. setViewData only appends entry
		// views, so this removal keeps a reload from duplicating them.
		for (int i=0; i<6; ++i) {
			LinearLayout ll = (LinearLayout)layout.getChildAt(i);
			
			for (int j=0; j<7; ++j) {
				LinearLayout vv = (LinearLayout)((LinearLayout)((FrameLayout)ll.getChildAt(j)).getChildAt(1)).getChildAt(2);
				vv.removeAllViews();
			}
		}
		
		if (asyncTaskGet !=null) {
			asyncTaskGet.cancel(true);
		}
	}
	
	/**
	 * @Description: 加载数据显示
	 */
	public void loadData() {
		// The first call draws the dates before the fetch returns; later calls wait for the task's
		// redraw.
		if (isFirst) {
			setViewData();
			isFirst = false;
		}
		asyncTaskGet = new AsyncTaskGet();
		asyncTaskGet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
	}
	
	private void setViewData() {
		for (int row=0; row<6; ++row) {
			LinearLayout ll = (LinearLayout)layout.getChildAt(row);
			
			for (int col=0; col<7; ++col) {
				FrameLayout childLayout = (FrameLayout)ll.getChildAt(col);
				LinearLayout childSubLayout = (LinearLayout)childLayout.getChildAt(1);
				LinearLayout childSubLayout2 = (LinearLayout)childSubLayout.getChildAt(2);
				TextView dayTextView = (TextView) childSubLayout.getChildAt(1);
				
				// The cell index, 0 to 41, is both the day offset from startDate and the position
				// in dataSource.
				int index = row*7+col;
				//1设置日期
				Date d = DateUtil.nextDay(startDate, index);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(d);
				dayTextView.setText(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
				
				Calendar currentCalendar = Calendar.getInstance();
				currentCalendar.setTime(currentDate);
				dayTextView.setBackgroundResource(0);
				if (calendar.get(Calendar.MONTH) != currentCalendar.get(Calendar.MONTH)) { //不同月份
					dayTextView.setTextColor(Color.parseColor("#aaaaaa"));
				}
				else {
					// Today is marked only inside the viewed month, compared by short date
					// strings.
					if (DateUtil.toShortDateString(d).equals(DateUtil.toShortDateString(new Date()))) {
					    dayTextView.setBackgroundResource(R.drawable.circle_small);
					    dayTextView.setTextColor(Color.parseColor("#FFFFFF"));
					}
					else {
						 dayTextView.setTextColor(Color.parseColor("#000000"));
					}
				}
				
				// Stays 0 when no data has loaded, so a tap then asks to write a schedule.
				int count = 0;
				
				//2设置内容
				if (dataSource!=null && row*7+col<dataSource.size()) {
					//获取到用户每天的计划内容、并在相应的位置视情况绘制显示多少条
					List<JSON> listSource =  dataSource.get(index).getList("list");
					// Items with id 0 count too, so a day with only those still opens the list.
					count = listSource.size();
					
					for (int i=0; i<listSource.size(); ++i) {
						JSON json = listSource.get(i);
						int sid = json.getInt("id");
						
						LinearLayout lineLayout = (LinearLayout) myflater.inflate(R.layout.item_schedulemonthview_line, null, false);
						if (sid == 0)
							childSubLayout2.addView(lineLayout);
						else {
							int duration = json.getInt("duration");
							int ordinal = json.getInt("ordinal");
							String content = json.getString("content");
							
							TextView contentTextView = (TextView) lineLayout.findViewById(R.id.item_line_textview);
							LinearLayout llLayout = (LinearLayout) lineLayout.findViewById(R.id.item_line_linearLayout);
							
							// A one-day entry (duration 0) shows its text. A multi-day entry shows
							// text only on its ordinal-1 day; its other days show just the colored
							// bar.
							if (duration == 0) {
								contentTextView.setText(content);
								contentTextView.setTextColor(Color.parseColor("#FFFFFF"));
								llLayout.setVisibility(View.VISIBLE);
							}
							else {
								if (ordinal == 1) {
									contentTextView.setText(content);
									contentTextView.setTextColor(Color.parseColor("#FFFFFF"));
									llLayout.setVisibility(View.VISIBLE);
								}
								else {
									llLayout.setVisibility(View.VISIBLE);
								}
							}
							
							// Colors cycle by position in the day's list: item i=6 gets the second
							// color.
							llLayout.setBackgroundColor(colorList.get(i%5));
							childSubLayout2.addView(lineLayout);
						}
					} //for loop
					
					// A day with an empty list still gets one blank line.
					if (count == 0) {
						LinearLayout lineLayout = (LinearLayout) myflater.inflate(R.layout.item_schedulemonthview_line, null, false);
						childSubLayout2.addView(lineLayout);
					}
				}
				
				//3设置点击事件
				childLayout.setTag(d);
				if (count > 0)
					childLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							layoutClickListener.onClickEvent((Date) view.getTag(), ENTER_LIST);
						}
					});
				else
					childLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							layoutClickListener.onClickEvent((Date) view.getTag(), WRITE_SCHEDULE);
						}
					});
			}//for col loop
		}//for row loop
	}
	
	private class AsyncTaskGet extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// json is written here on the worker thread and read in onProgressUpdate on the UI
			// thread.
			json = MiniOAAPI.getscheduleperiod(uid, startDate, endDate);
			if (isCancelled()) {
				return null;
			}
			// Publishing progress moves the redraw onto the UI thread; the return value is unused.
			publishProgress(0);
			return null;
		}

		JSON json = null;
		@Override
		protected void onProgressUpdate (Integer... values)
		{
			if (isCancelled()) {
				return;
			}
			
			// With a null result dataSource keeps its value (null after clearData), so only dates
			// are drawn.
			if (json != null)
				dataSource = json.getList("list");
			
			setViewData();
			((PlanListActivity)context).canTouch = true;
			
			System.out.println("AsyncTaskGet:"+System.currentTimeMillis());
		}
	}
}
