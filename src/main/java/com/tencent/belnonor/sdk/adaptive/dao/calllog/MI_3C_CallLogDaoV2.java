/*
 * Only forwards the context to MIUI_Base_CallLogDaoV2 and adds no behaviour.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;

public class MI_3C_CallLogDaoV2 extends MIUI_Base_CallLogDaoV2 {

	public MI_3C_CallLogDaoV2(Context context) {
		super(context);
	}
}
