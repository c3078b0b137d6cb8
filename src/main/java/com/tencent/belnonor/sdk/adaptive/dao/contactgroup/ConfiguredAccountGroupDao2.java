/*
 * Fills the account columns of a group being written from the inherited accountInfo pair, using
 * key as the account name and value as the account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class ConfiguredAccountGroupDao2 extends SYSContactGroupDaoV2 {

	public ConfiguredAccountGroupDao2(Context context) {
		super(context);
	}

	@Override
	protected void fillAccount(ContentValues values) {
		// Both parts must be non-null and non-empty; otherwise no account is set and only
		// GROUP_VISIBLE=1 is written, so a pair with a key but an empty value counts as missing.
		if (accountInfo != null && accountInfo.key != null
				&& accountInfo.key.length() > 0
				&& accountInfo.value != null
				&& accountInfo.value.length() > 0) {
			values.put(Groups.ACCOUNT_NAME, accountInfo.key);
			values.put(Groups.ACCOUNT_TYPE, accountInfo.value);
		} else {
			values.put(Groups.GROUP_VISIBLE, 1);
		}

	}

}
