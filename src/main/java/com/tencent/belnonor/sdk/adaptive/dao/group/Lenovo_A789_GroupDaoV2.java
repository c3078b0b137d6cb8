/*
 * Overrides the three group queries so each reads only non-deleted groups and skips groups whose
 * account type is 'USIM Account'. The three differ only in projection: id, title and account
 * columns; id alone; or id and title.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * 
 * 针对联想A789的特殊适配
 * 
 */

public class Lenovo_A789_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public Lenovo_A789_GroupDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * 获得所有分组相关内容的Cursor
	 */
	@Override
	protected final Cursor queryGroupCursorWithAccount() {
		// The explicit "is null" branch keeps groups that have no account type. A plain "<>" test
		// against NULL is never true in SQL, so without it those rows would drop out. The
		// selection is built inline, with no arguments.
		return contentResolver.query(
				ContactsContract.Groups.CONTENT_URI,
				new String[] { 
						ContactsContract.Groups._ID,
						ContactsContract.Groups.TITLE,
						ContactsContract.Groups.ACCOUNT_NAME, 
						ContactsContract.Groups.ACCOUNT_TYPE },
				ContactsContract.Groups.DELETED +" = 0 AND (" + ContactsContract.Groups.ACCOUNT_TYPE +" is null or "+ContactsContract.Groups.ACCOUNT_TYPE+" <> 'USIM Account')" , 
				null, 
				null);
	}
	/**
	 * 获得所有分组ID的Cursor
	 */
	@Override
	protected final Cursor queryGroupIdCursor() {
		// Same filter as the account query, projecting only the id column.
		return contentResolver.query(
				ContactsContract.Groups.CONTENT_URI,
				new String[] { ContactsContract.Groups._ID, },
				ContactsContract.Groups.DELETED +" = 0 AND (" + ContactsContract.Groups.ACCOUNT_TYPE +" is null or "+ContactsContract.Groups.ACCOUNT_TYPE+" <> 'USIM Account')", 
				null, 
				null);
	}
	@Override
	protected final Cursor queryGroupCursor() {
		// Same filter again, with id and title; all three selections must be kept in step when the
		// excluded account type changes.
		return contentResolver.query(
				ContactsContract.Groups.CONTENT_URI,
				new String[] { 
						ContactsContract.Groups._ID,
						ContactsContract.Groups.TITLE },
				ContactsContract.Groups.DELETED +" = 0 AND (" + ContactsContract.Groups.ACCOUNT_TYPE +" is null or "+ContactsContract.Groups.ACCOUNT_TYPE+" <> 'USIM Account')", 
				null, 
				null);
	}
}
