/*
 * Keeps the inherited contact queries and overrides only the account written on raw contacts it
 * builds.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

/**
 * samsung I9308 BaiduOS
 */
public class Samsung_I9308_BaiduOS_ContactDaoV2 extends SYSContactDaoV2 {

    public Samsung_I9308_BaiduOS_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Writes the fixed account name "default" and type "com.android.contacts.default" to the
     * builder and returns it for chaining.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder.withValue(RawContacts.ACCOUNT_NAME, "default");
        builder.withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
        return builder;
    }

}
