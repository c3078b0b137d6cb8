/*
 * Writes the inherited account into group rows and sets every row visible. It also narrows the
 * three group queries to non-deleted groups outside the 'USIM Account' type. The queries bind
 * their values as selection arguments and differ only in the columns they project.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Lenovo_P700_LeWa_GroupDaoV2 extends SYSContactGroupDaoV2 {
	public Lenovo_P700_LeWa_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final void fillAccount(ContentValues value) {
		// When key or value is null or empty, the account columns are left out, but visibility is
		// still set below.
		if (accountInfo != null 
				&& accountInfo.key != null
				&& accountInfo.key.length() > 0
				&& accountInfo.value != null 
				&& accountInfo.value.length() > 0) {
			value.put(ContactsContract.Groups.ACCOUNT_NAME, accountInfo.key);
			value.put(ContactsContract.Groups.ACCOUNT_TYPE, accountInfo.value);
		}
		// This sits outside the check, so each row gets GROUP_VISIBLE "1" whether or not an
		// account was written.
		value.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
	}

	/**
	 * 获得所有分组相关内容的Cursor
	 */
	@Override
	protected final Cursor queryGroupCursorWithAccount() {
		// Arguments bind in order: "0" to DELETED and "USIM Account" to ACCOUNT_TYPE. The "<> ?"
		// test also excludes rows whose account type is NULL, because a comparison with NULL is
		// never true in SQL.
		return contentResolver.query(
				ContactsContract.Groups.CONTENT_URI, 
				new String[] { 
						ContactsContract.Groups._ID,
						ContactsContract.Groups.TITLE,
						ContactsContract.Groups.ACCOUNT_NAME, 
						ContactsContract.Groups.ACCOUNT_TYPE }, 
				ContactsContract.Groups.DELETED + "=? AND "
						+ ContactsContract.Groups.ACCOUNT_TYPE + " <> ?",
				new String[] { "0", "USIM Account" }, 
				null);
	}
	/**
	 * 获得所有分组ID的Cursor
	 */
	@Override
	protected final Cursor queryGroupIdCursor() {
		// Same selection and arguments as above, projecting only the id.
		return contentResolver.query(
				ContactsContract.Groups.CONTENT_URI, 
				new String[] { ContactsContract.Groups._ID, }, 
				ContactsContract.Groups.DELETED + "=? AND "+ ContactsContract.Groups.ACCOUNT_TYPE + " <> ?",
				new String[] { "0", "USIM Account" }, 
				null);
	}
	@Override
	protected final Cursor queryGroupCursor() {
		// Same selection with id and title; changing the filter means editing all three queries.
		return contentResolver.query(
				ContactsContract.Groups.CONTENT_URI,
				new String[] { 
						ContactsContract.Groups._ID,
						ContactsContract.Groups.TITLE },
				ContactsContract.Groups.DELETED + "=? AND "+ ContactsContract.Groups.ACCOUNT_TYPE + " <> ?" , 
				new String[] { "0", "USIM Account" }, 
				null);
	}
}
