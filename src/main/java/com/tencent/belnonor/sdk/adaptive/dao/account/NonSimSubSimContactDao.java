/*
 * Keeps undeleted raw contacts whose account name is neither 'SIM' nor 'SUBSIM', and removes
 * spaces and hyphens from phone numbers.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份sim和subsim账户联系人，去除号码中的空格及"-"
 *
 *
 */
public class NonSimSubSimContactDao extends BaseRawContactDao {
	
	public NonSimSubSimContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND account_name <> 'SIM' AND account_name <> 'SUBSIM'";
	}
	
	@Override
	protected String needDelNumSpace(String temp) {
		if (null != temp && temp.length() > 0) {
			// For example, "12 34-56" yields "123456". Null or empty input is returned unchanged.
			temp = temp.replaceAll(" ", "").replaceAll("-", "");
		}
		return temp;
	}

}
