/*
 * Contact-group DAO bound to a local phone account. Group values are stamped with a fixed account
 * name and type. Both group queries skip deleted rows and the USIM account. While collecting, it
 * drops groups with null titles and the starred and "My Contacts" groups.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class LocalPhoneAccountDao extends SYSContactGroupDaoV2 {
	public LocalPhoneAccountDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillAccount(ContentValues cv) {
		// Name and type are written as a pair, so a group's account here is ("Phone", "Local Phone
		// Account").
		cv.put(ContactsContract.Groups.ACCOUNT_NAME, "Phone");
		cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "Local Phone Account");
	}

	// Groups stored on the USIM card are left out
	@Override
	protected Cursor queryGroupCursorWithAccount() {
		// Selection arguments bind in order: "0" fills DELETED and "USIM Account" fills the type
		// test. Rows still marked deleted are skipped, and the null sort order leaves ordering to
		// the provider.
		return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
				ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE },
				ContactsContract.Groups.DELETED + "=? AND " + ContactsContract.Groups.ACCOUNT_TYPE + " <> ? ",
				new String[] { "0", "USIM Account" }, null);
	}

	@Override
	protected Cursor queryGroupIdCursor() {
		// Uses the same filter as the full-row query but projects only _ID, so both queries see
		// the same set of groups. Change the two selections together.
		return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
				ContactsContract.Groups._ID }, ContactsContract.Groups.DELETED + "=? AND " + ContactsContract.Groups.ACCOUNT_TYPE + " <> ?",
				new String[] { "0", "USIM Account" }, null);
	}

	@Override
	protected void addEntity(List groups, Map groupHashMap, ContactGroup g, VCardMeta groupMeta, String title) {
		// Kept groups are named from their title, listed, and keyed by meta type, with a repeated
		// type overwriting the map entry.
		if (title != null && !title.equals("Starred in Android") && !title.equals("My Contacts")) {
			g.setName(title);
			groups.add(g);
			groupHashMap.put(groupMeta.getType(), g);
        }
	}
}
