/*
 * Checks DateUtil against dates built by at, which clears a Calendar so milliseconds are zero and
 * fields use the default time zone. The tests cover parsing of the accepted string patterns, the
 * Chinese relative labels, calendar-day differences, weekday names and star-sign boundaries. The
 * relative-date expectations are computed from the current time. The same-year case picks a date
 * in the other half of the year, so it is never near today.
 */
package com.elranex.minioa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** DateUtil: the server's date strings, the screens' Chinese relative dates, and calendar-day counting. */
public class DateUtilTest {

    /**
     * The month is 1-based and converted to Calendar's 0-based field; clear() zeroes milliseconds
     * so comparison with parsed dates is exact.
     */
    private static Date at(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        return cal.getTime();
    }

    @Test
    public void parsesTheServersDateStringsAndRejectsOthers() {
        Date full = at(2020, 3, 5, 8, 9, 10);
        // the stand-in server writes dates with this pattern; the cache sync compares the instants
        String server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(full);
        assertEquals(full, DateUtil.formatUtcDate(server));
        // status eventdate comes with slashes
        assertEquals(full, DateUtil.formatUtcDate("2020/03/05 08:09:10"));
        // A missing seconds field parses as :00 and a date-only string as midnight.
        assertEquals(at(2020, 3, 5, 8, 9, 0), DateUtil.formatUtcDate("2020-03-05 08:09"));
        assertEquals(at(2020, 3, 5, 0, 0, 0), DateUtil.formatUtcDate("2020-03-05"));

        assertNull(DateUtil.formatUtcDate(""));
        assertNull(DateUtil.formatUtcDate(null));
        // 30 February is rejected instead of rolling over to 1 March, and trailing text is
        // rejected, so parsing must be strict and consume the whole string.
        assertNull(DateUtil.formatUtcDate("2020-02-30"));
        assertNull(DateUtil.formatUtcDate("2020-03-05 08:09:10 garbage"));
    }

    @Test
    public void chineseRelativeDateAsTheListsShowIt() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        int year = cal.get(Calendar.YEAR);

        assertEquals("刚刚", DateUtil.formatDate2Chinese(new Date(now.getTime() - 10 * 1000L)));
        // Five minutes and half a second ago still reads as 5 minutes; the extra half second is
        // dropped.
        assertEquals("5分钟前", DateUtil.formatDate2Chinese(new Date(now.getTime() - 5 * 60 * 1000L - 500)));

        String hm = DateUtil.formatDate("HH:mm", now);
        assertEquals("今天 " + hm, DateUtil.formatDate2Chinese(now, true, false));
        // nextDay keeps the time of day, so yesterday's label ends with the same HH:mm as now.
        assertEquals("昨天 " + hm, DateUtil.formatDate2Chinese(DateUtil.nextDay(now, -1), true, false));
        // The two-argument form with false leaves the time off.
        assertEquals("前天", DateUtil.formatDate2Chinese(DateUtil.nextDay(now, -2), false));
        assertEquals("明天", DateUtil.formatDate2Chinese(DateUtil.nextDay(now, 1), false));

        // further away this year: month and day; another year: the whole date
        Date sameYear = cal.get(Calendar.MONTH) >= Calendar.JULY ? at(year, 1, 15, 9, 30, 0) : at(year, 12, 15, 9, 30, 0);
        // Beyond yesterday and tomorrow, the label becomes month-day plus time within the current
        // year.
        assertEquals(DateUtil.formatDate("MM-dd", sameYear) + " 09:30", DateUtil.formatDate2Chinese(sameYear, true, false));
        // A date in another year shows the full date.
        assertEquals("2019-12-31", DateUtil.formatDate2Chinese(at(2019, 12, 31, 18, 0, 0), false));
        // A null date gives an empty string.
        assertEquals("", DateUtil.formatDate2Chinese((Date) null));
    }

    @Test
    public void daysAreCountedByCalendarDayNotBy24Hours() {
        Date lateToday = at(2021, 12, 31, 23, 59, 0);
        Date earlyTomorrow = at(2022, 1, 1, 0, 1, 0);
        // The two times are only 2 minutes apart but fall on different calendar days, so the gap
        // is 1, or -1 when reversed.
        assertEquals(1, DateUtil.getGapCount(lateToday, earlyTomorrow));
        assertEquals(-1, DateUtil.getGapCount(earlyTomorrow, lateToday));
        // For the same pair, the two-argument form gives 1, while passing false keeps the sign and
        // gives -1.
        assertEquals(1, DateUtil.differenceDates(earlyTomorrow, lateToday));
        assertEquals(-1, DateUtil.differenceDates(earlyTomorrow, lateToday, false));
        // Times almost 24 hours apart on the same day count as 0.
        assertEquals(0, DateUtil.getGapCount(at(2021, 3, 1, 0, 0, 0), at(2021, 3, 1, 23, 59, 59)));
    }

    @Test
    public void weekDayStartsTheWeekOnMonday() {
        // 1 January 2024 was a Monday and 7 January a Sunday, so the week is numbered from Monday.
        assertEquals("周一", DateUtil.getWeekDay(at(2024, 1, 1, 12, 0, 0)));
        assertEquals("周日", DateUtil.getWeekDay(at(2024, 1, 7, 12, 0, 0)));
    }

    @Test
    public void constellationChangesAfterItsLastDay() {
        // Each pair checks the last day of one sign and the first day of the next: 19 and 20
        // January, then 21 and 22 December.
        assertEquals("魔羯", DateUtil.getConstellation(at(2000, 1, 19, 0, 0, 0)));
        assertEquals("水瓶", DateUtil.getConstellation(at(2000, 1, 20, 0, 0, 0)));
        assertEquals("射手", DateUtil.getConstellation(at(2000, 12, 21, 0, 0, 0)));
        assertEquals("魔羯", DateUtil.getConstellation(at(2000, 12, 22, 0, 0, 0)));
    }
}
