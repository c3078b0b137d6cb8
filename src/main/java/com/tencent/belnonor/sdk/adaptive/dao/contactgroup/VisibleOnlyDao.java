/*
 * Contact-group DAO whose only override adds GROUP_VISIBLE 1 to group values, leaving account
 * columns unset.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class VisibleOnlyDao extends SYSContactGroupDaoV2 {
	public VisibleOnlyDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillAccount(ContentValues cv) {
		cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
	}
}
