/*
 * Ties both reading and writing of groups to one hard-coded account. The account-aware query
 * returns only non-deleted groups with that account name, and new groups are written into that
 * account and marked visible.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class SamsungPhoneGroupDao extends SYSContactGroupDaoV2 {

	public SamsungPhoneGroupDao(Context context) {
		super(context);
	}
	
	@Override
	protected Cursor queryGroupCursorWithAccount() {
		return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
				new String[] { Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE },
				Groups.DELETED + " = ? "
						+ " AND " 
						+ Groups.ACCOUNT_NAME + " = ? ",
				new String[] { "0", "vnd.sec.contact.phone" }, null);
	}
	
	@Override
	protected void fillAccount(ContentValues values) {
		// Ignores accountInfo and writes the same name the query filters on, so groups created
		// here show up in that query.
		values.put(Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
		values.put(Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
		values.put(Groups.GROUP_VISIBLE, "1");
	}

}
