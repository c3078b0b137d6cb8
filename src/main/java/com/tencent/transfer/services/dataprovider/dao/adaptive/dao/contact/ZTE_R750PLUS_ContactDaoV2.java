/*
 * Counts and lists only non-deleted raw contacts whose mode_id is 0, writing both conditions
 * straight into the selection with no bound arguments. The listing appends each match to the
 * caller's list and then resets groupDao. The count query returns its open cursor to the caller.
 * Either method defers to the parent class when its query returns null or no rows.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

public class ZTE_R750PLUS_ContactDaoV2 extends SIM_Acount_Name_ContactDaoV2 {

    public ZTE_R750PLUS_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idlist) {
        Cursor cur = null;
        try {
            // Filtering mode_id in SQL means the cursor holds only matching rows, so the loop
            // needs no per-row test.
            cur = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "deleted = 0"
                                    + " AND mode_id = 0",
                            null,
                            null);
            // Ids are appended in cursor order to whatever idlist already holds.
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    idlist.add(cur.getString(0));
                    cur.moveToNext();
                }
            } else {
                // The parent listing runs only when no row passes the filter.
                super.getAllEntityIdDefault(idlist);
            }
            // Reached after both the filtered loop and the parent fallback, but not after an
            // exception.
            groupDao.reset();
        } catch (Throwable tr) {
            new StringBuilder("getAllEntityId Throwable ")
                    .append(tr.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cur = null;
        try {
            // Same selection as the listing, so the count and the ids describe the same rows.
            cur = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "deleted = 0"
                                    + " AND mode_id = 0",
                            null,
                            null);
        } catch (Throwable tr) {
            new StringBuilder("queryNumber Throwable ")
                    .append(tr.getMessage());
        }
        // A non-empty cursor is returned open on its first row, and the caller must close it. An
        // empty one is closed before the parent query replaces it.
        if (cur != null && cur.moveToFirst()) {

        } else {
            if (cur != null) {
                cur.close();
            }
            cur = super.queryNumberDefault();
        }
        return cur;
    }
}
