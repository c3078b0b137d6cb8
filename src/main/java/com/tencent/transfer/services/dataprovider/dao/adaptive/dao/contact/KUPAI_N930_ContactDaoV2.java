/*
 * Limits contact reads to undeleted raw contacts whose account name is local-contacts, overriding
 * the id listing and number query of SIM_Acount_Name_ContactDaoV2. Each override uses the parent
 * version only when the filtered query gives a null or empty cursor, and the id listing then
 * reloads groups through groupDao.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

public class KUPAI_N930_ContactDaoV2 extends SIM_Acount_Name_ContactDaoV2 {

    public KUPAI_N930_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Appends matching ids to idList; an exception skips both the fallback and the group reload,
     * leaving whatever ids were already added.
     */
    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idList) {
        String select = RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ?";

        String[] selectionArgs = {"local-contacts"};
        String orderby = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID}, select, selectionArgs,
                    orderby);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    idList.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(idList);
            }
            groupDao.reloadGroups();
        } catch (Throwable t) {
            new StringBuilder("getAllEntityId Throwable ").append(t.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Same selection as getAllEntityIdDefault. The cursor is returned open and already on its
     * first row, so the caller must close it and read the current row before moving on.
     */
    @Override
    protected Cursor queryNumberDefault() {
        Cursor contactIDCursor = null;
        String select = RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ?";
        String[] selectionArgs = {"local-contacts"};
        String orderby = null;
        try {
            contactIDCursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID}, select,
                    selectionArgs, orderby);
        } catch (Throwable e) {
            new StringBuilder("queryNumber Throwable ").append(e.getMessage());
        }

        if (contactIDCursor == null || !contactIDCursor.moveToFirst()) {
            if (contactIDCursor != null) {
                contactIDCursor.close();
            }
            return super.queryNumberDefault();
        }
        return contactIDCursor;
    }
}
