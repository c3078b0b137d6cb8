package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.qqpim.sdk.sync.contact.SYSContactGroupDaoV2;

public class Nokia_X_MIUI_GroupDaoV2 extends SYSContactGroupDaoV2
{
	public Nokia_X_MIUI_GroupDaoV2(Context cont) {
		super(cont);
	}

	/**
	 * Writes nothing unless accountInfo has a non-empty name and type. An email account type is
	 * replaced by the default contacts account.
	 */
	@Override
	protected void putAccountValues(ContentValues values) {
		if (accountInfo != null && accountInfo.accountName != null && accountInfo.accountName.length() > 0
				&& accountInfo.accountType != null && accountInfo.accountType.length() > 0) {
			if (!accountInfo.accountType.equals("com.android.email")) {
				values.put("account_name", accountInfo.accountName);
				values.put("account_type", accountInfo.accountType);
			} else {
				values.put("account_name", "default");
				values.put("account_type", "com.android.contacts.default");
			}
		}
	}
}
