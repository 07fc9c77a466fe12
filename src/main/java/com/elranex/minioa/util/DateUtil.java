/*
 * Formats, parses and compares dates for display and for exchange with the server. Parsing runs
 * through formatUtcDate, which normalises separators and tries three patterns strictly. Nearly
 * every display helper passes its result to formatDate, which maps null to an empty string. Day
 * gaps come from dayNumber, which counts local calendar days, and formatDate2Chinese uses that gap
 * to choose 今天, 昨天, 前天 or 明天. Each call creates its own SimpleDateFormat, so no formatter is
 * shared between threads.
 */
package com.elranex.minioa.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具。服务器的日期是 "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd"（本地时间），
 * 提交给服务器的日期一般是 "yyyy-MM-dd"。
 */
public class DateUtil {

	private static final String FORMAT_DATE = "yyyy-MM-dd";
	private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	/**
	 * One day in milliseconds; it is exact only for the UTC midnights that dayNumber builds.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/** 星期一到星期日，下标0为周一 */
	public static final String[] weekday2 = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	/** getWeekDay 的返回值，按周一到周日排列 */
	public static final List<String> weekDayList = Arrays.asList(weekday2);

	/** 星座（不带“座”字）及其结束日：这一天及以前属于该星座，按月份排列 */
	private static final String[] CONSTELLATIONS = {"魔羯", "水瓶", "双鱼", "牡羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "魔羯"};
	/**
	 * Indexed by Calendar.MONTH (0 to 11); CONSTELLATIONS has a 13th entry, so December days past
	 * 21 can use index month + 1 and wrap to 魔羯.
	 */
	private static final int[] CONSTELLATION_END_DAYS = {19, 18, 20, 19, 20, 21, 22, 22, 22, 23, 22, 21};

	// ---------------------------------------------------------------- 格式化

	/**
	 * yyyy-MM-dd；null 为 ""
	 */
	public static String toShortDateString(Date date) {
		return formatDate(FORMAT_DATE, date);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss；null 为 ""
	 */
	public static String formatDate(Date date) {
		return formatDate(FORMAT_DATE_TIME, date);
	}

	/**
	 * 按指定格式格式化；null 为 ""
	 */
	public static String formatDate(String format, Date date) {
		if (date == null)
			return "";
		// Locale.CHINA fixes the output regardless of device locale; the default time zone
		// applies.
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	/**
	 * 保存到本地数据（与服务器返回的格式相同，formatUtcDate 可以读回）
	 */
	public static String formatDate2UTC(Date date) {
		return formatDate(FORMAT_DATE_TIME, date);
	}

	/**
	 * yyyy年MM月dd日
	 */
	public static String format2ChineseDate(Date date) {
		return formatDate("yyyy年MM月dd日", date);
	}

	/**
	 * "yyyy-MM-dd" 转为 "yyyy年MM月dd日"；不能识别时原样返回
	 */
	public static String format2ChineseDate(String date) {
		Date d = formatShortDate(date);
		return d == null ? date : format2ChineseDate(d);
	}

	/**
	 * 服务器日期字符串显示为 "MM-dd HH:mm"；不能识别时为 ""
	 */
	public static String showMonthAndDayAndHoursAndMinute(String date) {
		return formatDate("MM-dd HH:mm", formatUtcDate(date));
	}

	/**
	 * 显示日期和时间，最近一小时内显示“刚刚”“N分钟前”
	 */
	public static String formatDate2Chinese(Date date) {
		return formatDate2Chinese(date, true, true);
	}

	/**
	 * @param showTime true：显示时间（最近一小时内显示“刚刚”“N分钟前”）；false：只显示日期
	 */
	public static String formatDate2Chinese(Date date, boolean showTime) {
		return formatDate2Chinese(date, showTime, showTime);
	}

	/**
	 * 中文相对日期：今天、昨天、前天、明天，今年的显示 MM-dd，其他显示 yyyy-MM-dd；
	 * 例如 "昨天 09:30"、"03-05 18:00"、"2019-12-31"。
	 * @param showTime 日期后加 " HH:mm"
	 * @param showAgo 一分钟内显示“刚刚”，一小时内显示“N分钟前”
	 * @return date 为 null 时为 ""
	 */
	public static String formatDate2Chinese(Date date, boolean showTime, boolean showAgo) {
		if (date == null)
			return "";
		Date now = new Date();
		if (showAgo) {
			// A future date gives a negative diff and skips both short forms; a diff of 150000 ms
			// gives 2 by integer division, so "2分钟前".
			long diff = now.getTime() - date.getTime();
			if (diff >= 0 && diff < 60 * 1000)
				return "刚刚";
			if (diff >= 0 && diff < 60 * 60 * 1000)
				return (diff / (60 * 1000)) + "分钟前";
		}
		String day;
		// The gap counts calendar days from date to now, so 23:59 yesterday seen at 00:05 is 昨天
		// when showAgo is false, though only six minutes have passed.
		switch (getGapCount(date, now)) {
			case 0:
				day = "今天";
				break;
			case 1:
				day = "昨天";
				break;
			case 2:
				day = "前天";
				break;
			case -1:
				day = "明天";
				break;
			default:
				// Compares calendar years, not the gap, so a date a few days back across a year
				// boundary shows the full yyyy-MM-dd.
				day = getYear(date) == getYear(now) ? formatDate("MM-dd", date) : formatDate(FORMAT_DATE, date);
				break;
		}
		return showTime ? day + " " + formatDate("HH:mm", date) : day;
	}

	/**
	 * 服务器日期字符串的中文相对日期，同 formatDate2Chinese(Date)
	 */
	public static String formatDate2Chinese(String date) {
		return formatDate2Chinese(formatUtcDate(date));
	}

	public static String formatDate2Chinese(String date, boolean showTime) {
		return formatDate2Chinese(formatUtcDate(date), showTime);
	}

	// ---------------------------------------------------------------- 解析

	/**
	 * 解析服务器返回的日期：yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd，
	 * 也接受 / 分隔、T 分隔和毫秒
	 * @return 空或不能识别时为 null
	 */
	public static Date formatUtcDate(String date) {
		if (date == null)
			return null;
		// Turns "/" and "T" anywhere in the text into "-" and a space, so ISO-style input matches
		// the dash patterns.
		String s = date.trim().replace('/', '-').replace('T', ' ');
		if (s.isEmpty())
			return null;
		// Cuts everything from the first dot, dropping fractional seconds; a dot at position 0 is
		// left for the parse to reject.
		int dot = s.indexOf('.');
		if (dot > 0)
			s = s.substring(0, dot);
		// Each pattern must consume the whole string, so a value with a time never matches the
		// date-only pattern and loses its time.
		String[] formats = {FORMAT_DATE_TIME, "yyyy-MM-dd HH:mm", FORMAT_DATE};
		for (String format : formats) {
			Date d = parseExact(format, s);
			if (d != null)
				return d;
		}
		return null;
	}

	/**
	 * 解析日期时间字符串，格式同 formatUtcDate
	 */
	public static Date parse(String date) {
		return formatUtcDate(date);
	}

	/**
	 * 按指定格式解析；不能识别时为 null
	 */
	public static Date parse(String format, String date) {
		if (date == null)
			return null;
		try {
			// The lenient parse(String) stops at the first unmatched character, so trailing text
			// is ignored rather than rejected.
			return new SimpleDateFormat(format, Locale.CHINA).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按指定格式解析，同 parse(format, date)
	 */
	public static Date formatDate(String format, String date) {
		return parse(format, date);
	}

	/**
	 * 解析 "yyyy-MM-dd"（或 "yyyy/MM/dd"）开头的字符串，得到当天0点；不能识别时为 null
	 */
	public static Date formatShortDate(String date) {
		if (date == null)
			return null;
		// Trailing time text is ignored by the parse, giving midnight of the named day.
		return parse(FORMAT_DATE, date.trim().replace('/', '-'));
	}

	/**
	 * 整个字符串都符合格式时才解析
	 */
	private static Date parseExact(String format, String s) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		// Strict mode rejects out-of-range fields such as month 13 instead of rolling them over.
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = sdf.parse(s, pos);
		// On failure the position stays at 0, and a partial match leaves it short of the length;
		// either way the result is null.
		return pos.getIndex() == s.length() ? d : null;
	}

	// ---------------------------------------------------------------- 计算

	/**
	 * 两个日期相差的天数（按日历日，不计时间），取绝对值
	 */
	public static int differenceDates(Date date1, Date date2) {
		return differenceDates(date1, date2, true);
	}

	/**
	 * 两个日期相差的天数（按日历日，不计时间）：date2 减 date1
	 * @param isAbs 取绝对值
	 */
	public static int differenceDates(Date date1, Date date2, boolean isAbs) {
		int days = getGapCount(date1, date2);
		return isAbs ? Math.abs(days) : days;
	}

	/**
	 * 从 startDate 到 endDate 的天数（按日历日）：明天为1，昨天为-1；任一为 null 时为0
	 */
	public static int getGapCount(Date startDate, Date endDate) {
		if (startDate == null || endDate == null)
			return 0;
		// From 23:00 one day to 01:00 the next counts as 1, though only two hours apart.
		return (int) (dayNumber(endDate) - dayNumber(startDate));
	}

	/**
	 * 两个时间相差的秒数：date2 减 date1；任一为 null 时为0
	 * @param isAbs 取绝对值
	 */
	public static int differenceSecond(Date date1, Date date2, boolean isAbs) {
		if (date1 == null || date2 == null)
			return 0;
		int seconds = (int) ((date2.getTime() - date1.getTime()) / 1000);
		return isAbs ? Math.abs(seconds) : seconds;
	}

	/**
	 * 前后移动若干天（负数为之前）
	 */
	public static Date nextDay(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * 星期几，如“周一”
	 */
	public static String getWeekDay(Date date) {
		Calendar cal = Calendar.getInstance();
		// Calendar numbers Sunday as 1 and Saturday as 7: Monday 2 gives (2+5)%7 = 0 and Sunday 1
		// gives 6, matching weekday2.
		cal.setTime(date);
		// Calendar 中周日为1、周一为2
		return weekday2[(cal.get(Calendar.DAY_OF_WEEK) + 5) % 7];
	}

	/**
	 * 回到所在周周一要加的天数，一周从周一算起、周日是最后一天：周三为 -2，周日为 -6
	 */
	public static int daysToMonday(Calendar cal) {
		int dow = cal.get(Calendar.DAY_OF_WEEK);
		return dow == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dow;
	}

	public static int getYear(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}

	/**
	 * 所在月的天数
	 */
	public static int getDaysByCal(Calendar cal) {
		// The actual maximum follows the Calendar's month and year, so February gives 28 or 29.
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 星座名称（不带“座”字），如“处女”；null 为 ""
	 */
	public static String getConstellation(Date date) {
		if (date == null)
			return "";
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Month index 7 with day 23 exceeds end day 22, so the next entry, 处女, is returned; day 22
		// stays 狮子.
		return day <= CONSTELLATION_END_DAYS[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
	}

	/**
	 * 本地日历日的序号（从1970-01-01起），夏令时不影响天数差
	 */
	private static long dayNumber(Date date) {
		Calendar local = Calendar.getInstance();
		local.setTime(date);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		// Copying the local year, month and day onto a UTC midnight makes every day exactly DAY_MS
		// long, so a 23- or 25-hour daylight-saving day does not skew the count. floorDiv keeps
		// days before 1970 from rounding toward zero.
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return Math.floorDiv(utc.getTimeInMillis(), DAY_MS);
	}
}
