/*
 * Selects undeleted raw contacts whose account type is NULL or none of 'USIM Account', 'SIM
 * Account' and 'com.oppo.contacts.sim'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 
 * 去除sim卡|usim|oppo联系人
 */
public class NullOrExcludeUsimSimDao extends BaseRawContactDao{

	public NullOrExcludeUsimSimDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND (account_type is null or (account_type <> 'USIM Account' and account_type<>'SIM Account' and account_type <> 'com.oppo.contacts.sim'))";
	}

}
