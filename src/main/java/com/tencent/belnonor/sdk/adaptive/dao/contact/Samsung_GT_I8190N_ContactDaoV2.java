/*
 * Filters to undeleted raw contacts whose account_name differs from one SIM name; null names
 * compare as NULL and drop out.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class Samsung_GT_I8190N_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public Samsung_GT_I8190N_ContactDaoV2(Context context) {
		super(context);
	}
	
    @Override
    protected String getSelection() {
        return "deleted = 0 AND account_name <> 'primary.sim.account_name' ";
    }
}
