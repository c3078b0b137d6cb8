/*
 * Keeps undeleted raw contacts that have no account name or are outside 'RUIM' and 'SIM', and
 * strips spaces and hyphens from phone numbers.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份sim和ruim账户的联系人，去除号码中的空格及"-"
 *
 *
 */
public class NonRuimSimNumberCleanContactDao extends BaseRawContactDao {
	
	public NonRuimSimNumberCleanContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND (account_name is null or (account_name <> 'RUIM' and account_name <> 'SIM'))";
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
