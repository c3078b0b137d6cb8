/*
 * Computes calendar-day differences and same-day checks for timestamps in the device's default
 * time zone, so day boundaries follow local midnight rather than UTC midnight.
 */
package app.gold.util;

import android.app.AlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtils {
	public static long dayDiffMillis(final long startTimeMillis, final long endTimeMillis) {
        Log2.logInfo("aaaaaaaaaa", TimeZone.getDefault().getOffset(startTimeMillis));
        // Adding the zone offset at each instant turns UTC millis into local millis, and integer
        // division by INTERVAL_DAY gives a local day number. For example, in UTC+8, 23:00 and
        // 01:00 the next local day are 1 apart.
        final long start = (startTimeMillis + TimeZone.getDefault().getOffset(startTimeMillis)) / AlarmManager.INTERVAL_DAY;
        final long end = (endTimeMillis + TimeZone.getDefault().getOffset(endTimeMillis)) / AlarmManager.INTERVAL_DAY;
        return Math.abs(end - start);
    }

	/**
	 * Works like dayDiffMillis for timestamps in seconds, using 86,400 seconds per day.
	 */
	public static long dayDiffSeconds(final long startTimeSec, final long endTimeSec) {
		// The time zone offset is in milliseconds, the times are in seconds
		final long start = (startTimeSec + TimeZone.getDefault().getOffset(startTimeSec * 1000) / 1000) / (60 * 60 * 24);
		final long end = (endTimeSec + TimeZone.getDefault().getOffset(endTimeSec * 1000) / 1000) / (60 * 60 * 24);
		return Math.abs(end - start);
	}

	/**
	 * Compares year, month and day of month in the default Calendar's zone.
	 */
	public static boolean isSameDay(final long timeA, final long timeB) {
		Calendar a, b;
		a = Calendar.getInstance();
		b = Calendar.getInstance();
		a.setTimeInMillis(timeA);
		b.setTimeInMillis(timeB);
		if (a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
				&& a.get(Calendar.DAY_OF_MONTH) == b
				.get(Calendar.DAY_OF_MONTH)) {
			return true;
		}
		return false;
	}
}
