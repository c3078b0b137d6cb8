/*
 * Contact-group DAO whose only override stamps group values with a fixed local phone account name
 * and type and sets GROUP_VISIBLE to 0, marking the group not visible.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class LocalPhoneHiddenDao extends SYSContactGroupDaoV2 {
	public LocalPhoneHiddenDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillAccount(ContentValues cv) {
		cv.put(ContactsContract.Groups.ACCOUNT_NAME, "PHONE");
		cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.android.localphone");
		cv.put(ContactsContract.Groups.GROUP_VISIBLE, 0);
	}
}
