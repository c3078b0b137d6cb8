/*
 * Replaces the SYSSmsDaoV2 row filter with one that excludes three fixed sender addresses as well
 * as types 3 to 6.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * LG P693机型的短信处理类
 *
 *
 */
public class LG_P693_SMSDaoV2 extends SYSSmsDaoV2 {

	public LG_P693_SMSDaoV2(Context context) {
		super(context);
	}

	@Override
	protected String getSmsFilter() {
		// A row with a null address fails every <> test and is excluded as well.
		return "type not in (6,5,4,3) AND " + "address<>'go.10086.cn'"
				+ "AND " + "address<>'WAPPush' AND "
				+ "address<>'Service Message'";
	}

}
