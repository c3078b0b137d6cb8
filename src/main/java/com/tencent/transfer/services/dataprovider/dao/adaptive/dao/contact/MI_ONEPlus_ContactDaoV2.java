/*
 * Counts and lists only non-deleted raw contacts stored under the account named "default", with
 * the parent class as the fallback when that account has no rows. Both methods run the same
 * selection. The counting path returns the live cursor to its caller, while the listing path
 * drains the cursor into a list and closes it in a finally block.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class MI_ONEPlus_ContactDaoV2 extends SYSContactDaoV2
{
    /**
     * A null cursor, or one that cannot move to its first row, hands the whole list to the parent.
     * A non-empty one adds one _id string per row. Throwables are caught, so the caller gets no
     * signal of failure.
     */
    @Override
    protected void getAllEntityIdDefault(ArrayList<String> list) {
        Cursor cursor = null;
        try {
            try {
                cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                        new String[] { "_id" },
                        "deleted = 0 AND account_name = ? ", new String[] { "default" },
                        null);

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
                    new String[] { "_id" },"deleted = 0 AND account_name = ? ", new String[] { "default" },
                    null);
        } catch (Throwable e) {
            new StringBuilder("queryNumber Throwable ").append(e.getMessage());
        }
        if ((cursor != null) && (cursor.moveToFirst())){
            return cursor;
        }
        if (cursor != null) {
            cursor.close();
        }
        return super.queryNumberDefault();
    }

    public MI_ONEPlus_ContactDaoV2(Context context)
    {
        super(context);
    }
}
