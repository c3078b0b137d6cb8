/*
 * Reads contacts through the SIM base DAO, changing only the query selection.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Base_ContactDaoV2;
import android.content.Context;

public class Samsung_I959_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public Samsung_I959_ContactDaoV2(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// skip contacts stored in the two SIM accounts
		return "deleted = 0 " + "and account_name<>'" + "primary.sim.account_name" + "' " + "and account_name<>'"
				+ "primary.sim2.account_name" + "'";
	}
}
