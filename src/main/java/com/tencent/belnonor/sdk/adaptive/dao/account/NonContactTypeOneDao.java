/*
 * Selects undeleted raw contacts with a contact_type other than 1; rows where it is NULL are
 * skipped.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class NonContactTypeOneDao extends BaseRawContactDao{

	public NonContactTypeOneDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND contact_type <> 1";
	}
}
