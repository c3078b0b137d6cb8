/*
 * Overrides three default hooks of the system contact DAO (data access object) for one device
 * model. Listing raw-contact ids and the number query both select non-deleted raw contacts whose
 * indicate_phone_or_sim_contact column equals -1. Each falls back to the superclass default when
 * that query gives no cursor or no rows. Inserted raw contacts get a null account name and a null
 * account type.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class PHILIPS_W632_ContactDaoV2 extends SYSContactDaoV2 {

    public PHILIPS_W632_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                    ContactsContract.RawContactsEntity._ID
            }, ContactsContract.RawContactsEntity.DELETED + " = 0" + " AND " + "indicate_phone_or_sim_contact = -1", null,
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
            }, ContactsContract.RawContactsEntity.DELETED + " = 0" + " AND " + "indicate_phone_or_sim_contact = -1", null,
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
        return builder.withValue(RawContacts.ACCOUNT_NAME, null).withValue(RawContacts.ACCOUNT_TYPE, null);
    }
}
