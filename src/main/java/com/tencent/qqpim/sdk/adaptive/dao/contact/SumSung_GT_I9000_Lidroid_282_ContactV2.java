/*
 * Adjusts the inherited DAO so that reads skip rows in the "vnd.sec.contact.sim" account, and
 * writes tag raw contacts with "vnd.sec.contact.phone" as both account name and type.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class SumSung_GT_I9000_Lidroid_282_ContactV2 extends SIM_Base_ContactDaoV2 {
    public SumSung_GT_I9000_Lidroid_282_ContactV2(Context context) {
        super(context);
    }

    @Override
    protected String getAccountSelection() {
        return RawContacts.DELETED + " = 0 AND (" +
                RawContacts.ACCOUNT_NAME + " is null or (" + RawContacts.ACCOUNT_NAME + " <> 'vnd.sec.contact.sim'))";

    }

    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        // Both values are set on the builder passed in, and that same builder is returned, so
        // callers can keep chaining.
        return builder.withValue(RawContacts.ACCOUNT_NAME,
                "vnd.sec.contact.phone").withValue(RawContacts.ACCOUNT_TYPE,
                "vnd.sec.contact.phone");
    }


}
