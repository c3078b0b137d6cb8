/*
 * Supplies an SMS selection excluding four types and two fixed addresses.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉运营商的
 * 
 */
public class SmsExcludeCarrierDao extends SYSSmsDaoV2 {
	
	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeCarrierDao(Context context) {
		super(context);
	}
	
	
	@Override
	protected String getQueryNumberSelect() {
		String address = "address<>'go.10086.cn'" + "AND address<>'WAPPush'";
		// A row is kept only when its type is outside the four values and its address equals
		// neither string.
		return "type not in (6,5,4,3)" + " AND " + address;
	}	
}
