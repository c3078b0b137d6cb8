/*
 * Contact DAO variant that narrows both the id listing and the count cursor to raw contacts that
 * are not deleted and whose account name is null or differs from two fixed names. Each method runs
 * its own query first and defers to the inherited version when the query throws, returns null or
 * has no rows. After either path, getAllEntityIdDefault refreshes the group map.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Acount_Name_ContactDaoV2;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class KUPAI_W721_ContactDaoV2 extends SIM_Acount_Name_ContactDaoV2 {
    public KUPAI_W721_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList ids) {
        Cursor cursor = null;
        try {
            // Under SQL null rules a null account_name fails both <> tests, so the explicit
            // is-null branch is what keeps raw contacts without an account name.
            cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, "deleted = 0 AND (account_name is null or (account_name <> 'g-contacts' AND account_name <> 'c-contacts'))", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ids.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(ids);
            }
            // Runs after either branch, but is skipped when an exception is thrown above, since
            // the catch only logs.
            refreshGroupMap();
        } catch (Throwable th) {
            Logger.e("KUPAI_W721_ContactDaoV2", "getAllEntityId Throwable " + th.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the same filter as getAllEntityIdDefault. A non-empty result is returned already on its
     * first row. An empty one is closed before the inherited query replaces it. The caller closes
     * the returned cursor.
     */
    @Override
    protected Cursor queryNumberDefault() {
        Cursor c = null;
        try {
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, "deleted = 0 AND (account_name is null or (account_name <> 'g-contacts' AND account_name <> 'c-contacts'))", null, null);
        } catch (Throwable th) {
            Logger.e("KUPAI_W721_ContactDaoV2", "queryNumber Throwable " + th.getMessage());
        }
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            c = super.queryNumberDefault();
        }
        return c;
    }
}
