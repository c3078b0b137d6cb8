/*
 * Selects undeleted raw contacts outside 'card-contacts'; NULL account names fail the <> test and
 * drop out too.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 
 *            剔除名片夹联系人
 */
public class ExcludeCardDao extends BaseRawContactDao{

	public ExcludeCardDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND  account_name <> 'card-contacts' ";
	}

}
