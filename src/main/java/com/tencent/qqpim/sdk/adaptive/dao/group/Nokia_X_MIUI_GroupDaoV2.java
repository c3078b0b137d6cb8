/*
 * Group DAO whose only change is choosing the account columns from the inherited accountInfo key
 * and value pair.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Nokia_X_MIUI_GroupDaoV2 extends SYSContactGroupDaoV2
{
	public Nokia_X_MIUI_GroupDaoV2(Context cont) {
		super(cont);
	}

	@Override
	protected void fillAccount(ContentValues values) {
		// If accountInfo is null, or either part is null or empty, values gets no account columns
		// at all.
		if (accountInfo != null && accountInfo.key != null && accountInfo.key.length() > 0
				&& accountInfo.value != null && accountInfo.value.length() > 0) {
			// An email account type is swapped for a default contacts account, so groups are not
			// filed under the email account.
			if (!accountInfo.value.equals("com.android.email")) {
				values.put("account_name", accountInfo.key);
				values.put("account_type", accountInfo.value);
			} else {
				values.put("account_name", "default");
				values.put("account_type", "com.android.contacts.default");
			}
		}
	}
}
