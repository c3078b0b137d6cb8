/*
 * Keeps undeleted raw contacts that have no account name or whose name is none of four SIM slot
 * names, and strips spaces and hyphens from numbers.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class UsimSimNumberCleanContactDao extends BaseRawContactDao {
	
	public UsimSimNumberCleanContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND (account_name is null or (account_name <> 'USIM1' AND account_name <> 'SIM0' AND account_name <> 'USIM0' AND account_name <> 'SIM1'))";
	}

	@Override
	protected String needDelNumSpace(String temp) {
		if (null != temp && temp.length() > 0) {
			// For example, "12 34-56" becomes "123456". Null and empty input is returned
			// unchanged.
			temp = temp.replaceAll(" ", "").replaceAll("-", "");
		}
		return temp;
	}

}
