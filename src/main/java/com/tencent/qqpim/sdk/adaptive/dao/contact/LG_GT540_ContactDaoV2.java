/*
 * Contact DAO variant over the legacy People provider that limits listing, counting and inserts to
 * contacts whose _sync_account is phone. queryAllCursor returns a cursor already on its first row,
 * or the inherited cursor when its own query throws, returns null or is empty. addIds then rewinds
 * that cursor and keeps only the phone rows. queryNumberCursor filters in the query itself.
 * putExtras and putSyncAccountFilter both write the same value into the shared values map.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.sdk.sync.contact.SYSContactDaoV1;

import java.util.ArrayList;

public class LG_GT540_ContactDaoV2 extends SYSContactDaoV1 {
    public LG_GT540_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryAllCursor() {
        Cursor c = null;
        try {
            c = resolver.query(Contacts.People.CONTENT_URI, new String[]{"_id", "_sync_account"}, null, null, this.sortOrder);
        } catch (Throwable th) {
            Logger.e("LG_GT540_ContactDaoV2", "getAllEntityId Throwable " + th.getMessage());
        }
        // A non-empty cursor is left on row 0 here, which is why addIds rewinds with
        // moveToPosition(-1) before iterating; an empty one is closed before the fallback replaces
        // it.
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            c = super.queryAllCursor();
        }
        return c;
    }

    // Only contacts stored on the phone account are collected
    @Override
    protected void addIds(ArrayList ids, Cursor c) {
        // Without this rewind, the moveToNext loop would start at row 1 and silently drop the
        // first contact.
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            if ("phone".equals(c.getString(1))) {
                ids.add(c.getString(c.getColumnIndex("_id")));
            }
        }
    }

    @Override
    protected Cursor queryNumberCursor() {
        Cursor c = null;
        try {
            c = resolver.query(Contacts.People.CONTENT_URI, new String[]{"_id"}, "_sync_account=?", new String[]{"phone"}, null);
        } catch (Throwable th) {
            Logger.e("LG_GT540_ContactDaoV2", "queryNumber Throwable " + th.getMessage());
        }
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            c = super.queryNumberCursor();
        }
        return c;
    }

    @Override
    protected void putExtras() {
        this.values.put("_sync_account", "phone");
    }

    @Override
    protected void putSyncAccountFilter() {
        this.values.put("_sync_account", "phone");
    }
}
