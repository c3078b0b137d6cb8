/*
 * Applies the is_sim = 0 filter to both the number query and the ID listing. Each falls back to
 * the parent SIM-account DAO when its own query finds no rows.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class SumSung_GT_I9018_ContactV2 extends SIM_Acount_Name_ContactDaoV2 {

    public SumSung_GT_I9018_ContactV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor c = null;
        try {
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
                ContactsContract.RawContacts.DELETED + " = 0 AND is_sim = 0 ", null, null);
        } catch (Throwable e) {
            new StringBuilder("queryNumber Throwable ").append(e.getMessage());
            c = null;
        }
        // A thrown or empty query leads to the parent's query, and an empty cursor is closed
        // first.
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            c = super.queryNumberDefault();
        }
        return c;
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> ids) {
        Cursor c = null;
        try {
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
                ContactsContract.RawContacts.DELETED + " = 0 AND is_sim = 0 ", null, null);
            // IDs come from column 0, the only projected column. They are appended in cursor
            // order, and the list is not cleared first.
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    ids.add(c.getString(0));
                    c.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(ids);
            }
        } catch (Throwable e) {
            // Unlike the sibling ID listings, a thrown query here also hands over to the parent,
            // so the list is still filled when is_sim is unknown. Rows added before the throw stay
            // in the list.
            new StringBuilder("getAllEntityId Throwable ").append(e.getMessage());
            super.getAllEntityIdDefault(ids);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
