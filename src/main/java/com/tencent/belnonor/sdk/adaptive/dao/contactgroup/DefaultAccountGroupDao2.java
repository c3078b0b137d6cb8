/*
 * Writes every group into one fixed account name and type, marked not visible, and never reads
 * accountInfo.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class DefaultAccountGroupDao2 extends SYSContactGroupDaoV2 {

	public DefaultAccountGroupDao2(Context context) {
		super(context);
	}

	@Override
	protected void fillAccount(ContentValues values) {
		// Visibility is the integer 0 here, while several sibling DAOs write 1.
		values.put(Groups.GROUP_VISIBLE, 0);
		values.put(Groups.ACCOUNT_NAME,"default");
		values.put(Groups.ACCOUNT_TYPE,"com.android.contacts.default");
	}
	
}
