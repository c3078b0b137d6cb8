/*
 * Maps IDao return values to TccErrorCode integers. It also parses 16-character timestamps into
 * epoch milliseconds, reading the fields as GMT.
 */
package com.tencent.qqpim.sdk.util;

import android.text.TextUtils;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import app.sdk.syncengine.TccErrorCode;
import com.tencent.wscl.wslib.platform.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * IDao工具
 * 
 */

public class DaoTools {

    /**
     * 在dao中把返回值转换为错误码
     */
    public static int toErrorCode(IDao.ENUM_IDaoReturnValue ret) {
        // ACTION_SUCCEED and any value without its own case both keep TCC_ERR_NONE. A null ret
        // throws NullPointerException at the switch.
        int errorCode = TccErrorCode.TCC_ERR_NONE.toInt();
        switch (ret) {
            case ACTION_SUCCEED:
                errorCode = TccErrorCode.TCC_ERR_NONE.toInt();
                break;
            case ACTION_FAILED:
                errorCode = TccErrorCode.TCC_ERR_DATA_COMMAND_FAILED.toInt();
                break;
            case ENTITY_NOT_FOUND:
                errorCode = TccErrorCode.TCC_ERR_DATA_NOT_FOUND.toInt();
                break;
            default:
                break;
        }
        return errorCode;
    }

	private static final String[] PHONE_TYPES = { "FAX", "WORK", "HOME" };
	private static final Map<String, Integer> phoneTypeIndex = new HashMap<String, Integer>(3);

	static {
		for (int ii = 0; ii < 3; ++ii) {
			phoneTypeIndex.put(PHONE_TYPES[ii], ii);
		}
	}

	private static final char[] ESCAPE_CHARS = { '\\', ';', 'r', 'n' };


	public static long parseTimestamp(String timestamp) {
		Logger.e("DaoTools",timestamp);
		long time = 0;
		// Null or empty input, a length other than 16, a shape that does not match and a parse
		// error all give 0.
		if(TextUtils.isEmpty(timestamp)) {
			return time;
		}
		if(timestamp.length() != ("yyyyMMdd#HHmmss#".length())) {
			return time;
		}
		// Every ASCII letter, and also '|', becomes '#'. For example, 20140829T103958Z turns into
		// 20140829#103958#, which fits both the pattern and the format below.
		String temp = timestamp.replaceAll("[A-Z|a-z]", "#");
		//20140829#103958#
		String regex = "\\d{8}#\\d{6}#";
		Pattern pattern = Pattern.compile(regex);
		// find is used, but the length is fixed at 16, so the pattern must cover the whole string.
		boolean result = pattern.matcher(temp).find();
		if (!result) {
			return time;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd#HHmmss#", Locale.getDefault());
		// The fields are read as GMT, so 20140829#103958# gives 1409308798000 ms.
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-0"));
		try {
			Date date = simpleDateFormat.parse(temp);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
}
