/*
 * Changes only the SMS selection filter of SYSSmsDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * 摩托罗拉 XT320备份短信类
 */
public class MOTO_XT320_SMSDaoV2 extends SYSSmsDaoV2 {

	public MOTO_XT320_SMSDaoV2(Context context) {
		super(context);
	}

	@Override
	protected String getSmsFilter() {
		// Adds type 107 to the excluded types 3 to 6 and applies no address condition.
		return "type not in (6,5,4,3,107)";
	}

}
