/*
 * Adapts the account-name DAO in three ways. Default id reads keep undeleted rows with is_sim not
 * 1. Updates rewrite a raw contact's starred flag, account and custom_ringtone. Inserts are tagged
 * with the "vnd.sec.contact.phone" account. The update and insert paths set the same account name
 * and type, so rows written either way land in one account.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Acount_Name_ContactDaoV2;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.contact.ContactProperty;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class SumSung_GT_T959_ContactV2 extends SIM_Acount_Name_ContactDaoV2 {

    public SumSung_GT_T959_ContactV2(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cursor = null;
        try {
            // Rows whose is_sim is null fail "<> 1" and are left out. The filter text needs its
            // own leading operator, since it follows the parenthesis directly.
            String accountType = getFilterString();
            cursor = contentResolver.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID},
                    "(" + RawContacts.DELETED + " = 0 AND " +
                            "is_sim" +
                            " <>1)" + accountType,
                    null, null);
        } catch (Throwable e) {
            Logger.e("SumSung_GT_T959_ContactV2",
                    "queryNumber Throwable " + e.getMessage());
        }
        // A non-empty cursor is handed back open on its first row; otherwise it is closed and the
        // superclass query runs.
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
    protected ContentProviderOperation updateDefault(
            BackupItem item,
            ArrayList<String> groupNames,
            ContactProperty accountSelection) {
        // This builds one update operation for the raw contact identified by the item's source id
        // and returns it already built, not as a builder.
        ContentProviderOperation.Builder builder = null;
        // The key is concatenated into the selection with no arguments, so it must be a plain
        // numeric raw-contact id. STARRED becomes "1" only when position is exactly 1.
        builder = ContentProviderOperation
                .newUpdate(RawContacts.CONTENT_URI).withSelection(
                        RawContacts._ID + "=" + item.getSourceId(), null)
                .withValue(RawContacts.STARRED,
                        accountSelection.position == 1 ? "1" : "0");
        // Account name and type are set to "vnd.sec.contact.phone", so an updated row ends up in
        // the same account that inserts use.
        builder.withValue(RawContacts.ACCOUNT_NAME,
                "vnd.sec.contact.phone");
        builder.withValue(RawContacts.ACCOUNT_TYPE,
                "vnd.sec.contact.phone");
        // label is written unchanged into custom_ringtone.
        builder.withValue("custom_ringtone", accountSelection.label);
        return builder.build();
    }

    /**
     * These are the same account values as the update path, chained on the caller's builder and
     * returned.
     */
    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME,
                "vnd.sec.contact.phone").withValue(RawContacts.ACCOUNT_TYPE,
                "vnd.sec.contact.phone");
    }

}
