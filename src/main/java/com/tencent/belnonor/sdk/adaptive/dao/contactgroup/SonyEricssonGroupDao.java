/*
 * Fills the account and visibility columns for a group being written. It prefers the configured
 * accountInfo pair and otherwise uses a fixed account name and type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class SonyEricssonGroupDao extends SYSContactGroupDaoV2 {

	public SonyEricssonGroupDao(Context context) {
		super(context);
	}
	
	@Override
	protected void fillAccount(ContentValues values) {
		// Key and value must both be non-null and non-empty; a half-set pair falls back to the
		// fixed account.
		if (accountInfo != null && accountInfo.key != null
				&& accountInfo.key.length() > 0
				&& accountInfo.value != null
				&& accountInfo.value.length() > 0) {
			values.put(Groups.ACCOUNT_NAME, accountInfo.key);
			values.put(Groups.ACCOUNT_TYPE, accountInfo.value);
		} else {
			values.put(Groups.ACCOUNT_NAME, "Phone contacts");
			values.put(Groups.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
		}
		
		// Visibility is written as the int 1 in either branch.
		values.put(Groups.GROUP_VISIBLE, 1);
	}

}
