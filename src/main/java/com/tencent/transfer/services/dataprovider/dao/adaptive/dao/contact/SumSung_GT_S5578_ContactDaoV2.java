/*
 * Limits the number query to undeleted raw contacts with is_sim = 0. When that query throws or
 * matches nothing, the SIM-account parent's query is used.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class SumSung_GT_S5578_ContactDaoV2 extends SIM_Acount_Name_ContactDaoV2 {

    public SumSung_GT_S5578_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor c = null;
        try {
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
                ContactsContract.RawContacts.DELETED + " = 0 AND is_sim = 0", null, null);
        } catch (Throwable e) {
            new StringBuilder("queryNumber Throwable ").append(e.getMessage());
            c = null;
        }
        // The returned cursor already sits on its first row. An empty cursor is closed before the
        // parent's query replaces it.
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            c = super.queryNumberDefault();
        }
        return c;
    }
}
