/*
 * Supplies an SMS selection that drops four types and the WAPPush address.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉WapPush
 * 
 */
public class SmsExcludeWapPushDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeWapPushDao(Context context) {
		super(context);
	}
	
	@Override
	protected String getQueryNumberSelect() {
		
		// Exact match only: an address written as WAP Push with a space is kept.
		return "type not in (6,5,4,3) AND address<>'WAPPush'";
	}	
}
