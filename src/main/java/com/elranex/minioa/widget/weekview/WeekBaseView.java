/*
 * Base LinearLayout for week views: it keeps a start Calendar, derives seven consecutive dates
 * starting from Monday into mDates, and calls the updateWeekView hook whenever the week changes.
 * Subclasses build their layout in iniView, which every constructor calls, and read the dates
 * through the helper methods.
 */
package com.elranex.minioa.widget.weekview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elranex.minioa.model.CalenderItemInfo;
import com.elranex.minioa.util.CalendarUtils;
import com.elranex.minioa.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeekBaseView extends LinearLayout {
	/**
	 * Null until setCalendar is first called; every method that reads it needs that call first.
	 */
	protected List<Date> mDates;
	protected Calendar mCalStartDate;
	protected List<CalenderItemInfo> mDataList;

	public WeekBaseView(Context context) {
		super(context);
		mCalStartDate = Calendar.getInstance();
		iniView();
	}

	public WeekBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCalStartDate = Calendar.getInstance();
		iniView();
	}

	public WeekBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCalStartDate = Calendar.getInstance();
		iniView();
	}

	protected void iniView() {
		this.setOrientation(VERTICAL);
		
	}

	protected void updateWeekView() {
	}
	
	/**
	 * Recomputes mDates before calling the hook, so subclasses see the new week.
	 */
	public void setCalendar(Calendar date)
	{
		mCalStartDate = date;
		mDates = getDates();
		
		updateWeekView();
	}
	
	public void setCalendar(int year)
	{
		mCalStartDate = CalendarUtils.getSelectWeekCalendar(year);
		mDates = getDates();
		
		updateWeekView();
	}
	
	public Calendar getCalendar()
	{
		return mCalStartDate;
	}
	
	public boolean getIsToday(int p)
	{
		if(p >= mDates.size())
		{
			return false;
		}
		
		return DateUtil.differenceDates(Calendar.getInstance().getTime(), mDates.get(p), true) == 0;
	}
	
	private List<Date> getDates() 
	{
		// Works on a clone so that mCalStartDate itself is not moved.
		Calendar calendar = (Calendar) mCalStartDate.clone(); // 日历对象

		// Move back to the Monday of the week
		calendar.add(Calendar.DATE, DateUtil.daysToMonday(calendar));
		
		// With DAY_OF_WEEK, Sunday = 1 and Monday = 2. So Wednesday (4) moves back 2 days, and
		// Sunday (1) moves back 6, to the Monday of its week.
		List<Date> dates = new ArrayList<Date>();
		
		for(int i = 0 ;i < 7; i++)
		{	
			dates.add(calendar.getTime());
			
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		return dates;
	}
	
	

	/**
	 * White for today; otherwise black for days in the same month as the fourth date (index 3) and
	 * gray for the rest, so a week spanning two months grays the days of the month that has fewer
	 * of them.
	 */
	public int getDateTextColor(int p) 
	{
		if(getIsToday(p))
		{
			return Color.parseColor("#ffffff");
		}
		
		Calendar oc = Calendar.getInstance();
		oc.setTime(mDates.get(3));
		int n = oc.get(Calendar.MONTH) + 1;
		
		
		Calendar c = Calendar.getInstance();
		c.setTime(mDates.get(p));
		
		int i = c.get(Calendar.MONTH) + 1;

		
		return Color.parseColor(n == i ? "#000000" : "#AAAAAA");
	}

	
	public Date getStartDate()
	{
		return mDates.get(0);
	}
	
	public Date getEndDate()
	{
		return mDates.get(mDates.size()-1);
	}
	
	/**
	 * Returns the day of the month as text, such as "7", or "" past the end of the week.
	 */
	public String getDay(int p) 
	{
		if(p >= mDates.size())
		{
			return "";
		}
		
		Date d = mDates.get(p);

		Calendar c = Calendar.getInstance();
		c.setTime(d);
		
		int month = c.get(Calendar.MONTH) + 1;
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		
		return String.valueOf(day);
	}
}
