/*
 * Subclass of SYSContactDaoV2 whose only change is the account name and type that
 * applyAccountValues puts on each operation builder it is given.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HW_C8815_ContactDaoV2 extends SYSContactDaoV2 {
    public HW_C8815_ContactDaoV2(Context context) {
        super(context);
    }


    /**
     * Writes "Phone" as ACCOUNT_NAME and a fixed account type string as ACCOUNT_TYPE, then returns
     * the builder the chained withValue calls yield.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder = builder.withValue(RawContacts.ACCOUNT_NAME, "Phone").
                withValue(RawContacts.ACCOUNT_TYPE, "com.android.huawei.phone");
        return builder;
    }
}
