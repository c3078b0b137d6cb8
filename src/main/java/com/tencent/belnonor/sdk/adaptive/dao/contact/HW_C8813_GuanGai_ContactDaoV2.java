/*
 * Contact DAO variant that keeps all of SYSContactDaoV2's behavior and changes only the account
 * pair that applyAccountValues writes onto a content-provider operation builder.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HW_C8813_GuanGai_ContactDaoV2 extends SYSContactDaoV2 {
    public HW_C8813_GuanGai_ContactDaoV2(Context context) {
        super(context);
    }


    /**
     * Sets ACCOUNT_NAME to "Phone" and ACCOUNT_TYPE to a fixed type literal; withValue returns the
     * same builder, so the caller gets back its own builder with both columns added.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder = builder.withValue(RawContacts.ACCOUNT_NAME, "Phone").
                withValue(RawContacts.ACCOUNT_TYPE, "com.android.huawei.phone");
        return builder;
    }
}
