/*
 * Formats epoch milliseconds as year-month-day after removing the default zone's raw offset, which
 * gives the UTC date when no daylight saving applies.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ZonedDateDao extends DateFormatDao {
    public ZonedDateDao(Context context) {
        super(context);
    }

    @Override
    public String formatLongStrTime(String time) {
        TimeZone timeZone = TimeZone.getDefault();
        int rawOffset = timeZone.getRawOffset();
        // Example: at raw offset +8 h, 16:00 UTC would show the next day; minus 8 h it formats as
        // 16:00 local, on the UTC day.
        long params = Long.parseLong(time) - rawOffset;
        Date dates = new Date(params);
        SimpleDateFormat mdate = new SimpleDateFormat("yyyy-MM-dd");
        return mdate.format(dates);
    }
}
