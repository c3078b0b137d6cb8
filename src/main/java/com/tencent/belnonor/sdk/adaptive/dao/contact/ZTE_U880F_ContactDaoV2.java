/*
 * Inherits every query from SYSContactDaoV2 and overrides only the account given to raw contacts
 * it builds.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

/**
 * zte u880f 使用该dao
 */
public class ZTE_U880F_ContactDaoV2 extends SYSContactDaoV2{
    
    public ZTE_U880F_ContactDaoV2(Context context) {
        super(context);
    }
    
    /**
     * Null name and type leave the raw contact without an account; the same builder comes back so
     * calls can chain.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder.withValue(RawContacts.ACCOUNT_NAME, null);
        builder.withValue(RawContacts.ACCOUNT_TYPE, null);
        return builder;
    }
   
}
