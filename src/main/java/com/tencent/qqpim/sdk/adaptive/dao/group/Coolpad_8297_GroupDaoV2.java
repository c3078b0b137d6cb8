/*
 * Overrides the two group queries of the system group DAO with one shared filter: only rows not
 * marked deleted and whose account type differs from the card-contacts type. One query returns ID,
 * title and account columns, and the other returns IDs only.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Coolpad_8297_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public Coolpad_8297_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected Cursor queryGroupCursorWithAccount() {
		ContentResolver resolver = contentResolver;
		Uri uri = Groups.CONTENT_URI;
		String[] projection = new String[] { Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE };
		// In SQL, ACCOUNT_TYPE <> ? is not true when the column is NULL, so groups with no account
		// type are dropped as well.
		String selection = Groups.DELETED + "=? AND " + Groups.ACCOUNT_TYPE + " <> ?";
		String[] selectionArgs = new String[] { "0", "com.coolpad.card.contacts" };
		// No sort order is given, so rows come back in whatever order the provider uses.
		return resolver.query(uri, projection, selection, selectionArgs, null);
	}

	// 查询存在的分组 的ID 列表
	@Override
	protected Cursor queryGroupIdCursor() {
		ContentResolver resolver = contentResolver;
		Uri uri = Groups.CONTENT_URI;
		String[] projection = new String[] { Groups._ID };
		// This uses the same filter as queryGroupCursorWithAccount, so the ID list covers the same
		// rows. Change both selections together.
		String selection = Groups.DELETED + "=? AND " + Groups.ACCOUNT_TYPE + " <> ?";
		String[] selectionArgs = new String[] { "0", "com.coolpad.card.contacts" };
		return resolver.query(uri, projection, selection, selectionArgs, null);
	}
}
