/*
 * Adapts the V2 contact DAO for this device. It initialises the sync helper before a sync, uses
 * the default add-result handling, and replaces a name that is only ";" with "未命名". Entity IDs and
 * the contact cursor are limited to raw contacts that are not deleted and whose vendor "mode_id"
 * column is 0. Each query falls back to the parent when it yields no rows or throws.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.sdk.data.ContactRowData;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

import java.util.ArrayList;
import java.util.List;

/**
 * 中兴X850手机v2接口适配
 */
public class ZTE_X850_ContactDaoV2 extends SYSContactDaoV2 {
    public ZTE_X850_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Calls only syncHelper.init(), with no other setup before the sync.
     */
    @Override
    protected void beforeSync() {
        syncHelper.init();
    }

    /**
     * Passes the new IDs, the uIds and the helper result array straight to the default handler.
     */
    @Override
    protected boolean handleAddResult(List newIds, List uIds, int[] syncHelperResult) {
        return handleAddResultDefault(newIds, uIds, syncHelperResult);
    }

    /**
     * Value index 2 is replaced only on an exact match. For example ";" becomes "未命名", while "Li;"
     * or an empty string stays as it is.
     */
    @Override
    protected void fixName(ContactRowData crd_tmp) {
        // 名字只有分隔符时改为“未命名”
        if (";".equals(crd_tmp.getValue(2))) {
            crd_tmp.setValue(2, "未命名");
        }
    }

    @Override
    protected void loadAllEntityIds(ArrayList al) {
        Cursor cur = null;
        try {
            cur = contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {
                            ContactsContract.RawContacts._ID,
                            "mode_id"
                    },
                    ContactsContract.RawContacts.DELETED + "=?",
                    new String[] {
                        String.valueOf(0)
                    },
                    null);
            // The fallback runs only when the query returns no rows at all. If every row has a
            // mode_id other than 0, al stays empty and the parent is not asked.
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    // Column 1 is mode_id. For example, rows (7, 0) and (8, 1) add only "7".
                    if (cur.getInt(1) == 0) {
                        al.add(cur.getString(0));
                    }
                    cur.moveToNext();
                }
            } else {
                super.loadAllEntityIds(al);
            }
        } catch (Throwable e) {
            Logger.e("ZTE_X850_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
    }

    /**
     * Applies the mode_id filter in SQL, not in a loop. It returns a cursor on its first row, or
     * the parent's cursor when the query is empty or fails.
     */
    @Override
    protected Cursor queryContactCursor() {
        Cursor cur_tmp = null;
        try {
            cur_tmp = contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {
                        ContactsContract.RawContacts._ID,
                    },
                    ContactsContract.RawContacts.DELETED + "=? AND " + "mode_id" + "=?",
                    new String[] {
                            String.valueOf(0),
                            String.valueOf(0)
                    },
                    null);
        } catch (Throwable e) {
            Logger.e("ZTE_X850_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
            cur_tmp = null;
        }
        if (cur_tmp == null || !cur_tmp.moveToFirst()) {
            if (null != cur_tmp) {
                cur_tmp.close();
            }
            cur_tmp = super.queryContactCursor();
        }
        return cur_tmp;
    }
}
