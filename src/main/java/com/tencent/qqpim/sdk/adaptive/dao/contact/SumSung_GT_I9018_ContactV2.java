/*
 * Lists raw-contact ids by selecting undeleted rows whose is_sim column is 0, and defers to the
 * superclass whenever that yields nothing or throws. queryNumberDefault returns an open cursor for
 * the caller to consume. The two getAllEntityId methods append each _ID to the caller's list and
 * close their own cursor. Only the Default variants append getFilterString to the selection.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Acount_Name_ContactDaoV2;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class SumSung_GT_I9018_ContactV2 extends SIM_Acount_Name_ContactDaoV2 {

    public SumSung_GT_I9018_ContactV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cursor = null;
        try {
            // The filter text follows the parenthesized condition with no connector in between, so
            // it must start with its own operator.
            String accountType = getFilterString();
            cursor = contentResolver.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID},
                    "(" + RawContacts.DELETED + " = 0 AND " +
                            "is_sim = 0 )" + accountType,
                    null, null);
        } catch (Throwable e) {
            Logger.e("SumSung_GT_I9108_ContactV2",
                    "queryNumber Throwable " + e.getMessage());
        }
        // A cursor with rows is returned positioned on its first row and left open for the caller.
        // An empty cursor is closed before the inherited query runs, and a query that threw also
        // lands here with a null cursor.
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return super.queryNumberDefault();
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> entityIds) {
        Cursor cursor = null;
        try {
            String accountType = getFilterString();
            cursor = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "(" + RawContacts.DELETED + " = 0 AND " +
                                    "is_sim = 0 )" + accountType,
                            null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    entityIds.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(entityIds);

            }
        } catch (Throwable t) {
            // After logging, the inherited lookup runs; ids appended before the failure stay in
            // the list ahead of whatever it adds.
            Logger.e("SumSung_GT_I9108_ContactV2",
                    "getAllEntityId Throwable " + t.getMessage());
            super.getAllEntityIdDefault(entityIds);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void getAllEntityId4DelAll(ArrayList<String> entityIds) {
        Cursor cursor = null;
        try {
            cursor = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            RawContacts.DELETED + " = 0 AND " +
                                    "is_sim = 0 ",
                            null, null);
            // Unlike the Default variant, no filter string is added, so the result is every
            // undeleted row with is_sim 0, not narrowed by getFilterString.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    entityIds.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityId4DelAll(entityIds);

            }
        } catch (Throwable t) {
            Logger.e("SumSung_GT_I9108_ContactV2",
                    "getAllEntityId Throwable " + t.getMessage());
            super.getAllEntityId4DelAll(entityIds);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
