/*
 * Drops raw contacts with a non-zero mode_id from both the id listing and the count query, on top
 * of the deleted = 0 condition. The listing reads every non-deleted row and tests mode_id in Java,
 * while the count query puts mode_id=0 into its selection. Either method falls back to the
 * superclass when its cursor is null or empty.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class ZTE_Base_ContactDaoV2 extends SYSContactDaoV2 {

    public ZTE_Base_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idlist) {
        Cursor cur = null;
        try {
            // Column 1 is mode_id, requested so the loop can check it row by row. deleted is bound
            // as "0".
            cur = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID, "mode_id"},
                            "deleted=?", new String[]{"0"},
                            null);
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    // Rows whose mode_id is anything else, e.g. 1, are skipped. The fallback below
                    // depends only on the cursor being non-empty, so if every non-deleted row has
                    // mode_id 1, idlist gets nothing and the superclass is not consulted.
                    if (cur.getInt(1) == 0) {
                        idlist.add(cur.getString(0));
                    }
                    cur.moveToNext();
                }
            } else {
                // Runs only when there are no non-deleted rows at all, or no cursor.
                super.getAllEntityIdDefault(idlist);
            }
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
            // Both values are bound, so the selection becomes deleted=0 AND mode_id=0, and an
            // empty result here can fall back even when the listing above would not.
            cur = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "deleted=? AND mode_id=?",
                            new String[]{"0", "0"},
                            null);
        } catch (Throwable tr) {
            new StringBuilder("queryNumber Throwable ")
                    .append(tr.getMessage());
        }
        // A non-empty cursor is returned positioned on its first row, and the caller closes it.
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
