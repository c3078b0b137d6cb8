/*
 * Keeps undeleted raw contacts outside the 'SIM' account and removes spaces and hyphens from phone
 * numbers.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份sim联系人并且去除号码中的空格及"-"
 *
 *
 */
public class SimNumberCleanContactDao extends BaseRawContactDao {
	
	public SimNumberCleanContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// A null account_name fails the inequality and is excluded.
		return "deleted = 0 AND account_name <> 'SIM'";
	}

	@Override
	protected String needDelNumSpace(String temp) {
		if (null != temp && temp.length() > 0) {
			// For example, "12 34-56" becomes "123456". Null and empty input is returned as given.
			temp = temp.replaceAll(" ", "").replaceAll("-", "");
		}
		return temp;
	}

}
