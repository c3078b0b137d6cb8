/*
 * Supplies an SMS selection that drops four types and rows whose address is krobot_001.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉Krobot
 * 
 */
public class SmsExcludeKrobotDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeKrobotDao(Context context) {
		super(context);
	}
	
	
	@Override
	protected String getQueryNumberSelect() {
		// A NULL address also fails the <> test.
		return "type not in (6,5,4,3) AND address<>'krobot_001'";
	}	
}
