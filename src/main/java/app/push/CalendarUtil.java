package app.push;

import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarUtil {

	/**
	 * Unsets hour, minute, second and millisecond in place and returns the same calendar.
	 */
	public static GregorianCalendar clearTime(GregorianCalendar calendar) {
		calendar.clear(GregorianCalendar.HOUR_OF_DAY); // 24小时
		calendar.clear(GregorianCalendar.HOUR); // 12小时
		calendar.clear(GregorianCalendar.AM_PM);
		calendar.clear(GregorianCalendar.MINUTE);
		calendar.clear(GregorianCalendar.SECOND);
		calendar.clear(GregorianCalendar.MILLISECOND);
		return calendar;
	}

	public static int daysBetween(long from, long to) {
		GregorianCalendar calendarFrom = new GregorianCalendar();
		GregorianCalendar calendarTo = new GregorianCalendar();
		calendarFrom.setTimeInMillis(from);
		calendarFrom = clearTime(calendarFrom);
		calendarTo.setTimeInMillis(to);
		calendarTo = clearTime(calendarTo);
		// Positive when from falls on a later day than to; there are 86,400,000 ms per day, and
		// the division is rounded, so a daylight-saving day of 23 or 25 hours counts as one.
		long millsBetween = calendarFrom.getTimeInMillis() - calendarTo.getTimeInMillis();
		return (int) Math.round(millsBetween / (24 * 3600 * 1000.0));
	}

	public static long startOfDay(Date morning) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(morning);
		calendar = clearTime(calendar);
		calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		return calendar.getTime().getTime();
	}

	public static long endOfDay(Date night) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(night);
		calendar = clearTime(calendar);
		// Hour 24 rolls over in a lenient calendar, so this returns the start of the following
		// day.
		calendar.set(GregorianCalendar.HOUR_OF_DAY, 24);
		return calendar.getTime().getTime();
	}
}
