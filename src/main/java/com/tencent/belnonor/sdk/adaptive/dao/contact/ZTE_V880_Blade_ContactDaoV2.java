/*
 * Inherits all contact queries and changes only the account stored on raw contacts it builds.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

/**
 * 中兴 ZTE blade V880
 */
public class ZTE_V880_Blade_ContactDaoV2 extends SYSContactDaoV2{

    public ZTE_V880_Blade_ContactDaoV2(Context context) {
        super(context);
    }
    
    /**
     * Sets account name and type to null so the raw contact has no account, and returns the same
     * builder for chaining.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder.withValue(RawContacts.ACCOUNT_NAME, null);
        builder.withValue(RawContacts.ACCOUNT_TYPE, null);
        return builder;
    }
}
