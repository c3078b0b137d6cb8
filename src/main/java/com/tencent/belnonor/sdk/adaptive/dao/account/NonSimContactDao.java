/*
 * Keeps undeleted raw contacts whose account name is not 'SIM'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份sim账户联系人
 *
 *
 */
public class NonSimContactDao extends BaseRawContactDao {
	
	public NonSimContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// A null account_name fails the inequality, so such rows are excluded too.
		return "deleted = 0 AND account_name <> 'SIM'";
	}

}
