/*
 * Contact DAO variant over the legacy People provider that leaves out contacts whose category_id
 * is 1, from both the full listing and the count cursor. Each query falls back to the inherited
 * cursor when it throws, returns null or has no rows.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.sdk.sync.contact.SYSContactDaoV1;

public class MOTO_A1260_ContactDaoV1 extends SYSContactDaoV1 {
    public MOTO_A1260_ContactDaoV1(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryAllCursor() {
        Cursor c = null;
        try {
            // A row with a null category_id also fails category_id<>1 under SQL null rules, so it
            // is excluded along with category 1.
            c = resolver.query(Contacts.People.CONTENT_URI, new String[]{"_id", "_sync_account"}, "category_id<>?", new String[]{"1"}, this.sortOrder);
        } catch (Throwable th) {
            Logger.e("MOTO_A1260_ContactDaoV1", "getAllEntityId Throwable " + th.getMessage());
        }
        // A non-empty cursor is returned already on its first row, so callers must not assume it
        // starts before the first row.
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            c = super.queryAllCursor();
        }
        return c;
    }

    @Override
    protected Cursor queryNumberCursor() {
        Cursor c = null;
        try {
            c = resolver.query(Contacts.People.CONTENT_URI, new String[]{"_id"}, "category_id<>?", new String[]{"1"}, null);
        } catch (Throwable th) {
            Logger.e("MOTO_A1260_ContactDaoV1", "queryNumber Throwable " + th.getMessage());
        }
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            c = super.queryNumberCursor();
        }
        return c;
    }
}
