/*
 * Adds no behaviour; every operation is inherited unchanged from KUPAI_Base_SMSDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

/**
 * 酷派5860S短信处理类
 *
 */
public class CoolPad_5860S_SMSDaoV2 extends KUPAI_Base_SMSDaoV2 {

	public CoolPad_5860S_SMSDaoV2(Context mContext) {
		super(mContext);
	}


}
