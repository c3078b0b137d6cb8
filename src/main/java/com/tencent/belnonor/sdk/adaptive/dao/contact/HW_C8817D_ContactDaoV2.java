/*
 * Contact DAO variant whose getSelection keeps only undeleted rows whose account type is null or
 * differs from both of two fixed SIM account types.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class HW_C8817D_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public HW_C8817D_ContactDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected String getSelection() {
		return ("deleted = 0 AND (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))");
	}

}
