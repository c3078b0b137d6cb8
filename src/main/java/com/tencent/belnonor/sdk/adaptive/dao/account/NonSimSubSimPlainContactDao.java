/*
 * Keeps undeleted raw contacts whose account name is neither 'SIM' nor 'SUBSIM', with no number
 * cleaning.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份sim和subsim账户联系人
 *
 *
 */
public class NonSimSubSimPlainContactDao extends BaseRawContactDao {
	
	public NonSimSubSimPlainContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// A null account_name fails both comparisons, so such rows are excluded.
		return " deleted=0 " +
			" AND account_name <> 'SIM' and account_name<>'SUBSIM'";
	}

}
