/*
 * Adapts the account-name DAO in two ways. Its default id query keeps undeleted rows whose is_sim
 * is not 1. Batch inserts label new raw contacts with "vnd.sec.contact.phone" for both account
 * name and type.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Acount_Name_ContactDaoV2;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.wscl.wslib.platform.Logger;

public class SumSung_GT_S5578_ContactDaoV2 extends SIM_Acount_Name_ContactDaoV2 {

    public SumSung_GT_S5578_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cursor = null;
        try {
            // The filter string follows the parenthesis with no connector, so it needs its own
            // leading operator. Rows whose is_sim is null also fail "<> 1" in SQL and are left
            // out.
            String accountType = getFilterString();
            cursor = contentResolver.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID},
                    "(" + RawContacts.DELETED + " = 0 AND " +
                            "is_sim <> 1)" + accountType,
                    null, null);
        } catch (Throwable e) {
            Logger.e("SumSung_GT_S5578_ContactDaoV2",
                    "queryNumber Throwable " + e.getMessage());
        }
        // A non-empty cursor goes back open on its first row for the caller to close. An empty one
        // is closed here, and an exception leaves it null; both cases fall back to the superclass
        // query.
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return super.queryNumberDefault();
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME,
                    "vnd.sec.contact.phone").withValue(RawContacts.ACCOUNT_TYPE,
                    "vnd.sec.contact.phone");
    }

}
