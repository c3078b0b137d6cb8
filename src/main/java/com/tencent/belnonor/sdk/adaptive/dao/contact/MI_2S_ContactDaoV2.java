/*
 * Contact DAO variant whose getSelection keeps undeleted rows with a null account name or one
 * other than 'USIM' and 'SIM'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class MI_2S_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public MI_2S_ContactDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected String getSelection() {
		return ("deleted = 0 AND (account_name is null or (account_name <> 'USIM' AND account_name <> 'SIM' ))");
	}

}
