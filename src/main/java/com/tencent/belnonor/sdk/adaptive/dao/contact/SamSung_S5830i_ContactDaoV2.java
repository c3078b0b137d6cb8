/*
 * Reads raw contact IDs from the contacts provider, leaving out rows of one SIM account, and gives
 * inserted rows a fixed phone account. Each ID query builds its filter from getNonSimSelection.
 * When that query returns no cursor or no rows, it hands over to the parent's version of the same
 * method, so the parent's result is only a fallback. Failures are logged rather than thrown.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class SamSung_S5830i_ContactDaoV2 extends SYSContactDaoV2 {
    public SamSung_S5830i_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Sets account name and type to the same fixed value and returns the builder it was given.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        return builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone").withValue(
                ContactsContract.RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
    }

    /**
     * 查询SIM卡联系人外的联系人
     */
    protected String getNonSimSelection() {
        // Raw contacts with a null account_name are matched by the null test.
        return "deleted = 0 AND (account_name is null or account_name <> 'vnd.sec.contact.sim')";
    }

    @Override
    protected void getAllEntityId(ArrayList<String> lst) {
        Cursor cursor = null;
        try {
            String excludeUserProfileAC = getExtraSelection();
            // Wrapping the base filter in parentheses keeps its OR from mixing with whatever
            // getExtraSelection appends after it.
            cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                    "(" + getNonSimSelection() + ")" + excludeUserProfileAC, null, null);
            // A null or empty cursor defers to the parent method; IDs are appended, so earlier
            // contents of lst stay.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    lst.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityId(lst);
            }
        } catch (Throwable th) {
            // Any Throwable, including one from the parent fallback, is logged and swallowed, so
            // lst may hold only part of the IDs.
            Logger.e("SamSung_S5830i_ContactDaoV2", "getAllEntityId Throwable " + th.getMessage());
            ErrorLogDelegate.logMessage("getAllEntityId Throwable " + th.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.e("SamSung_S5830i_ContactDaoV2", "exception when close cursor : " + e.getMessage());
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
            Logger.e("SamSung_S5830i_ContactDaoV2", "queryNumber Throwable " + th.getMessage());
        }
        // moveToFirst also leaves a returned cursor on its first row; an empty query result is
        // closed and replaced by the parent's cursor.
        if (cursor == null || cursor.moveToFirst() == false) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = super.queryNumberCursor();
        }
        // The caller owns the returned cursor and must close it; the parent's result is passed
        // through unchanged.
        return cursor;
    }

    @Override
    public void getAllEntityId4DelAll(ArrayList<String> lst) {
        Cursor cursor = null;
        try {
            // Unlike getAllEntityId, no selection suffix is appended here.
            cursor =
                    contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID}, getNonSimSelection(), null, null);
            // Example: a row with deleted = 0 and a null account_name is listed; one on
            // 'vnd.sec.contact.sim' is not.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    lst.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityId4DelAll(lst);
            }
        } catch (Throwable th) {
            Logger.e("SamSung_S5830i_ContactDaoV2", "getAllEntityId4DelAll Throwable " + th.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
