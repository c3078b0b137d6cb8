/*
 * Same pattern as the other per-model contact DAOs: both queries keep non-deleted raw contacts
 * whose account_name is bound to "Phone", and each falls back to the superclass when nothing
 * matches. Inserts write that same account name with a fixed account type, so contacts created
 * here fall inside the filter these queries use later.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class PHILIPS_W732_ContactDaoV2 extends SYSContactDaoV2 {

    public PHILIPS_W732_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                    ContactsContract.RawContactsEntity._ID
            }, ContactsContract.RawContactsEntity.DELETED + " = 0" + " AND " + "account_name" + " = ?", new String[] {
                    "Phone"
            },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String rawId = cursor.getString(0);
                    idList.add(rawId);
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(idList);
            }
            groupDao.reset();

        } catch (Throwable e) {
            new StringBuilder("getAllEntityId Throwable ").append(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                    ContactsContract.RawContactsEntity._ID
            }, ContactsContract.RawContactsEntity.DELETED + " = 0" + " AND " + "account_name" + " = ?", new String[] {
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
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "Phone").withValue(RawContacts.ACCOUNT_TYPE,
                "Local Phone Account");
    }

}
