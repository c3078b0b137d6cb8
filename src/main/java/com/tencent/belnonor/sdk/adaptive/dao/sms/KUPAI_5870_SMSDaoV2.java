/*
 * Inherits every operation unchanged from KUPAI_Base_SMSDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

/**
 * 酷派5870短信处理
 *
 *
 */
public class KUPAI_5870_SMSDaoV2 extends KUPAI_Base_SMSDaoV2 {

	public KUPAI_5870_SMSDaoV2(Context context) {
		super(context);
	}
	
}
