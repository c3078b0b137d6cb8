/*
 * Adds nothing; all SMS handling comes from Samsung_Base_WAPPUSH_SMSDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

/**
 * SAMSUNG_SCH_W999短信处理
 *
 *
 */
public class SAMSUNG_SCH_W999_SMSDaoV2 extends Samsung_Base_WAPPUSH_SMSDaoV2 {

	public SAMSUNG_SCH_W999_SMSDaoV2(Context context) {
		super(context);
	}

}
