/*
 * Variant of KUPAI_Base_ContactDaoV2 that changes only insertBatchIdsDefault, the hook that puts
 * account values on a batch operation builder.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

//酷派9900
public class KUPAI_9900_ContactDaoV2 extends KUPAI_Base_ContactDaoV2 {

    public KUPAI_9900_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Sets ACCOUNT_NAME "local-contacts" and a fixed account type literal on the builder and
     * returns it.
     */
    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        builder = builder.withValue(RawContacts.ACCOUNT_NAME, "local-contacts").
                withValue(RawContacts.ACCOUNT_TYPE, "com.coolpad.contacts");
        return builder;
    }
}
