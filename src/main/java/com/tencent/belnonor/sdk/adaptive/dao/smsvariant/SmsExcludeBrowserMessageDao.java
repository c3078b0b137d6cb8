/*
 * Replaces the base SMS selection so it skips four types and rows whose address is Browser
 * Message.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉Browser Message
 * 
 */
public class SmsExcludeBrowserMessageDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeBrowserMessageDao(Context context) {
		super(context);
	}
	
	
	@Override
	protected String getQueryNumberSelect() {
		
		// Matches are exact; a NULL address also fails the <> test.
		return "type not in (6,5,4,3) AND address<>'Browser Message'";
	}	
}
