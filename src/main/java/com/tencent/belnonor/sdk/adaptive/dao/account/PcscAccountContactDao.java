/*
 * Selects only undeleted raw contacts in the 'pcsc' account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 从pcsc备份联系人
 *
 *
 */
public class PcscAccountContactDao extends BaseRawContactDao {
	
	public PcscAccountContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// Rows with a null account_name never match.
		return "deleted = 0 AND account_name = 'pcsc'";
	}

}
