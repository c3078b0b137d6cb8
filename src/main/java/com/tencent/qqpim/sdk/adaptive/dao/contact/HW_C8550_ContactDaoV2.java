/*
 * Contact DAO variant that lists raw contact ids, keeping only rows that are not deleted and whose
 * sync1 column equals a fixed value. It falls back to the inherited id listing when that query
 * yields nothing.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class HW_C8550_ContactDaoV2 extends SYSContactDaoV2 {
    public HW_C8550_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void getAllEntityId(ArrayList ids) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id", "deleted"}, "deleted=? AND sync1=?", new String[]{String.valueOf(0), String.valueOf(28474)}, null);
            // Ids are appended and the list is never cleared. A null or empty cursor hands the
            // whole job to the inherited getAllEntityId instead.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (cursor.getInt(1) == 0) {
                        ids.add(cursor.getString(0));
                    }
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityId(ids);
            }
        } catch (Throwable th) {
            Logger.e("HW_C8550_ContactDaoV2", "getAllEntityId Throwable " + th.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
