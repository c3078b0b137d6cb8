/*
 * Restricts contact reads on this device to undeleted raw contacts whose account name is null, by
 * overriding the two default queries of SYSContactDaoV2. Both overrides fall back to the inherited
 * query when the filtered query gives no cursor or no rows, so a phone whose contacts all carry an
 * account name is still read by the parent's logic.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

/**
 * 华为 U8812D 只读取没有 account_name 字段的联系人，读不到时退回默认查询
 */
public class HW_U8812D_ContactDaoV2 extends SYSContactDaoV2 {

    public HW_U8812D_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Returns an open cursor of raw contact ids already moved to its first row, which the caller
     * must close. A query that throws leaves the cursor null and so also takes the fallback.
     */
    @Override
    protected Cursor queryNumberDefault() {
        Cursor contactIDCursor = null;
        try {
            contactIDCursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{
                            RawContacts._ID}, RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " is null", null,
                    null);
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
     * Ids are appended to idList, not replacing what it holds. The parent method runs only on a
     * null or empty cursor; an exception is caught and does not trigger it.
     */
    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID}, RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " is null ", null,
                    null);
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

}
