/*
 * Writes an empty string into the address column of the content values passed in, then returns
 * that same object.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * HTC Desire：插入时将address字段置为空字符串
 */
public class HTC_Desire_SMSV2 extends SYSSmsDaoV2 {

	public HTC_Desire_SMSV2(Context context) {
		super(context);
	}

	@Override
	protected final ContentValues getContentValuesDefault(ContentValues contentValues) {
		// Because put replaces an existing key, any address already in the values is overwritten
		// as well.
		contentValues.put("address", "");
		return contentValues;
	}

}
