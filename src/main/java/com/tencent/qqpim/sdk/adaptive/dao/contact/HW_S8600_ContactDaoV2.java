/*
 * Lists and counts raw contacts while leaving out deleted rows and rows whose account name is CDMA
 * or GSM. getSelection supplies the shared filter. getAllEntityId and queryNumberCursor wrap that
 * filter in parentheses and append getExtraSelection(), while getAllEntityId4DelAll uses it on its
 * own. Each query reads only the _ID column. When a query returns no cursor or no rows, the parent
 * class's version of the same method runs instead.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.RawContacts;

import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class HW_S8600_ContactDaoV2 extends SYSContactDaoV2 {

	public HW_S8600_ContactDaoV2(Context context) {
		super(context);
	}

	/**
	 * In SQL a null account_name makes both <> tests null, so rows with no account name are
	 * excluded along with the CDMA and GSM ones.
	 */
	protected String getSelection() {
		return RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " <> 'CDMA' AND " + RawContacts.ACCOUNT_NAME + " <> 'GSM'";
	}

	@Override
	protected void getAllEntityId(ArrayList<String> listEntityIds) {
		Cursor cursor = null;
		try {
			// The parentheses keep this selection grouped whatever getExtraSelection() appends.
			String _selection = "(" + getSelection() + ")" + getExtraSelection();
			cursor = contentResolver.query(RawContacts.CONTENT_URI,
					new String[] { BaseColumns._ID },
					_selection, null, null);

			// IDs are appended to the caller's list, which is not cleared first, and an empty
			// result hands the whole job to the parent query. If the query throws, the catch only
			// logs it and no fallback runs.
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					listEntityIds.add(cursor.getString(0));
					cursor.moveToNext();
				}
			} else {
				super.getAllEntityId(listEntityIds);
			}
		} catch (Throwable e) {
			Logger.e("HUAWEI_S8600_ContactDaoV2",
					"getAllEntityId Throwable " + e.getMessage());
			ErrorLogDelegate.logMessage("getAllEntityId Throwable " + e.getMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.e("HUAWEI_S8600_ContactDaoV2", "exception when close cursor : " + e.getMessage());
				}
			}
		}
	}

	@Override
	protected Cursor queryNumberCursor() {
		Cursor cursor = null;
		try {
			String _selection = "(" + getSelection() + ")" + getExtraSelection();
			cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] { BaseColumns._ID }, _selection, null, null);
		} catch (Throwable e) {
			Logger.e("HUAWEI_S8600_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
		}

		// 重置结果游标
		if (cursor == null || !cursor.moveToFirst()) {
			// A cursor with no rows is closed before the parent's cursor replaces it. A non-empty
			// cursor is returned on its first row, and the caller must close it.
			if (cursor != null) {
				cursor.close();
			}
			cursor = super.queryNumberCursor();
		}
		return cursor;
	}

	@Override
	protected void getAllEntityId4DelAll(ArrayList<String> list) {
		Cursor cursor = null;
		try {
			// getExtraSelection() is not appended here, so delete-all gathers every row that the
			// base filter alone matches.
			cursor = contentResolver.query(RawContacts.CONTENT_URI,
					new String[] { BaseColumns._ID },
					getSelection(), null, null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					list.add(cursor.getString(0));
					cursor.moveToNext();
				}
			} else {
				super.getAllEntityId4DelAll(list);
			}
		} catch (Throwable e) {
			Logger.e("HUAWEI_S8600_ContactDaoV2",
					"getAllEntityId4DelAll Throwable " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
