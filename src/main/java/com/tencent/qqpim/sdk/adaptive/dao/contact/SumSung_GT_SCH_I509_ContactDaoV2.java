/*
 * Overrides only the default id query of the account-name DAO. It selects undeleted raw contacts
 * whose is_sim is 0, plus getFilterString, and falls back to the inherited query when that cursor
 * is null or empty.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Acount_Name_ContactDaoV2;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.wscl.wslib.platform.Logger;

public class SumSung_GT_SCH_I509_ContactDaoV2 extends SIM_Acount_Name_ContactDaoV2 {

    public SumSung_GT_SCH_I509_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cursor = null;
        try {
            String accountType = getFilterString();
            cursor = contentResolver.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID},
                    "(" + RawContacts.DELETED + " = 0 AND is_sim = 0)"
                            + accountType,
                    null, null);
        } catch (Throwable e) {
            // An exception is logged and leaves the cursor null, so control reaches the fallback
            // below.
            Logger.e("SumSung_GT_SCH_I509_ContactDaoV2",
                    "queryNumber Throwable " + e.getMessage());
        }
        // A returned cursor is open and already on its first row; the caller owns it and must
        // close it.
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return super.queryNumberDefault();
    }
}
