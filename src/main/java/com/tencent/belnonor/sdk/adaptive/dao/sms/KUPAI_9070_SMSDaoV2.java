/*
 * Adds no behaviour; all of it comes from KUPAI_Base_SMSDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

/**
 * 酷派9070短信处理类
 */
public class KUPAI_9070_SMSDaoV2 extends KUPAI_Base_SMSDaoV2 {

	public KUPAI_9070_SMSDaoV2(Context context) {
		super(context);
	}

}
