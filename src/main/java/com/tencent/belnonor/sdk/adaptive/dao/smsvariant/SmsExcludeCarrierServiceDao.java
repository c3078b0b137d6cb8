/*
 * Supplies an SMS selection that excludes four types and three fixed address values, among them
 * Service Message.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉运营商的
 * 
 */
public class SmsExcludeCarrierServiceDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeCarrierServiceDao(Context context) {
		super(context);
	}
	
	@Override
	protected String getQueryNumberSelect() {
		
		// All tests are ANDed; a NULL address fails every <> test and drops the row.
		String THIS_TOTAL_SELECTION = "type not in (6,5,4,3)" 
									    + " AND " + "address<>'go.10086.cn'" 
										+ "AND address<>'WAPPush'"
										+ " AND address<>'Service Message'";
		return THIS_TOTAL_SELECTION;
	}	
}
