/*
 * Collects ids of raw contacts that are not deleted and belong to the account named "Phone", and
 * falls back to the inherited behaviour when that account has no rows. The list-filling method
 * closes its own cursor in the finally block. queryNumberDefault returns its cursor open, for the
 * caller to read and close.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class LG_F160L_ContactDaoV2 extends SIM_Acount_Name_ContactDaoV2
{
    /**
     * Rows are read from the first one to the end, and a null or empty result defers to the
     * parent. The group data refresh runs after either branch, but it is skipped when the query or
     * the parent call throws.
     */
    @Override
    protected void getAllEntityIdDefault(ArrayList<String> list)
    {
        Cursor cursor = null;
        try {
            try {
                cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, 
                      new String[] { "_id" },
                      "deleted = 0 AND account_name = ?",
                      new String[] { "Phone" },

                    null);
                if ((cursor != null) && (cursor.moveToFirst()))
                    while (!cursor.isAfterLast()) {
                        list.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
               else
                    super.getAllEntityIdDefault(list);
                groupDao.refresh();
            } catch (Throwable e) {
                new StringBuilder("getAllEntityId Throwable ").append(e.getMessage());
            }
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] { "_id" }, "deleted = 0 AND account_name = ?",
                    new String[] { "Phone" }, null);
        } catch (Throwable e) {
            new StringBuilder("queryNumber Throwable ").append(e.getMessage());
        }
        if ((cursor != null) && (cursor.moveToFirst())) {
            return cursor;
        }
        if (cursor != null) {
            cursor.close();
        }
        return super.queryNumberDefault();
    }

    public LG_F160L_ContactDaoV2(Context context)
    {
        super(context);
    }
}
