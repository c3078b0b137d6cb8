/*
 * Supplies an SMS selection that drops four types and the Service Message and krobot_001
 * addresses.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉Service Message和Krobot
 * 
 */
public class SmsExcludeServiceKrobotDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeServiceKrobotDao(Context context) {
		super(context);
	}
	
	
	@Override
	protected String getQueryNumberSelect() {
		
		// All terms are ANDed; a row survives only if it passes every one.
		String THIS_TOTAL_SELECTION = "type not in (6,5,4,3)" 
									    + " AND " + "address<>'Service Message'" 
										+ " AND address<>'krobot_001'";
		return THIS_TOTAL_SELECTION;
	}	
}
