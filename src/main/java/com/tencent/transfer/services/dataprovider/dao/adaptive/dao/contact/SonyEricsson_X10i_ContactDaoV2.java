/*
 * Uses the undeleted-and-dirty number query with the parent fallback, and stamps each raw-contact
 * insert builder with a fixed local account name and type.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

public class SonyEricsson_X10i_ContactDaoV2 extends SYSContactDaoV2 {

    public SonyEricsson_X10i_ContactDaoV2(Context context) {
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
        // A thrown query leaves c null, so the parent's query runs. An empty cursor is closed
        // first so it does not leak.
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            c = super.queryNumberDefault();
        }
        return c;
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // Returns the same builder with two more values set, so the caller's chain can continue.
        // Any values set earlier on the builder for these two keys are replaced.
        return builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone contacts")
                   .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
    }
}
