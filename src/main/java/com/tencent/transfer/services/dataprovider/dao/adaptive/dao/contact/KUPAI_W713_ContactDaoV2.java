/*
 * Lists and counts raw contacts that are not deleted and not flagged as SIM contacts, and falls
 * back to the inherited queries whenever that query yields nothing. getAllEntityIdDefault fills a
 * caller's list with ids and then refreshes the group data. queryNumberDefault hands an open
 * cursor back to its caller.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class KUPAI_W713_ContactDaoV2 extends SIM_Acount_Name_ContactDaoV2
{
    /**
     * Appends one _id string per matching row, and if the cursor is null or empty the parent fills
     * the list instead. A Throwable skips both the parent fallback and the group refresh, so the
     * list is left as it was.
     */
    @Override
    protected void getAllEntityIdDefault(ArrayList<String> list) {
        Cursor cursor = null;
        try {
            try {
                cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                        new String[] { "_id" },
                        "deleted = 0 AND is_sim_contact = 0", null, null);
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
                    new String[] { "_id" },
                    "deleted = 0 AND is_sim_contact = 0", null, null);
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

    public KUPAI_W713_ContactDaoV2(Context context)
    {
        super(context);
    }
}
