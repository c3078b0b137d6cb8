/*
 * Reads undeleted raw contacts that have no account or any account other than the primary SIM
 * account name.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 过滤 Primary.SIM的所有联系人
 */
public class PrimarySimAccountDao extends BaseRawContactDao { 

	public PrimarySimAccountDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0"
                + " AND " + "(account_name is null" + " or account_name <> 'primary.sim.account_name')";
    }

}
