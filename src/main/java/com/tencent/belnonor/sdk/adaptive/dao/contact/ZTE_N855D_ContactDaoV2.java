/*
 * Uses SYSContactDaoV2 unchanged except for the account written on new raw contacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

/**
 * 中兴 N855D
 */
public class ZTE_N855D_ContactDaoV2 extends SYSContactDaoV2{
    
    public ZTE_N855D_ContactDaoV2(Context context) {
        super(context);
    }
    /**
     * Stores null account name and type so new raw contacts belong to no account, then returns the
     * builder for chaining.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder.withValue(RawContacts.ACCOUNT_NAME, null);
        builder.withValue(RawContacts.ACCOUNT_TYPE, null);
        return builder;
    }
}
