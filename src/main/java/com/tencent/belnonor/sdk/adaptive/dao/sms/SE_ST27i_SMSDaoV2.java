/*
 * Changes only the SMS selection filter inherited from SYSSmsDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * SE_ST27i手机
 *
 *
 */
public class SE_ST27i_SMSDaoV2 extends SYSSmsDaoV2 {

	public SE_ST27i_SMSDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected String getSmsFilter() {
		// Excludes types 3 to 6 and two fixed addresses; a null address makes the group null and
		// drops the row.
		return "type not in (6,5,4,3) AND " +
				"(address<>'WAPPush' AND address<>'go.10086.cn')";
	}
}
