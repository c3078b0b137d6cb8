/*
 * Reads only undeleted raw contacts whose account name is local-contacts, with the same selection
 * and fallbacks as the N930 class. When the filtered query gives a null or empty cursor, the
 * SIM_Acount_Name_ContactDaoV2 version is used instead, and the id listing reloads groups through
 * groupDao after either path.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

public class KUPAI_N950_ContactDaoV2 extends SIM_Acount_Name_ContactDaoV2 {
    public KUPAI_N950_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Ids are appended to idList. The parent listing is used only for a null or empty cursor; a
     * thrown error is caught, which also skips the group reload.
     */
    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idList) {
        String select = RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ?";

        String[] selectionArgs = {"local-contacts"};

        String orderby = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    RawContacts.CONTENT_URI,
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
     * The cursor comes back open and moved to its first row, so the caller owns closing it. A null
     * or empty result is closed and replaced by the parent's cursor.
     */
    @Override
    protected Cursor queryNumberDefault() {
        Cursor contactIDCursor = null;
        String select = RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ?";
        String[] selectionArgs = {"local-contacts"};
        String orderby = null;
        try {
            contactIDCursor = contentResolver.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID},
                    select, selectionArgs, orderby);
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
