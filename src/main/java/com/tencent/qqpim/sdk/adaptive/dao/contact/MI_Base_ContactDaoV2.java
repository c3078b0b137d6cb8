/*
 * Reads contacts through the SIM base DAO, changing only the query selection.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Base_ContactDaoV2;
import android.content.Context;

public class MI_Base_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public MI_Base_ContactDaoV2(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// A row with a null account_name fails this equality in SQL and is left out.
		return "deleted = 0 AND " + "account_name = 'default'";
	}
}
