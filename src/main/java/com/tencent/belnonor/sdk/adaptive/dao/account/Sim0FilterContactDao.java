/*
 * Keeps undeleted raw contacts that have no account name or whose name is not 'SIM0'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份sim0联系人
 *
 *
 */
public class Sim0FilterContactDao extends BaseRawContactDao {
	
	public Sim0FilterContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// The "is null" branch keeps rows without an account name.
		return "deleted = 0 AND (account_name is null or account_name <> 'SIM0')";
	}

}
