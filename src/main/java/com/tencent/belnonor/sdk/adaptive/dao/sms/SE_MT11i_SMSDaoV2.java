/*
 * Overrides only the SMS selection filter of SYSSmsDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * 索尼 MT11i 短信备份处理
 *
 *
 */
public class SE_MT11i_SMSDaoV2 extends SYSSmsDaoV2 {

	public SE_MT11i_SMSDaoV2(Context context) {
		super(context);
	}

	@Override
	protected String getSmsFilter() {
		// Drops types 3 to 6 and two fixed sender addresses; null addresses also fail <>.
		return "type not in (6,5,4,3) AND address<>'go.10086.cn'AND address<>'WAPPush'";
	}

}
