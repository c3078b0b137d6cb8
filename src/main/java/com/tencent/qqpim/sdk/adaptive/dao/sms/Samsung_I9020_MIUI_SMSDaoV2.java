/*
 * SMS DAO for this device that adds nothing to Samsung_Base_WAPPUSH_SMSDaoV2; its constructor only
 * forwards the context.
 */
package com.tencent.qqpim.sdk.adaptive.dao.sms;

import com.tencent.belnonor.sdk.adaptive.dao.sms.Samsung_Base_WAPPUSH_SMSDaoV2;
import android.content.Context;

public class Samsung_I9020_MIUI_SMSDaoV2 extends Samsung_Base_WAPPUSH_SMSDaoV2
{
	public Samsung_I9020_MIUI_SMSDaoV2(Context cont) {
		super(cont);
	}
}
