/*
 * Narrows the contact DAO's default operations to raw contacts whose account name is
 * "vnd.sec.contact.phone". New rows are tagged with that name and type, and both the count query
 * and the id listing read only non-deleted rows under that name. Each query falls back to the
 * superclass behaviour when it yields no cursor or no rows, so a device without such rows still
 * gets the generic result.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class SumSung_I897_ContactDaoV2 extends SYSContactDaoV2 {

    public SumSung_I897_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(
            ContentProviderOperation.Builder builder) {
        // The same string is set as both account name and type, so rows written through this
        // builder match the account filter used by the two queries below.
        return builder.withValue(
                        RawContacts.ACCOUNT_NAME,
                        "vnd.sec.contact.phone")
                .withValue(
                        RawContacts.ACCOUNT_TYPE,
                        "vnd.sec.contact.phone");
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cur = null;
        // A failing query is caught and leaves cur null, which sends control to the superclass
        // fallback below.
        try {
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
        // The empty body keeps the cursor as is: a cursor with at least one row is returned
        // already moved to its first row, and the caller owns closing it.
        if (cur != null && cur.moveToFirst()) {

        } else {
            // An empty cursor is closed before it is replaced, because only the superclass cursor
            // leaves this method on this path.
            if (cur != null) {
                cur.close();
            }
            cur = super.queryNumberDefault();
        }
        return cur;
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idlist) {
        Cursor cur = null;
        try {
            cur = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "deleted = 0"
                                    + " AND "
                                    + RawContacts.ACCOUNT_NAME
                                    + " = ? ",
                            new String[]{"vnd.sec.contact.phone"},
                            null);
            // Ids are appended to the caller's list in cursor order, after any entries it already
            // holds, with no duplicate check.
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    idlist.add(cur.getString(0));
                    cur.moveToNext();
                }
            } else {
                // A null or empty result hands the whole listing to the superclass.
                super.getAllEntityIdDefault(idlist);
            }
        } catch (Throwable tr) {
            new StringBuilder("getAllEntityId Throwable ")
                    .append(tr.getMessage());
        } finally {
            // The cursor never leaves this method, so it is closed here on every path, including
            // after an exception.
            if (cur != null) {
                cur.close();
            }
        }
    }

}
