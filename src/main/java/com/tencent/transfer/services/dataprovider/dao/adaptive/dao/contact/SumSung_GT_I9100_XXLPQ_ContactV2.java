/*
 * Leaves out rows whose account name equals one literal SIM account value, written straight into
 * the SQL, from both the number query and the ID listing. The parent's versions are used when
 * nothing matches.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class SumSung_GT_I9100_XXLPQ_ContactV2 extends SYSContactDaoV2 {

    public SumSung_GT_I9100_XXLPQ_ContactV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor c = null;
        try {
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
                ContactsContract.RawContacts.DELETED + " = 0 AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " <> 'primary.sim.account_name' ", null, null);
        } catch (Throwable e) {
            new StringBuilder("queryNumber Throwable ").append(e.getMessage());
            c = null;
        }
        // An empty or failed query falls back to the parent's cursor, after the empty one is
        // closed.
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
                ContactsContract.RawContacts.DELETED + " = 0 AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " <> 'primary.sim.account_name' ", null, null);
            // An empty result delegates to the parent. A throw is swallowed, leaving whatever was
            // added before it, and the cursor is closed in finally either way.
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    ids.add(c.getString(0));
                    c.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(ids);
            }
        } catch (Throwable e) {
            new StringBuilder("getAllEntityId Throwable ").append(e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
