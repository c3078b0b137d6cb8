/*
 * Supplies an SMS selection that drops types 6, 5, 4, 3, -2 and -1.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉TYPE为-1和-2的条目
 * 
 */
public class SmsExcludeNegativeTypeDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeNegativeTypeDao(Context context) {
		super(context);
	}
	
	
	@Override
	protected String getQueryNumberSelect() {
		// The negative types are tested as separate <> terms ANDed after the NOT IN list.
		return "type not in (6,5,4,3) AND type<>'-2' AND type<>'-1'";
	}	
}
