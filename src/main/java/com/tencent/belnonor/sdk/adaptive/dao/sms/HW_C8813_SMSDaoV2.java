/*
 * Changes only the SMS selection filter inherited from SYSSmsDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * 华为C8813
 */
public class HW_C8813_SMSDaoV2 extends SYSSmsDaoV2 {

	public HW_C8813_SMSDaoV2(Context context) {
		super(context);
	}

	@Override
	protected String getSmsFilter() {
		// Drops types 3 to 6 and 'WAPPush' senders; a null address makes the whole condition null,
		// so that row is dropped too.
		return "type not in (6,5,4,3) AND address<>'WAPPush'";

	}

}
