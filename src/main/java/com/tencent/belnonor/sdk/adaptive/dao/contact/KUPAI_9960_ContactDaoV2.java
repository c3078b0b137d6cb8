/*
 * Variant of KUPAI_Base_ContactDaoV2 whose single override supplies the account values that
 * insertBatchIdsDefault adds to an operation builder.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class KUPAI_9960_ContactDaoV2 extends KUPAI_Base_ContactDaoV2 {

    public KUPAI_9960_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Puts ACCOUNT_NAME "local-contacts" and a fixed ACCOUNT_TYPE on the builder it gets, then
     * returns that builder.
     */
    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        builder = builder.withValue(RawContacts.ACCOUNT_NAME, "local-contacts").
                withValue(RawContacts.ACCOUNT_TYPE, "com.coolpad.contacts");
        return builder;
    }
}
