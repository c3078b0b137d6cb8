/*
 * Supplies an SMS selection that drops four types and one fixed address given as Unicode escapes.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉其他address
 * 
 */
public class SmsExcludeOtherAddressDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeOtherAddressDao(Context context) {
		super(context);
	}
	
	@Override
	protected String getQueryNumberSelect() {
		
		// Only an exact address match is dropped, plus NULL addresses.
		return "type not in (6,5,4,3) AND address<>'\u6d4f\u89c8\u5668\u4fe1\u606f'";
	}
	
}
