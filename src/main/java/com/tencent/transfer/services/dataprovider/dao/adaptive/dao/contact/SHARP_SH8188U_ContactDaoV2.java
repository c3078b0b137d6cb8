/*
 * Adapts contact access for one device model to raw contacts in the "Phone" account. Both queries
 * select non-deleted rows with that account name and fall back to the superclass when nothing
 * matches. Updates rewrite the account name to "Phone" with a fixed account type. Inserts are not
 * overridden, so their account values come from the superclass.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.tencent.transfer.services.dataprovider.dao.contact.ContactUpdateInfo;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;

public class SHARP_SH8188U_ContactDaoV2 extends SYSContactDaoV2 {

    public SHARP_SH8188U_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                    ContactsContract.RawContactsEntity._ID
            }, ContactsContract.RawContactsEntity.DELETED + " = 0" + " AND " + RawContacts.ACCOUNT_NAME
                    + " = ? ", new String[] {
                            "Phone"
                    },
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
    protected void getAllEntityIdDefault(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                    ContactsContract.RawContactsEntity._ID
            }, ContactsContract.RawContactsEntity.DELETED + " = 0" + " AND " + "account_name" + " = ? ", new String[] {
                    "Phone"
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
    protected ContentProviderOperation updateDefault(CalendarComponent ref, ArrayList<ContentProviderOperation> operatores, ContactUpdateInfo cui) {
        return ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI).withSelection(RawContacts._ID + "=" + ref.getId(), null)
                .withValue(ContactsContract.RawContacts.STARRED, cui.starred == 1 ? "1" : "0")
                .withValue(RawContacts.ACCOUNT_NAME, "Phone").withValue(RawContacts.ACCOUNT_TYPE, "FIH")
                .withValue(ContactsContract.RawContacts.CUSTOM_RINGTONE, cui.ringtone).build();
    }
}
