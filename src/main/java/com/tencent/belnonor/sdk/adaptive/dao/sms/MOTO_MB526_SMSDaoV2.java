/*
 * Overrides only the SMS selection filter of SYSSmsDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * 摩托罗拉mb526手机短信备份类，过滤不相干的短信
 *
 *
 */
public class MOTO_MB526_SMSDaoV2 extends SYSSmsDaoV2 {

	public MOTO_MB526_SMSDaoV2(Context context) {
		super(context);
	}

	@Override
	protected String getSmsFilter() {
		// Excludes types 3 to 6 and one fixed sender name; null addresses fail <> as well.
		return "type not in (6,5,4,3) AND address<>'浏览器信息'";
	}
}
