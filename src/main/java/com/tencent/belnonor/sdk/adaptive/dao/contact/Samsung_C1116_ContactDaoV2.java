/*
 * Selects undeleted raw contacts not on one SIM account name; a null account_name makes the
 * comparison NULL, excluding that row.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class Samsung_C1116_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public Samsung_C1116_ContactDaoV2(Context context) {
		super(context);
	}
	
    @Override
    protected String getSelection() {
        return "deleted = 0 AND account_name <> 'primary.sim.account_name' ";
    }
}
