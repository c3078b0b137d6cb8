/*
 * Treats the raw contacts of the account named Phone as this device's contacts: both reads keep
 * undeleted rows with that account name, and inserts are stamped with it. Because
 * insertBatchIdsDefault writes account name Phone and type Local Phone Account, contacts written
 * through this class match the two queries. Either query falls back to the SYSContactDaoV2 version
 * when it returns no cursor or no rows.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

/**
 * KONKA_E900的联系人是Phone账户的联系人。
 */
public class KONKA_E900_ContactDaoV2 extends SYSContactDaoV2 {

    public KONKA_E900_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Returns an open cursor already on its first row, which the caller must close; a thrown query
     * error is swallowed and handled like an empty result.
     */
    @Override
    protected Cursor queryNumberDefault() {
        Cursor contactIDCursor = null;
        try {
            contactIDCursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{
                            RawContacts._ID}, RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ? ",
                    new String[]{"Phone"}, null);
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

    /**
     * Ids are appended to idList; the parent query runs only for a null or empty cursor, not after
     * an exception.
     */
    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            final String selection = RawContacts.DELETED + " = 0 AND "
                    + RawContacts.ACCOUNT_NAME + " = ? ";
            cursor = contentResolver.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID}, selection,
                    new String[]{"Phone"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    idList.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(idList);
            }
        } catch (Throwable t) {
            new StringBuilder("getAllEntityId Throwable ").append(t.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds the account values to the given builder and returns that same builder, so the caller
     * can keep chaining on it.
     */
    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(
            ContentProviderOperation.Builder builder) {
        builder.withValue(RawContacts.ACCOUNT_NAME, "Phone").withValue(
                RawContacts.ACCOUNT_TYPE, "Local Phone Account");
        return builder;
    }

}
