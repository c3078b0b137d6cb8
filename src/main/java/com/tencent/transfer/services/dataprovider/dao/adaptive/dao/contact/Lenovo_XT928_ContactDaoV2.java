/*
 * Narrows contact counting and id listing to non-deleted raw contacts whose account name is
 * "local-contacts", and delegates to the parent class whenever that account yields no rows.
 * queryNumberDefault returns its cursor open and positioned on the first row, for the caller to
 * consume and close. getAllEntityIdDefault copies ids into the given list and closes its cursor
 * itself.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class Lenovo_XT928_ContactDaoV2 extends SYSContactDaoV2
{
    @Override
    protected Cursor queryNumberDefault() {
    	Cursor cursor = null;
        try {
            cursor = this.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "_id" },
                "deleted = 0 AND account_name = ?", new String[] { "local-contacts" }, null);
        }
        catch (Throwable e) {
            new StringBuilder("queryNumber Throwable ").append(e.getMessage());
        }
        if ((cursor != null) && (cursor.moveToFirst()))
        return cursor;
        if (cursor != null){
            cursor.close();
        }
        return super.queryNumberDefault();
    }

    /**
     * Ids are appended in cursor order after any entries already in the list. A Throwable from the
     * query, the loop or the parent fallback is caught, so the list may end up partly filled.
     */
    @Override
    protected void getAllEntityIdDefault(ArrayList<String> list) {
    	Cursor cursor = null;
        try {
            try {
                cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "_id" }, "deleted = 0 AND account_name = ?",
                    new String[] { "local-contacts" }, null);

                if ((cursor != null) && (cursor.moveToFirst()))
                    while (!cursor.isAfterLast()) {
                        list.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                else
                    super.getAllEntityIdDefault(list);
            } catch (Throwable e) {
                new StringBuilder("getAllEntityId Throwable ").append(e.getMessage());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Lenovo_XT928_ContactDaoV2(Context context)
    {
        super(context);
    }
}
