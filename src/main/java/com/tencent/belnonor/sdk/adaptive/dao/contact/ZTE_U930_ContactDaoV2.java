/*
 * Inherits all queries from SYSContactDaoV2 and replaces only the account written onto new raw
 * contacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

/**
 * 中兴 U930
 */
public class ZTE_U930_ContactDaoV2 extends SYSContactDaoV2 {
    
    public ZTE_U930_ContactDaoV2(Context context) {
        super(context);
    }
    
    
    /**
     * Writes account name "default" and type "com.android.contacts.default" to the builder and
     * returns it so further values can be chained.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder.withValue(RawContacts.ACCOUNT_NAME, "default");
        builder.withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
        return builder;
    }
    
}
