/*
 * Overrides only the SMS selection filter of SYSSmsDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * HTC机型的短信处理类
 *
 *
 */
public class HTC_G11_SMSDaoV2 extends SYSSmsDaoV2 {

	public HTC_G11_SMSDaoV2(Context mContext) {
		super(mContext);
	}

	@Override
	protected String getSmsFilter() {
		// Excludes types 3 to 6 and rows addressed 'WAPPush'; since SQL <> gives null on a null
		// address, those rows drop out too.
		return "type not in (6,5,4,3) AND address<>'WAPPush'";
	}

}
