/*
 * Supplies an SMS selection that drops four types and the krobot_001 and WAPPush addresses.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉Krobot和WapPush
 * 
 */
public class SmsExcludeKrobotWapPushDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeKrobotWapPushDao(Context context) {
		super(context);
	}
	
	
	@Override
	protected String getQueryNumberSelect() {
		
		// A row is kept only if its address is neither value.
		return "type not in (6,5,4,3) AND address<>'krobot_001' AND address<>'WAPPush'";
	}
	
}
