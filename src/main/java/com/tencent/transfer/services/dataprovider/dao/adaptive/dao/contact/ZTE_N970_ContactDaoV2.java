/*
 * Limits the id listing and the count query to non-deleted raw contacts under one fixed local
 * account name, binding both values as selection arguments. The id listing also calls
 * groupDao.reset() once the ids are gathered, which the count query does not. When either query
 * yields no rows, the superclass version runs instead.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class ZTE_N970_ContactDaoV2 extends SYSContactDaoV2 {

    public ZTE_N970_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idlist) {
        Cursor cur = null;
        try {
            // Because the account name is bound through ?, it needs no quoting inside the
            // selection.
            cur = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "deleted = ? AND account_name=?",
                            new String[]{"0",
                                    "local@ztespecial_local.com"},
                            null);
            // Each matching id is appended in cursor order to whatever idlist already holds.
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    idlist.add(cur.getString(0));
                    cur.moveToNext();
                }
            } else {
                // No rows under that account name hands the listing to the superclass.
                super.getAllEntityIdDefault(idlist);
            }
            // The reset follows both branches, the fallback included. It is skipped if the query
            // or the loop throws, since control then jumps to the catch.
            groupDao.reset();
        } catch (Throwable tr) {
            new StringBuilder("getAllEntityId Throwable ")
                    .append(tr.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cur = null;
        try {
            // Same selection and arguments as the listing, so counted rows and listed ids come
            // from the same set.
            cur = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "deleted=? AND account_name=?",
                            new String[]{"0",
                                    "local@ztespecial_local.com"},
                            null);
        } catch (Throwable tr) {
            new StringBuilder("queryNumber Throwable ")
                    .append(tr.getMessage());
        }
        // A cursor with rows is returned open on its first row. An empty one is closed and
        // replaced by the superclass cursor.
        if (cur != null && cur.moveToFirst()) {

        } else {
            if (cur != null) {
                cur.close();
            }
            cur = super.queryNumberDefault();
        }
        return cur;
    }

}
