package com.tencent.wscl.wslib.platform;

import java.util.Calendar;

/**
 * Calendar comparisons of millisecond times in the default time zone.
 */
public class DateUtil {

    private static final long HOUR_MILLIS = 60L * 60L * 1000L;

    /**
     * True when both times fall on the same year, month and day.
     */
    public static boolean isSameDay(long timeA, long timeB) {
        Calendar a = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        a.setTimeInMillis(timeA);
        b.setTimeInMillis(timeB);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when both times fall in the same year.
     */
    public static boolean isSameYear(long timeA, long timeB) {
        Calendar a = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        a.setTimeInMillis(timeA);
        b.setTimeInMillis(timeB);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    /**
     * True when the time falls on the current day.
     */
    public static boolean isToday(long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    public static long hoursToMillis(int hours) {
        return hours * HOUR_MILLIS;
    }
}
