/*
 * Sets the account columns and visibility for a group being written. It uses the configured
 * accountInfo pair if it is complete, and a hard-coded account name and type otherwise.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class FallbackAccountGroupDao extends SYSContactGroupDaoV2 {

	public FallbackAccountGroupDao(Context context) {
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
			values.put(Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
			values.put(Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
		}
		
		// Visibility is written as the string 1 in both branches, after the account columns.
		values.put(Groups.GROUP_VISIBLE, "1");
	}

}
