/*
 * Overrides time formatting to render a millisecond count, passed as a string, as a year-month-day
 * date.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 联想K800适配
 */
public class Lenovo_K800_UtilsDao extends UtilsDao {
	
	private static final String  DATE_FORMAT = "yyyy-MM-dd";
	
	public Lenovo_K800_UtilsDao(Context context) {
		super(context);
	}

	/**
	 * 将毫秒时间格式化为yyyy-MM-dd
	 */
	@Override
	public String formatLongStrTime(String longTime) {
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        // A formatter is created on each call and uses the default time zone; a non-numeric string
        // throws NumberFormatException.
        Date date = new Date(Long.parseLong(longTime));
        return formatter.format(date);
	}

}
