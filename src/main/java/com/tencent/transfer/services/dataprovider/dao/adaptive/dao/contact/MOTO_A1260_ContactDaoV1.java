/*
 * Excludes legacy People rows whose category_id equals "1" from both counting and id listing, and
 * defers to the parent when that filter leaves nothing. getAllEntityIdDefault returns an open
 * cursor of _id and _sync_account ordered by ODERBYID, which the caller owns and closes.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

import com.tencent.transfer.services.dataprovider.dao.contact.SYSContactDaoV1;

public class MOTO_A1260_ContactDaoV1 extends SYSContactDaoV1
{    
    @Override
    protected Cursor queryNumberDefault() {
        Cursor cursor = null;
        try {
                cursor = contentResolver.query(Contacts.People.CONTENT_URI,
                        new String[] { "_id" }, "category_id<>?",
                        new String[] { "1" }, null);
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

    /**
     * The cursor comes back already on its first row, so a reader must rewind or read the current
     * row before advancing. A query that throws or matches nothing falls through to the parent's
     * cursor.
     */
    @Override
    protected Cursor getAllEntityIdDefault() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Contacts.People.CONTENT_URI,
                    new String[] { "_id", "_sync_account" } ,
                    "category_id<>?",
                    new String[] { "1" } , ODERBYID);
        } catch (Throwable e) {
            new StringBuilder("getAllEntityId Throwable ").append(e.getMessage());
        }
        if ((cursor != null) && (cursor.moveToFirst())) {
            return cursor;
        }
        if (cursor != null) {
            cursor.close();
        }
        return super.getAllEntityIdDefault();
    }

    public MOTO_A1260_ContactDaoV1(Context context)
    {
        super(context);
    }
}
