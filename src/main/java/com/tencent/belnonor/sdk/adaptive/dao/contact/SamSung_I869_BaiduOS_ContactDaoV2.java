/*
 * Adapts the SIM-aware base DAO with a read filter that excludes deleted raw contacts and the two
 * SIM account names, and an insert hook that writes a default account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

public class SamSung_I869_BaiduOS_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SamSung_I869_BaiduOS_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Null account names are kept through the IS NULL branch, since <> alone is not true for
        // them.
        return ContactsContract.RawContacts.DELETED + " = 0" + " AND ("
                + ContactsContract.RawContacts.ACCOUNT_NAME + " is null or ("
                + ContactsContract.RawContacts.ACCOUNT_NAME + " <> '" + "SIM1" + "' AND "
                + ContactsContract.RawContacts.ACCOUNT_NAME + " <> '" + "SIM2" + "' ))";
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder op) {
        // Account name and type are set to different literals, both applied to the builder passed
        // in and returned for further chaining.
        op = op.withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, "default");
        op = op.withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE,
                "com.android.contacts.default");
        return op;
    }

}
