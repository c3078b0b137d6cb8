/*
 * Restricts the inherited count query and id listing to non-deleted raw contacts under account
 * name "vnd.sec.contact.phone". Both methods use the same selection, so they agree on which rows
 * count. When that filter throws or matches nothing, each method defers to the parent class.
 * Inserts are left to the parent unchanged.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

public class SumSung_SGH_I577_ContactV2 extends SIM_Acount_Name_ContactDaoV2 {

    public SumSung_SGH_I577_ContactV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cur = null;
        try {
            // If the query throws, cur stays null and the parent query is used instead.
            cur = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "deleted = 0"
                                    + " AND "
                                    + RawContacts.ACCOUNT_NAME
                                    + " = ? ",
                            new String[]{"vnd.sec.contact.phone"},
                            null);
        } catch (Throwable tr) {
            new StringBuilder("queryNumber Throwable ")
                    .append(tr.getMessage());
        }
        // A cursor with at least one row is returned open and positioned on its first row, and the
        // caller must close it.
        if (cur != null && cur.moveToFirst()) {

        } else {
            if (cur != null) {
                cur.close();
            }
            // The empty cursor was closed just above, so only the parent's cursor is handed back.
            cur = super.queryNumberDefault();
        }
        return cur;
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idlist) {
        Cursor cur = null;
        try {
            cur = contentResolver
                    .query(
                            RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "deleted = 0"
                                    + " AND "
                                    + RawContacts.ACCOUNT_NAME
                                    + " = ? ",
                            new String[]{"vnd.sec.contact.phone"},
                            null);
            // Every matching id is appended to idlist in cursor order, after any entries it
            // already holds.
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    idlist.add(cur.getString(0));
                    cur.moveToNext();
                }
            } else {
                // This runs only when the filtered query gave nothing, so the list gets ids from
                // one source or the other.
                super.getAllEntityIdDefault(idlist);
            }
        } catch (Throwable tr) {
            new StringBuilder("getAllEntityId Throwable ")
                    .append(tr.getMessage());
        } finally {
            // The cursor is local to this method and is closed on every path.
            if (cur != null) {
                cur.close();
            }
        }
    }

}
