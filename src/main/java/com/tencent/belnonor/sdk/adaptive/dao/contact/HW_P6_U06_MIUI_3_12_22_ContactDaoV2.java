/*
 * Subclass of SYSContactDaoV2 that inherits all behavior and overrides only the account pair that
 * applyAccountValues writes onto operation builders.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HW_P6_U06_MIUI_3_12_22_ContactDaoV2 extends SYSContactDaoV2 {

   public HW_P6_U06_MIUI_3_12_22_ContactDaoV2(Context context) {
        super(context);
    }


    /**
     * Puts ACCOUNT_NAME "default" and ACCOUNT_TYPE "com.android.contacts.default" on the builder;
     * values set earlier by the caller stay, since withValue adds to the same builder.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(
            ContentProviderOperation.Builder builder) {
        builder = builder.withValue(RawContacts.ACCOUNT_NAME, "default").
                    withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
        return builder;
    }

}
