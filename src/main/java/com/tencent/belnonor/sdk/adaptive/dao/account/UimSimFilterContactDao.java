/*
 * Keeps undeleted raw contacts whose account name is neither 'UIM' nor 'SIM' and whose account
 * type is not the listed SIM type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份uim和sim账户联系人
 *
 *
 */
public class UimSimFilterContactDao extends BaseRawContactDao {

	public UimSimFilterContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// A null in either account_name or account_type fails its inequality, so the row is
		// dropped.
		return "deleted = 0 AND account_name <> 'UIM'  AND account_name <> 'SIM' AND account_type <> 'com.android.huawei.sim'";
	}

}
