/*
 * Selects undeleted raw contacts on neither of two SIM account names; rows with a null
 * account_name fail both comparisons and are excluded.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class Samsung_G7106_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public Samsung_G7106_ContactDaoV2(Context context) {
		super(context);
	}
	
    @Override
    protected String getSelection() {
    	return "deleted = 0 AND account_name <> 'primary.sim.account_name' AND account_name <> 'primary.sim2.account_name' ";
    }
}
