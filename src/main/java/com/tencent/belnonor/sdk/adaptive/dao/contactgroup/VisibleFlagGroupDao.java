/*
 * Sets only the visibility of a group being written, as the string 1, with no account columns.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class VisibleFlagGroupDao extends SYSContactGroupDaoV2 {

	public VisibleFlagGroupDao(Context context) {
		super(context);
	}
	
	@Override
	protected void fillAccount(ContentValues values) {
		// The super method is not called, so no account name or type is put into the values.
		values.put(Groups.GROUP_VISIBLE, "1");
	}

}
