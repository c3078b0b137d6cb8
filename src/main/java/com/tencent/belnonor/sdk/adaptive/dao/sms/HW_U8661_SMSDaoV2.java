/*
 * Overrides only the SMS selection filter of SYSSmsDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * 机型HW_U8661短信备份类
 *
 *
 */
public class HW_U8661_SMSDaoV2 extends SYSSmsDaoV2 {

	public HW_U8661_SMSDaoV2(Context ctx) {
		super(ctx);
	}

	@Override
	protected String getSmsFilter() {
		// Excludes types 3 to 6 and the sender 'WAP Push', written with a space; null addresses
		// also fail <>.
		return "type not in (6,5,4,3) AND address<>'WAP Push'";
	}
}
