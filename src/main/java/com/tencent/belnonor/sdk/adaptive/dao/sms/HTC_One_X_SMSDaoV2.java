/*
 * Changes only the SMS selection filter inherited from SYSSmsDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * HTC One X机型短信处理类
 *
 *
 */
public class HTC_One_X_SMSDaoV2 extends SYSSmsDaoV2 {

	public HTC_One_X_SMSDaoV2(Context context) {
		super(context);
	}

	@Override
	protected String getSmsFilter() {
		// Keeps rows outside types 3 to 6 whose address is not 'WAPPush'; null addresses also fail
		// the <> test.
		return "type not in (6,5,4,3) AND address<>'WAPPush'";
	}

}
