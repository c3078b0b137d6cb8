/*
 * Turns a string of epoch milliseconds into year-month-day text in the device's default time zone.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatDao extends UtilsDao {
    public DateFormatDao(Context context) {
        super(context);
    }

    @Override
    public String formatLongStrTime(String time) {
        // A non-numeric or null time makes parseLong throw NumberFormatException to the caller,
        // before any formatting happens.
        Date dates = new Date(Long.parseLong(time));
        SimpleDateFormat mdate = new SimpleDateFormat("yyyy-MM-dd");
        return mdate.format(dates);
    }
}
