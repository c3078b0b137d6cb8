/*
 * Formats a timestamp given in seconds, scaled to milliseconds, as a year-month-day date in the
 * GMT+08 time zone.
 */
package vip;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {
    public static String formatDate(long ts) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
        df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return df.format(new Date(ts * 1000));
    }
}
