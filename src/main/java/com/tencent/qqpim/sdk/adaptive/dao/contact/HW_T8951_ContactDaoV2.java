/*
 * Lists and counts raw contacts, excluding deleted rows and rows whose account name is SIM0 while
 * keeping rows that have no account name. getSelection holds that filter. getAllEntityId and
 * queryNumberCursor group the filter in parentheses and append getExtraSelection(), and
 * getAllEntityId4DelAll uses it alone. Each query selects only _ID and hands over to the parent
 * class's method when it gets no cursor or no rows.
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

public class HW_T8951_ContactDaoV2 extends SYSContactDaoV2 {

	public HW_T8951_ContactDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * The is null branch is needed because NULL <> 'SIM0' is not true in SQL, so without it rows
	 * with no account name would drop out. For example, null passes, 'SIM0' fails and 'Phone'
	 * passes.
	 */
	protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND (" + RawContacts.ACCOUNT_NAME + " is null or " + RawContacts.ACCOUNT_NAME + " <> 'SIM0')";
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

			// IDs go onto the end of the caller's list. A null or empty cursor runs the parent's
			// getAllEntityId instead, whereas an exception is logged and skips that fallback.
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					listEntityIds.add(cursor.getString(0));
					cursor.moveToNext();
				}
			} else {
				super.getAllEntityId(listEntityIds);
			}
		} catch (Throwable e) {
			Logger.e("HW_T8951_ContactDaoV2",
					"getAllEntityId Throwable " + e.getMessage());
			ErrorLogDelegate.logMessage("getAllEntityId Throwable " + e.getMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.e("HW_T8951_ContactDaoV2", "exception when close cursor : " + e.getMessage());
				}
			}
		}
	}

	@Override
	protected Cursor queryNumberCursor() {
        Cursor cursor = null;
        try {
            String _selection = "(" + getSelection() + ")" + getExtraSelection();
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{BaseColumns._ID}, _selection, null, null);
        } catch (Throwable e) {
            Logger.e("HW_T8951_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
        }

        //重置结果游标
        if (cursor == null || !cursor.moveToFirst()) {
            // The empty cursor is closed before being swapped for the parent's, so it is not
            // leaked. The returned cursor is left on its first row for the caller, who closes it.
            if (cursor != null) {
                cursor.close();
            }
            cursor = super.queryNumberCursor();
        }
        return cursor;
    }
	
	 @Override
	 protected void getAllEntityId4DelAll(ArrayList<String> listEntityIds) {
	        Cursor cursor = null;
	        try {
	            // No getExtraSelection() is appended here, so delete-all takes every row
	            // getSelection matches, even rows the extra filter keeps out of the ID list.
	            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{BaseColumns._ID},
	                    getSelection(), null, null);
	            if (cursor != null && cursor.moveToFirst()) {
	                while (!cursor.isAfterLast()) {
	                	listEntityIds.add(cursor.getString(0));
	                    cursor.moveToNext();
	                }
	            } else {
	                super.getAllEntityId4DelAll(listEntityIds);
	            }
	        } catch (Throwable e) {
	        	Logger.e("HW_T8951_ContactDaoV2", "getAllEntityId4DelAll Throwable " + e.getMessage());
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
	    }
}
