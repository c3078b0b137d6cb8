/*
 * Reads only undeleted raw contacts whose indicate_phone_or_sim_contact column is -1, both for the
 * default id list and for the count cursor. When that query yields no cursor or no rows, each
 * method falls back to SimFilteringDao's account-name filtering. Failures are logged through
 * FileLog.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

/**
 * VIVO只读取通讯录中indicate_phone_or_sim_contact字段为-1的联系人
 */
public class RawContactIndicatorDao extends SimFilteringDao {
    public RawContactIndicatorDao(Context context) {
        super(context);
    }

    @Override protected void getAllEntityIdDefault(ArrayList<String> id) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                RawContacts._ID
            }, "deleted = 0" + " AND " + "indicate_phone_or_sim_contact = -1", null, null);
            // An empty or missing cursor hands the list to SimFilteringDao, which filters by
            // account name instead.
            if (null != cursor && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String userId = null;
                    userId = cursor.getString(0);
                    id.add(userId);
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(id);
            }
            // groupDao is reset after either path, but not when the query throws.
            groupDao.reset();
        } catch (Throwable e) {
            // No fallback runs on failure; ids collected so far remain in the list.
            FileLog.logError("BBK_VIVO_S1_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override protected Cursor queryNumberDefault() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                RawContacts._ID
            }, "deleted = 0" + " AND " + "indicate_phone_or_sim_contact = -1", null, null);
        } catch (Throwable e) {
            FileLog.logError("BBK_VIVO_S1_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
        }

        // A cursor with rows is returned open and on its first row. An empty one is closed here
        // before the parent's default count query runs.
        if (null != cursor && cursor.moveToFirst()) {
            return cursor;
        } else {
            if (null != cursor) {
                cursor.close();
            }
            return super.queryNumberDefault();
        }
    }
}
