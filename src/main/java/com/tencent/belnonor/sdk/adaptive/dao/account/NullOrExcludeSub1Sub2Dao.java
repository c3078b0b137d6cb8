/*
 * Selects undeleted raw contacts whose account name is NULL or neither 'c_contact_sub1' nor
 * 'c_contact_sub2'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class NullOrExcludeSub1Sub2Dao extends BaseRawContactDao{

	public NullOrExcludeSub1Sub2Dao( Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND (account_name is null or (account_name <> 'c_contact_sub1' AND account_name <>'c_contact_sub2'))";
	}

}
