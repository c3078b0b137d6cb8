/*
 * Keeps undeleted raw contacts whose account type is missing or differs from the single listed SIM
 * type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class HuaweiSimFilterContactDao extends BaseRawContactDao {

	public HuaweiSimFilterContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// The null branch keeps rows that have no account type.
		return "deleted = 0 AND (account_type is null or account_type <>'com.android.huawei.sim')";
	}

}
