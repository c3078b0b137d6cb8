/*
 * Overrides all three group queries with one shared filter: non-deleted groups whose account name
 * is null or is neither c-contacts nor g-contacts. The queries differ only in projection, from the
 * id alone up to id, title and both account columns.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class NonContactsGroupQueryDao extends SYSContactGroupDaoV2 {

	public NonContactsGroupQueryDao(Context context) {
		super(context);
	}

	@Override
	protected Cursor queryGroupCursor() {
		// The explicit is null test keeps account-less groups, which a bare <> comparison would
		// drop because null <> 'x' is not true in SQL.
		return contentResolver
				.query(ContactsContract.Groups.CONTENT_URI,
						new String[] { Groups._ID, Groups.TITLE },
						Groups.DELETED + " = 0 AND "
								+ " (" + Groups.ACCOUNT_NAME + " is null or ( "
										+ Groups.ACCOUNT_NAME + " <> 'c-contacts' AND "
										+ Groups.ACCOUNT_NAME + " <> 'g-contacts'))",
						null, null);
	}

	@Override
	protected Cursor queryGroupCursorWithAccount() {
		// Uses the same filter as queryGroupCursor but adds account name and type to the
		// projection; keep the three WHERE clauses in step when editing one.
		return contentResolver
				.query(ContactsContract.Groups.CONTENT_URI,
						new String[] { Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE },
						Groups.DELETED + " = 0 AND "
								+ " (" + Groups.ACCOUNT_NAME + " is null or ( "
								+ Groups.ACCOUNT_NAME + " <> 'c-contacts' AND "
								+ Groups.ACCOUNT_NAME + " <> 'g-contacts'))",
						null, null);
	}

	@Override
	protected Cursor queryGroupIdCursor() {
		// This is the id-only projection with the same filter; the literals are inlined, so no
		// selection arguments are passed.
		return contentResolver
				.query(ContactsContract.Groups.CONTENT_URI,
						new String[] { Groups._ID },
						Groups.DELETED + " = 0 AND "
								+ " (" + Groups.ACCOUNT_NAME + " is null or ("
								+ Groups.ACCOUNT_NAME + " <> 'c-contacts' AND "
								+ Groups.ACCOUNT_NAME + " <> 'g-contacts'))",
						null, null);
	}

}
