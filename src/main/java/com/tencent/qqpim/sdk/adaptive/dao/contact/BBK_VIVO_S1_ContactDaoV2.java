/*
 * Reads contacts through the SIM base DAO, changing only the query selection.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Base_ContactDaoV2;
import android.content.Context;

public class BBK_VIVO_S1_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public BBK_VIVO_S1_ContactDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected String getSelection(){
		// The concatenation leaves a double space before indicate_phone_or_sim_contact, which SQL
		// ignores.
		return "deleted = 0 AND " + " " + "indicate_phone_or_sim_contact <> 0";
	}
}
