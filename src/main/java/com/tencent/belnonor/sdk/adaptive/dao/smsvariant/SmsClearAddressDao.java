/*
 * Sets address to an empty string in both write hooks of SYSSmsDaoV2, the operation builder one
 * and the ContentValues one.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，写入的address字段的值一律设为空
 * 
 */
public class SmsClearAddressDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsClearAddressDao(Context context) {
		super(context);
	}
	
	@Override
	protected void getBuilderValuesDefault(ContentProviderOperation.Builder builder, String columnName) {
		// columnName is not used; only address is set.
		builder.withValue("address", "");
	}

	@Override
	protected ContentValues getContentValuesDefault(ContentValues cv) {
		// Mutates and returns the same cv, replacing any address it held.
		cv.put("address", "");
		return cv;
	}

}
