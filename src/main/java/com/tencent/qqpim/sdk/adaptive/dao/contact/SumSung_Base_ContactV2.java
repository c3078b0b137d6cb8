/*
 * Reads raw-contact ids for undeleted rows whose account name is "vnd.sec.contact.phone", and
 * falls back to the inherited implementation when that query yields nothing. queryPhoneContacts
 * hands back an open cursor, while the two fill methods append each _ID to the caller's list and
 * close their own cursor. The filtered variants add getAccountClause to the selection; the
 * unfiltered one does not.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class SumSung_Base_ContactV2 extends SIM_Acount_Name_ContactDaoV2 {

    public SumSung_Base_ContactV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryPhoneContacts() {
        Cursor cursor = null;
        try {
            // The clause is concatenated right after the closing parenthesis, so it has to carry
            // its own leading operator, for example " AND ...", for the selection to parse.
            String accountType = getAccountClause();
            cursor = contentResolver.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID},
                    "(" + RawContacts.DELETED + " = 0 AND " +
                            RawContacts.ACCOUNT_NAME + " = ?)" + accountType,
                    new String[]{"vnd.sec.contact.phone"}, null);
        } catch (Throwable e) {
            Logger.e("SumSung_Base_ContactV2",
                    "queryNumber Throwable " + e.getMessage());
        }
        // A cursor with rows is returned already moved to its first row, and the caller owns it
        // and must close it. A null or empty result is closed here, and the inherited query is
        // used instead.
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return super.queryPhoneContacts();

    }

    @Override
    protected void fillAllEntityIds(ArrayList<String> entityIds) {
        Cursor cursor = null;
        try {
            String accountType = getAccountClause();
            cursor = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "(" + RawContacts.DELETED + " = 0 AND " +
                                    RawContacts.ACCOUNT_NAME + " = ?)"
                                    + accountType,
                            new String[]{"vnd.sec.contact.phone"}, null);
            // Iteration runs from the first row until past the last, adding column 0 (_ID) as a
            // string. With no rows, the superclass fills the list instead.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    entityIds.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.fillAllEntityIds(entityIds);

            }
        } catch (Throwable t) {
            // A thrown error is only logged, with no fallback, so entityIds keeps whatever ids
            // were appended before the failure.
            Logger.e("SumSung_Base_ContactV2",
                    "getAllEntityId Throwable " + t.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void fillAllEntityIdsUnfiltered(ArrayList<String> entityIds) {
        Cursor cursor = null;
        try {
            cursor = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            RawContacts.DELETED + " = 0 AND " +
                                    RawContacts.ACCOUNT_NAME + " = ?",
                            new String[]{"vnd.sec.contact.phone"}, null);
            // This is the same loop as the filtered variant, but the selection omits
            // getAccountClause, so every undeleted row with this account name is listed.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    entityIds.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.fillAllEntityIdsUnfiltered(entityIds);

            }
        } catch (Throwable t) {
            Logger.e("SumSung_Base_ContactV2",
                    "getAllEntityId Throwable " + t.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
