/*
 * Excludes SIM-flagged rows from contact enumeration on one device model through its is_sim
 * column. The number query filters on is_sim = 0 in SQL, while the id listing fetches every
 * non-deleted row and filters in Java. Both fall back to the superclass only when their query
 * returns no rows at all.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class SAMSUNG_S5670_ContactDaoV2 extends SYSContactDaoV2 {

    public SAMSUNG_S5670_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                    ContactsContract.RawContactsEntity._ID
            }, ContactsContract.RawContactsEntity.DELETED + " = 0" + " AND " + "is_sim" + " = 0 ", null,
                    null);
        } catch (Throwable e) {
            new StringBuilder("queryNumber Throwable ").append(e.getMessage());
        }

        if (null == cursor || !cursor.moveToFirst()) {
            if (null != cursor) {
                cursor.close();
            }
            cursor = super.queryNumberDefault();
        }
        return cursor;
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> list) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                    RawContactsEntity._ID, "is_sim"
            },
                    ContactsContract.RawContactsEntity.DELETED + "=?", new String[] { "0" }, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Example: rows (id 5, is_sim 0) and (id 6, is_sim 1) add only "5" to list.
                    if (cursor.getInt(1) == 0) {
                        list.add(cursor.getString(0));
                    }
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(list);
            }

        } catch (Throwable e) {
            new StringBuilder("getAllEntityIdDefault Throwable ").append(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
