/*
 * Removes SMS rows whose delivery_status is 3 in two places: the SQL filter, which keeps null
 * statuses, and the per-row shouldDropEntity check on the cursor.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;
import android.database.Cursor;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * 索尼爱立信 LT26W 短信处理类
 *
 *
 */
public class SE_LT26W_SMSDaoV2 extends SYSSmsDaoV2 {

	public SE_LT26W_SMSDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected String getSmsFilter() {
		// The delivery_status test is in parentheses so that a null status, which fails <>, is
		// still kept.
		return "type not in (6,5,4,3) AND address<>'go.10086.cn' AND address<>'WAPPush' AND (delivery_status<>3 or delivery_status is null)";
	}
	
	/**
	 * 判断短信的delivery_status是否为3
	 */
	@Override
	protected boolean shouldDropEntity(Cursor cursor) {
		int columnIndex = cursor.getColumnIndex("delivery_status");
		// A cursor without the delivery_status column keeps every row instead of reading index -1.
		if (columnIndex == -1) {
			return false;
		}
		return cursor.getInt(columnIndex) == 3;
	}

}
