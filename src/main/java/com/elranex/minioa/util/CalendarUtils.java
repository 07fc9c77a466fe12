/*
 * Maps a week-calendar page number to a Calendar moved by whole weeks from now.
 */
package com.elranex.minioa.util;

import java.util.Calendar;

public class CalendarUtils {

	/** 本周所在的页（周历翻页从这一页开始） */
	private static final int CURRENT_WEEK_POSITION = 500;

	/**
	 * 周历第 position 页对应的日期：本周的今天前后移动 (position - 500) 周
	 */
	public static Calendar getSelectWeekCalendar(int position) {
		Calendar calendar = Calendar.getInstance();
		// Page 502 gives now plus 14 days and page 498 now minus 14; the time of day is kept.
		calendar.add(Calendar.DATE, (position - CURRENT_WEEK_POSITION) * 7);
		return calendar;
	}
}
