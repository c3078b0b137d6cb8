/*
 * Keeps undeleted raw contacts whose account name is none of 'SIM0', 'UIM' or 'USIM0'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份sim0,uim,usim0的联系人
 *
 *
 */
public class Sim0UimUsim0ContactDao extends BaseRawContactDao {
	
	public Sim0UimUsim0ContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// A null account_name fails every inequality, so such rows are excluded.
		return "deleted = 0 AND account_name <> 'SIM0' AND account_name <> 'UIM' AND account_name <> 'USIM0'";
	}

}
