/*
 * Supplies an SMS selection that drops four types and any address starting with "[WAP".
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉WapPattern
 * 
 */
public class SmsExcludeWapPatternDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeWapPatternDao(Context context) {
		super(context);
	}
		
	@Override
	protected String getQueryNumberSelect() {
		
		// In SQLite LIKE, [ is literal, % matches any tail, and ASCII case is ignored.
		return "type not in (6,5,4,3) AND address not like '[WAP%'";
	}
	

}
