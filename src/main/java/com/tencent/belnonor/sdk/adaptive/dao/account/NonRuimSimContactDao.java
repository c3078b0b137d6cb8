/*
 * Keeps undeleted raw contacts that have no account name or whose name is neither 'RUIM' nor
 * 'SIM'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份sim和ruim账户联系人
 *
 *
 */
public class NonRuimSimContactDao extends BaseRawContactDao {
	
	public NonRuimSimContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// The "is null" branch keeps rows without an account name.
		return "deleted = 0 AND (account_name is null or (account_name <> 'RUIM' and account_name <> 'SIM'))";
	}

}
