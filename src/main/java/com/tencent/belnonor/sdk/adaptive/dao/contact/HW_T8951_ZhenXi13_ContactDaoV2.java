/*
 * Subclass of SYSContactDaoV2 whose single change is the account name and type that
 * applyAccountValues attaches to each operation builder.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HW_T8951_ZhenXi13_ContactDaoV2 extends SYSContactDaoV2 {
   public HW_T8951_ZhenXi13_ContactDaoV2(Context context) {
        super(context);
    }


    /**
     * Writes the fixed pair "Phone" plus a vendor account type string into the builder's values
     * and returns that builder for the caller to keep chaining or build.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(
            ContentProviderOperation.Builder builder) {
        builder = builder.withValue(RawContacts.ACCOUNT_NAME, "Phone").
                    withValue(RawContacts.ACCOUNT_TYPE, "com.android.huawei.phone");
        return builder;
    }

}
