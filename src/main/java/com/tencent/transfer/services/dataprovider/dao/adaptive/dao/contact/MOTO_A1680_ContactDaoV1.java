/*
 * Reads legacy People contacts whose category_id is not "1", returning open cursors from the two
 * query methods and turning the listing cursor into ids in getAllEntityIdDefault_2. That step
 * takes the _id of every row with no account filter, so the category condition in the query is the
 * only selection applied.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

import com.tencent.transfer.services.dataprovider.dao.contact.SYSContactDaoV1;

import java.util.ArrayList;

public class MOTO_A1680_ContactDaoV1 extends SYSContactDaoV1
{
    /**
     * moveToFirst both checks for rows and rewinds, because the cursor from getAllEntityIdDefault
     * arrives already on its first row. A null or empty cursor leaves the list unchanged. The
     * cursor is not closed here, so its owner must close it.
     */
    @Override
    protected void getAllEntityIdDefault_2(ArrayList<String> list, Cursor cursor) {
        if ((cursor != null) && (cursor.moveToFirst())) {
            while (!cursor.isAfterLast()) {
                list.add(cursor.getString(cursor.getColumnIndex("_id")));
                cursor.moveToNext();
            }
        }
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Contacts.People.CONTENT_URI,
                    new String[] { "_id" },  "category_id<>?",
                    new String[] { "1" } , null);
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

    @Override
    protected Cursor getAllEntityIdDefault() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Contacts.People.CONTENT_URI,
             new String[] { "_id", "_sync_account" } ,"category_id<>?",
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

    public MOTO_A1680_ContactDaoV1(Context context)
    {
        super(context);
    }
}
