/*
 * Keeps undeleted raw contacts that have no account name or whose name is neither 'SUBSIM' nor
 * 'SIM'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份sim和subsim账户联系人
 *
 *
 */
public class SubSimSimContactDao extends BaseRawContactDao {
	
	public SubSimSimContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// The null branch keeps rows without an account name.
		return "deleted = 0 AND (account_name is null or (account_name <> 'SUBSIM' and account_name <> 'SIM'))";
	}

}
