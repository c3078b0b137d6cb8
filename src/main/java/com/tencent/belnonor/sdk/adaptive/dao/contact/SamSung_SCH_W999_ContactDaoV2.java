/*
 * Collects undeleted raw contact IDs that belong to neither of two SIM account names, or to no
 * account, querying only the _ID column. getAllEntityId and queryNumberCursor add the
 * getExtraSelection suffix, but getAllEntityId4DelAll does not. Each of the three falls back to
 * the parent's version of the same method when its query gives no cursor or no rows. Failures are
 * logged instead of thrown.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class SamSung_SCH_W999_ContactDaoV2 extends SYSContactDaoV2 {
    public SamSung_SCH_W999_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * 查询SIM卡联系人外的联系人
     */
    protected String getNonSimSelection() {
        // The split literal joins back into 'primary.sim2.account_name'. Rows with a null
        // account_name are matched by the null test.
        return "deleted = 0 AND (account_name is null or (account_name <> 'primary.sim.account_name'" + "AND account_name <> 'primary.sim2" +
                ".account_name'))";
    }

    @Override
    protected void getAllEntityId(ArrayList<String> lst) {
        Cursor cursor = null;
        try {
            String excludeUserProfileAC = getExtraSelection();
            // Only _ID is projected, so getString(0) below reads the row ID as text.
            cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                    "(" + getNonSimSelection() + ")" + excludeUserProfileAC, null, null);
            // Rows are appended to lst without clearing it; an empty result defers entirely to the
            // parent.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    lst.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityId(lst);
            }
        } catch (Throwable th) {
            // Throwables from the query, the loop or the parent fallback all end here, so lst may
            // be only partly filled.
            Logger.e("SamSung_SCH_W999_ContactDaoV2", "getAllEntityId Throwable " + th.getMessage());
            ErrorLogDelegate.logMessage("getAllEntityId Throwable " + th.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.e("SamSung_SCH_W999_ContactDaoV2", "exception when close cursor : " + e.getMessage());
                }
            }
        }

    }

    @Override
    protected Cursor queryNumberCursor() {
        Cursor cursor = null;
        try {
            String excludeUserProfileAC = getExtraSelection();
            cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                    "(" + getNonSimSelection() + ")" + excludeUserProfileAC, null, null);

        } catch (Throwable th) {
            Logger.e("SamSung_SCH_W999_ContactDaoV2", "queryNumber Throwable " + th.getMessage());
        }
        // A cursor returned from this query is already on its first row because moveToFirst moved
        // it, so callers must read the current row before moving on.
        if (cursor == null || cursor.moveToFirst() == false) {
            if (cursor != null) {
                cursor.close();
            }
            // The empty cursor is closed before it is replaced, so only the parent's cursor stays
            // open.
            cursor = super.queryNumberCursor();
        }
        return cursor;
    }

    @Override
    public void getAllEntityId4DelAll(ArrayList<String> lst) {
        Cursor cursor = null;
        try {
            cursor =
                    contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID}, getNonSimSelection(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    lst.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityId4DelAll(lst);
            }
        } catch (Throwable th) {
            Logger.e("SamSung_SCH_W999_ContactDaoV2", "getAllEntityId Throwable " + th.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
