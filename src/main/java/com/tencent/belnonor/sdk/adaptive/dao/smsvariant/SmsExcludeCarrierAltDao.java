/*
 * Replaces the base SMS selection with one excluding four types and two fixed address values.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉运营商的
 * 
 */
public class SmsExcludeCarrierAltDao extends SYSSmsDaoV2 {
	
	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeCarrierAltDao(Context context) {
		super(context);
	}
	
	
	@Override
	protected String getQueryNumberSelect() {
		String address = "address<>'WAPPush'" + " AND address<>'go.10086.cn'";
		// All conditions are ANDed, so a row is kept only if it passes each.
		return "type not in (6,5,4,3)" + " AND (" + address+")";
	}	
}
