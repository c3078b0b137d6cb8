/*
 * Adapts the V2 contact DAO for this device by limiting both the number cursor and the entity ID
 * list to raw contacts that are not deleted and whose account name is "vnd.sec.contact.phone".
 * Each method first runs this filtered RawContacts query. It defers to the parent's default
 * implementation only when the query produces nothing.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Acount_Name_ContactDaoV2;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

/**
 * 三星Galaxy SII (GT-I9100)
 */
public class SumSung_GT_I9100_ContactV2 extends SIM_Acount_Name_ContactDaoV2 {
    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    public SumSung_GT_I9100_ContactV2(Context context) {
        super(context);
    }

    /**
     * Returns the filtered cursor already on its first row. For example, raw contacts 5 (DELETED
     * 0, phone account) and 6 (DELETED 1) yield a cursor holding only 5.
     */
    @Override
    protected Cursor queryNumberDefault() {

        Cursor cur_tmp = null;
        try {
            cur_tmp = contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {
                        ContactsContract.RawContacts._ID
                    },
                    ContactsContract.RawContacts.DELETED + " = 0 " + "AND "
                            + ContactsContract.RawContacts.ACCOUNT_NAME + " = ? ",
                    new String[] {
                        "vnd.sec.contact.phone"
                    },
                    null);
        } catch (Throwable e) {
            Logger.e("SumSung_GT_I9100_ContactV2", "queryNumber Throwable " + e.getMessage());
            cur_tmp = null;
        }
        // A null cursor covers both a thrown query and a provider that returned null. An empty
        // cursor is closed before the parent's cursor replaces it, so no cursor leaks.
        if (cur_tmp == null || !cur_tmp.moveToFirst()) {
            if (null != cur_tmp) {
                cur_tmp.close();
            }
            cur_tmp = super.queryNumberDefault();
        }
        return cur_tmp;
    }

    /**
     * Same filter as queryNumberDefault. The parent fills the list only when this query yields no
     * rows; an exception is logged and leaves whatever was added so far.
     */
    @Override
    protected void getAllEntityIdDefault(ArrayList al) {
        Cursor cur = null;
        try {
            cur = contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {
                        ContactsContract.RawContacts._ID
                    },
                    ContactsContract.RawContacts.DELETED + " = 0 " + "AND "
                            + ContactsContract.RawContacts.ACCOUNT_NAME + " = ? ",
                    new String[] {
                        "vnd.sec.contact.phone"
                    },
                    null);
            // moveToFirst followed by isAfterLast starts reading at row 0, so no row is skipped.
            // Column 0 is the only projected column, _ID.
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    al.add(cur.getString(0));
                    cur.moveToNext();
                }
            } else {
                // The fallback runs inside the try block, so an exception from the parent's query
                // is also caught and logged here.
                super.getAllEntityIdDefault(al);
            }
        } catch (Throwable e) {
            Logger.e("SumSung_GT_I9100_ContactV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
    }
}
