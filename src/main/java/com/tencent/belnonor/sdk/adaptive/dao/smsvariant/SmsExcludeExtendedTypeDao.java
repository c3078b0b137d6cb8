/*
 * Supplies an SMS selection that excludes types 6, 5, 4, 3 and 107, with no address test.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，另外过滤掉TYPE为107的条目
 * 
 */
public class SmsExcludeExtendedTypeDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeExtendedTypeDao(Context context) {
		super(context);
	}
	
	
	@Override
	protected String getQueryNumberSelect() {
		// A NULL type is also excluded, since NOT IN is not true for NULL.
		return "type not in (6,5,4,3,107)";
	}
}
