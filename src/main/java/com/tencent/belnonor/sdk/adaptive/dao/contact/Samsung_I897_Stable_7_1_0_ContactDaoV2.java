/*
 * Keeps all inherited contact queries and changes only the account written on new raw contacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

/**
 * 型号:三星 SGH-I897 固件 7.1.0
 */
public class Samsung_I897_Stable_7_1_0_ContactDaoV2 extends SYSContactDaoV2{

    public Samsung_I897_Stable_7_1_0_ContactDaoV2(Context context) {
        super(context);
    }
    
    /**
     * Sets both account name and type to null, leaving new raw contacts outside any account, and
     * returns the same builder for chaining.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder.withValue(RawContacts.ACCOUNT_NAME, null);
        builder.withValue(RawContacts.ACCOUNT_TYPE, null);
        return builder;
    }
    
}
