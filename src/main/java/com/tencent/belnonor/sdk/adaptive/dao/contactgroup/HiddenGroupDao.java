/*
 * Marks every group being written as not visible and sets no account columns.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HiddenGroupDao extends SYSContactGroupDaoV2 {

	public HiddenGroupDao(Context context) {
		super(context);
	}
	
	@Override
	protected void fillAccount(ContentValues values) {
		// Visibility is the integer 0 here, while other DAOs write it as an int or a string.
		values.put(Groups.GROUP_VISIBLE, 0);
	}
	
	
}
