/*
 * Specializes SIM_Acount_Name_ContactDaoV2 so contact reads keep undeleted raw contacts whose
 * account name is null or anything other than g-contacts and c-contacts. Both overrides build the
 * same selection and fall back to the parent class when it gives no cursor or no rows. Listing the
 * ids also reloads groups through groupDao once the ids are collected.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

public class KUPAI_Base_ContactDaoV2 extends SIM_Acount_Name_ContactDaoV2 {
    public KUPAI_Base_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idList) {

        // The explicit is null test is needed because a SQL <> comparison with NULL is not true,
        // so rows without an account would otherwise drop out. Example: accounts null, g-contacts
        // and local give the ids of the null and local rows.
        String select = RawContacts.DELETED
                + " = 0 AND ("
                + RawContacts.ACCOUNT_NAME
                + " is null or ("
                + RawContacts.ACCOUNT_NAME
                + " <> 'g-contacts' AND "
                + RawContacts.ACCOUNT_NAME
                + " <> 'c-contacts'))";
        String[] selectionArgs = null;
        String orderby = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    RawContacts.CONTENT_URI,
                    new String[] {RawContacts._ID}, select, selectionArgs,
                    orderby);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    idList.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(idList);
            }
            // Runs after either branch, but is skipped when the query or loop throws, since
            // control jumps to the catch.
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
     * Returns an open cursor already on its first row; the caller closes it.
     */
    @Override
    protected Cursor queryNumberDefault() {
        Cursor contactIDCursor = null;
        String select = RawContacts.DELETED
                + " = 0 AND ("
                + RawContacts.ACCOUNT_NAME
                + " is null or ("
                + RawContacts.ACCOUNT_NAME
                + " <> 'g-contacts' AND "
                + RawContacts.ACCOUNT_NAME
                + " <> 'c-contacts'))";
        String[] selectionArgs = null;
        String orderby = null;
        try {
            contactIDCursor = contentResolver.query(
                    RawContacts.CONTENT_URI,
                    new String[] {RawContacts._ID}, select, selectionArgs,
                    orderby);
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
