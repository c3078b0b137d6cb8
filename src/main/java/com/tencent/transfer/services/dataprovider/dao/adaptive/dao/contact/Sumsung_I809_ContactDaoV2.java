/*
 * Filters the id listing and the count query to non-deleted raw contacts whose account name is
 * neither "vnd.sec.contact.sim" nor "vnd.sec.contact.sim2". It also replaces the group-map refresh
 * with a plain groupDao.reset(). Both queries share the same selection text, so the listed ids and
 * the counted rows come from the same set. Each method defers to the superclass when its query
 * gives no rows.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class Sumsung_I809_ContactDaoV2 extends SYSContactDaoV2 {

    public Sumsung_I809_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idlist) {
        Cursor cur = null;
        try {
            // The excluded names are written into the selection rather than bound. In SQL a row
            // with a NULL account name fails both <> tests, so it is not returned either.
            cur = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "deleted = 0"
                                    + " AND "
                                    + RawContacts.ACCOUNT_NAME
                                    + " <> 'vnd.sec.contact.sim' AND "
                                    + RawContacts.ACCOUNT_NAME
                                    + " <> 'vnd.sec.contact.sim2'",
                            null,
                            null);
            // Every matching id is appended to idlist in cursor order.
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    idlist.add(cur.getString(0));
                    cur.moveToNext();
                }
            } else {
                // Zero matches hands the listing to the superclass. That includes a device where
                // every row sits under one of the two excluded names.
                super.getAllEntityIdDefault(idlist);
            }
        } catch (Throwable tr) {
            new StringBuilder("getAllEntityId Throwable ")
                    .append(tr.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Replaces the inherited refresh entirely with a reset of groupDao, and the superclass refresh
     * is not called.
     */
    @Override
    protected void refreshGroupMap() {
        groupDao.reset();
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cur = null;
        try {
            cur = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "deleted = 0"
                                    + " AND "
                                    + RawContacts.ACCOUNT_NAME
                                    + " <> 'vnd.sec.contact.sim' AND "
                                    + RawContacts.ACCOUNT_NAME
                                    + " <> 'vnd.sec.contact.sim2'",
                            null,
                            null);
        } catch (Throwable tr) {
            new StringBuilder("queryNumber Throwable ")
                    .append(tr.getMessage());
        }
        // A non-empty cursor is returned open on its first row, and the caller must close it.
        if (cur != null && cur.moveToFirst()) {

        } else {
            if (cur != null) {
                cur.close();
            }
            // Reached when the query threw, returned null or matched no rows.
            cur = super.queryNumberDefault();
        }
        return cur;
    }

}
