/*
 * Selects only undeleted raw contacts in the 'Phone' account. Subclasses in this package inherit
 * this filter.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 只备份phone账户联系人
 * 
 *
 */
public class PhoneOnlyContactDao extends BaseRawContactDao {

	public PhoneOnlyContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// Rows with a null account_name never match.
		return "deleted = 0 AND account_name = 'Phone'";
	}
	
}
