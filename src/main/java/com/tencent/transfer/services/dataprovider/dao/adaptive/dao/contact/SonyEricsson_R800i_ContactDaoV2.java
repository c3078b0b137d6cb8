/*
 * Narrows the number query to raw contacts that are both undeleted and marked dirty, with both
 * values bound as arguments. It uses the parent's query when that returns no rows or throws.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

public class SonyEricsson_R800i_ContactDaoV2 extends SYSContactDaoV2 {

    public SonyEricsson_R800i_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor c = null;
        try {
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                                      new String[] { ContactsContract.RawContacts._ID },
                                      ContactsContract.RawContacts.DELETED + "=? AND " + ContactsContract.RawContacts.DIRTY + "=?",
                                      new String[] { "0", "1" }, null);
        } catch (Throwable e) {
            new StringBuilder("queryNumber Throwable ").append(e.getMessage());
            c = null;
        }
        // A non-empty cursor is returned already on its first row, and the caller must close it.
        // An empty cursor is closed here before the parent's cursor replaces it.
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            c = super.queryNumberDefault();
        }
        return c;
    }
}
