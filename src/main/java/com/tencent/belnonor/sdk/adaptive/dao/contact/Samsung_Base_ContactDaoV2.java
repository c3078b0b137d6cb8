/*
 * Limits raw contact ID queries to undeleted rows whose account_name equals one fixed phone
 * account, passed as a bound argument. Each of the three overrides runs that query first. It uses
 * the parent's version of the same method only when the query gives no cursor or no rows.
 * Exceptions are logged and swallowed.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class Samsung_Base_ContactDaoV2 extends SYSContactDaoV2 {

	public Samsung_Base_ContactDaoV2(Context context) {
		super(context);
	}

	@Override
	protected Cursor queryNumberCursor() {
		Cursor cursor = null;
		try {
			String excludeUserProfileAC = getExtraSelection();
			// Rows with a null account_name never satisfy = ?, so they are reached only through
			// the parent fallback when no row matches.
			cursor =contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
					"(deleted = 0 AND account_name = ? )" + excludeUserProfileAC,
					new String[] { "vnd.sec.contact.phone" }, null);
					
			
		} catch (Throwable th) {
			Logger.e("Samsung_Base_ContactDaoV2", "queryNumber Throwable " + th.getMessage());
		}
		// A cursor taken from this query already sits on its first row; the caller must close
		// whichever cursor it gets.
		if (cursor == null || cursor.moveToFirst() == false) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = super.queryNumberCursor();
		}
		return cursor;
	}
	
	
	@Override
	protected void getAllEntityId(ArrayList<String> lst) {
		Cursor cursor = null;
		try {
			String excludeUserProfileAC = getExtraSelection();
			cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
					"(deleted = 0 AND account_name = ? )" + excludeUserProfileAC,
					new String[] { "vnd.sec.contact.phone" }, null);
			// IDs are added to the caller's list without clearing it first.
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					lst.add(cursor.getString(0));
					cursor.moveToNext();
				}
			} else {
				super.getAllEntityId(lst);
			}
		} catch (Throwable th) {
			// A failure inside the parent fallback is caught here as well.
			Logger.e("Samsung_Base_ContactDaoV2", "getAllEntityId Throwable " + th.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
	
    @Override
    public void getAllEntityId4DelAll(ArrayList<String> lst) {
        Cursor cursor = null;
        try {
            // The selection suffix is not appended here, unlike queryNumberCursor and
            // getAllEntityId.
            cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {ContactsContract.RawContacts._ID},
            		"deleted = 0 AND account_name = ? ", new String[] { "vnd.sec.contact.phone" }, null);
            // Example: two undeleted phone-account rows give two IDs and the parent is not called;
            // zero rows hand the whole job to the parent.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    lst.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityId4DelAll(lst);
            }
        } catch (Throwable th) {
            Logger.e("Samsung_Base_ContactDaoV2", "getAllEntityId Throwable " + th.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
