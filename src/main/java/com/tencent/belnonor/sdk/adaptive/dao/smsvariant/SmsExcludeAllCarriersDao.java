/*
 * Replaces the base SMS selection with one that drops four types and three fixed address values.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉所有运营商和Krobot相关短信
 * 
 */
public class SmsExcludeAllCarriersDao extends SYSSmsDaoV2 {
	
	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeAllCarriersDao(Context context) {
		super(context);
	}
	
	
	@Override
	protected String getQueryNumberSelect() {
		
		// A row with a NULL address also fails every <> test here, since NULL<>x is not true in
		// SQL.
		String THIS_TOTAL_SELECTION = "type not in (6,5,4,3)" 
								    + " AND (" + "address<>'krobot_001'"
								    + " AND address<>'WAPPush'"
									+ " AND address<>'go.10086.cn'"+")";
		return THIS_TOTAL_SELECTION;
	}	
}
