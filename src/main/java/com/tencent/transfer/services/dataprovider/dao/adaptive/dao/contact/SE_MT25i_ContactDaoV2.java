/*
 * Limits contact enumeration on one device model to non-deleted raw contacts in the "Phone
 * contacts" account. Each query falls back to the superclass when it yields no rows. Inserts are
 * stamped with that account name and a fixed local-contacts account type, so new contacts land in
 * the account the queries read.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class SE_MT25i_ContactDaoV2 extends SYSContactDaoV2 {

    public SE_MT25i_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                    ContactsContract.RawContactsEntity._ID
            }, ContactsContract.RawContactsEntity.DELETED + " = 0" + " AND " + "account_name" + " = 'Phone contacts'",
                    null, null);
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
    protected void getAllEntityIdDefault(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                    ContactsContract.RawContactsEntity._ID
            }, ContactsContract.RawContactsEntity.DELETED + " = 0" + " AND " + "account_name" + " = ?",
                    new String[] {
                            "Phone contacts"
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String rawId = cursor.getString(0);
                    idList.add(rawId);
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(idList);
            }

        } catch (Throwable e) {
            new StringBuilder("getAllEntityId Throwable ").append(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "Phone contacts").withValue(RawContacts.ACCOUNT_TYPE,
                "com.sonyericsson.localcontacts");
    }
}
