/*
 * Only forwards the context to its parent; every other behaviour is inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class SamSung_N9008V_ContactDaoV2 extends SamSung_Base_SIM_ContactDaoV2 {

	public SamSung_N9008V_ContactDaoV2(Context context) {
		super(context);
	}

}
