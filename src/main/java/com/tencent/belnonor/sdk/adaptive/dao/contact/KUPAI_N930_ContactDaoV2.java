/*
 * Lists raw-contact ids and opens the id cursor by querying RawContacts for non-deleted rows whose
 * ACCOUNT_NAME is "local-contacts". Each override turns to the parent's version when that query
 * yields a null or empty cursor. The two listing methods append _ID strings to the caller's list
 * and then call refreshGroupMap, while queryNumberDefault hands an open cursor to the caller.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;

// Reads only the "local-contacts" account; falls back to the default query when nothing is found
public class KUPAI_N930_ContactDaoV2 extends SIM_Acount_Name_ContactDaoV2 {

    public KUPAI_N930_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Appends each matching row's _ID, read as a string, to entityIds in cursor order; for
     * example, three matching rows add three ids. On a null or empty cursor the parent fills the
     * list instead, and refreshGroupMap runs after either path.
     */
    @Override
    protected void getAllEntityIdDefault(ArrayList entityIds) {
        Cursor cursor = null;
        try {
            String msgs_sim = getFilterString();
            // The parentheses keep the DELETED and account-name tests grouped, so whatever
            // getFilterString appends applies to the whole condition.
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                    "(" + RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ?)" + msgs_sim, new String[]{"local-contacts"}, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                while (!cursor.isAfterLast()) {
                    entityIds.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(entityIds);
            }
            refreshGroupMap();
        } catch (Throwable tr) {
            // Any failure is only logged, including one from the parent fallback or
            // refreshGroupMap. Ids added before it stay in entityIds, and if the query itself
            // threw, no fallback is tried.
            LogUtil.e("KUPAI_N930_ContactDaoV2", "getAllEntityId Throwable " + tr.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same scan and fallback as getAllEntityIdDefault, used for the delete-all case.
     */
    @Override
    protected void getAllEntityId4DelAll(ArrayList entityIds) {
        Cursor cursor = null;
        try {
            // Unlike getAllEntityIdDefault, no selection suffix is appended here. The id set covers
            // every non-deleted row of this account.
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                    RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ?", new String[]{"local-contacts"}, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                while (!cursor.isAfterLast()) {
                    entityIds.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityId4DelAll(entityIds);
            }
            refreshGroupMap();
        } catch (Throwable tr) {
            LogUtil.e("KUPAI_N930_ContactDaoV2", "getAllEntityId4DelAll Throwable " + tr.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns an open cursor that the caller must close. A local-account result comes back already
     * positioned on its first row by the moveToFirst check.
     */
    @Override
    protected Cursor queryNumberDefault() {
        Cursor normalCursor = null;

        try {
            String msgs_sim = getFilterString();
            // If this throws, normalCursor stays null, and the check below handles that like an
            // empty result.
            normalCursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                    "(" + RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ?)" + msgs_sim, new String[]{"local-contacts"}, null);
        } catch (Throwable tr) {
            LogUtil.e("KUPAI_N930_ContactDaoV2", "queryNumber Throwable " + tr.getMessage());
        }

        // An empty local cursor is closed before it is replaced, so only the returned cursor stays
        // open. The parent's cursor is returned without further checks.
        if (normalCursor == null || !normalCursor.moveToFirst()) {
            if (normalCursor != null) {
                normalCursor.close();
            }
            normalCursor = super.queryNumberDefault();
        }

        return normalCursor;
    }
}
