/*
 * Prefers raw contacts from the two named accounts in three lookups: delete-all ids, default ids
 * and the number query. Each lookup runs its own narrow query first. It falls back to the parent
 * SYSContactDaoV2 version only when that query yields a null cursor or no rows. The default id
 * list and the number query append getFilterString() to their selection, and the default id list
 * then resets groupDao.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

/**
 * 优先查询HTC或pcsc账户的联系人，查询不到时使用默认查询
 * 
 *
 */
public class HtcPcscQueryContactDao extends SYSContactDaoV2 {

	public HtcPcscQueryContactDao(Context context) {
		super(context);
	}

	@Override
	protected void getAllEntityId4DelAll(ArrayList<String> ids) {
		
		Cursor cursor = null;
		try {
			// Reads only the _ID column. Matching ids are appended to the caller's list in cursor
			// order.
			cursor = this.contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
					"deleted = 0 AND (account_name = 'HTC' or account_name = 'pcsc')", null, null);
			if (null != cursor && cursor.moveToFirst()) {
				String id = null;
				while (cursor.isAfterLast() == false) {
					id = cursor.getString(0);
					ids.add(id);
					cursor.moveToNext();
				}
			} else {
				super.getAllEntityId4DelAll(ids);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected void getAllEntityIdDefault(ArrayList<String> ids) {
		Cursor cursor = null;
		try {
			String substring = getFilterString();
			// getFilterString() is glued right after the closing parenthesis, so any text it
			// returns has to begin with its own SQL connector.
			cursor = this.contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, "(deleted = 0 AND account_name = 'pcsc')" + substring, null, null);
			if (null != cursor && cursor.moveToFirst()) {
				String id = null;
				while (cursor.isAfterLast() == false) {
					id = cursor.getString(0);
					ids.add(id);
					cursor.moveToNext();
				}
			} else {
				super.getAllEntityIdDefault(ids);
			}
			// Runs after either branch, but is skipped if an exception is thrown before it.
			groupDao.reset();
		} catch (Throwable th) {
			th.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	@Override
	protected Cursor queryNumberDefault() {
		Cursor cursor = null;
		try {
			String substring = getFilterString();
			cursor = this.contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, "(deleted = 0 AND (account_name = 'HTC' or account_name = 'pcsc'))" + substring, null, null);
		} catch (Throwable th) {
			th.printStackTrace();
		}
		// A non-empty cursor is returned open and positioned on its first row, and the caller must
		// close it.
		if (null != cursor && cursor.moveToFirst()) {
			return cursor;
		} else {
			// The empty cursor is closed before the parent query replaces it.
			if (cursor != null) {
				cursor.close();
			}
			return super.queryNumberDefault();
		}
	}

}
