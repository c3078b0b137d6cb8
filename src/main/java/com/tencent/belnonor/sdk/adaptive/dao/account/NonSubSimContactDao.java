/*
 * Keeps undeleted raw contacts that have no account type or whose type is none of the three listed
 * types.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份subsim联系人
 *
 *
 */
public class NonSubSimContactDao extends BaseRawContactDao {
	
	public NonSubSimContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// The null branch keeps rows without an account type. Every listed type must differ for a
		// row to pass.
		return "deleted = 0 AND (account_type is null or (account_type <> 'com.android.contacts.subsim' and account_type <> 'com.android.contacts.sim' and account_type <> 'com.anddroid.contacts.sim' ))";
	}

}
