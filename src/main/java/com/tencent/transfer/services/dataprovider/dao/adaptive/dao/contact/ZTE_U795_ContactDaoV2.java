/*
 * Treats every non-deleted raw contact outside the "SIM0" account as a phone contact for both the
 * id listing and the count query. Newly inserted rows are tagged with account name "Phone" and
 * type "Local Phone Account". The listing resets groupDao after collecting ids, and both reads
 * fall back to the superclass when their filtered query returns no rows. Inserted rows carry a
 * name other than "SIM0", so they pass the same filter on later reads.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class ZTE_U795_ContactDaoV2 extends SYSContactDaoV2 {

    public ZTE_U795_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idlist) {
        Cursor cur = null;
        try {
            // "SIM0" is bound through ?. In SQL, rows with a NULL account name fail the <>
            // comparison and are left out.
            cur = contentResolver
                    .query(
                            RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "deleted = 0" + " AND "
                                    + RawContacts.ACCOUNT_NAME
                                    + " <> ? ",
                            new String[]{"SIM0"},
                            null);
            // Each id not under "SIM0" is appended in cursor order to the caller's list.
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    idlist.add(cur.getString(0));
                    cur.moveToNext();
                }
            } else {
                // Runs when nothing outside "SIM0" exists, or when no cursor came back.
                super.getAllEntityIdDefault(idlist);
            }
            // Follows both branches but is skipped when an exception jumps to the catch.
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
            // Same selection and argument as the listing, so both reads agree on which rows are
            // phone contacts.
            cur = contentResolver
                    .query(
                            RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "deleted = 0" + " AND "
                                    + RawContacts.ACCOUNT_NAME
                                    + " <> ? ",
                            new String[]{"SIM0"},
                            null);
        } catch (Throwable tr) {
            new StringBuilder("queryNumber Throwable ")
                    .append(tr.getMessage());
        }
        // A cursor with rows is returned open on its first row for the caller to close. An empty
        // one is closed and replaced.
        if (cur != null && cur.moveToFirst()) {
        } else {
            if (cur != null) {
                cur.close();
            }
            cur = super.queryNumberDefault();
        }
        return cur;
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(
            ContentProviderOperation.Builder builder) {
        // Name and type differ here. Only the name is compared by the queries above, and "Phone"
        // is not "SIM0", so inserted rows are counted and listed.
        return builder.withValue(RawContacts.ACCOUNT_NAME,
                "Phone")
                .withValue(RawContacts.ACCOUNT_TYPE,
                        "Local Phone Account");
    }
}
