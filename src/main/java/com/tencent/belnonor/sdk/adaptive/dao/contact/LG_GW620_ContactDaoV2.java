/*
 * Subclass of SYSContactDaoV2 that overrides only the account name and type applyAccountValues
 * writes onto operation builders.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class LG_GW620_ContactDaoV2 extends SYSContactDaoV2 {

    public LG_GW620_ContactDaoV2(Context context){
        super(context);
    }

    /**
     * Adds ACCOUNT_NAME "Phone" and ACCOUNT_TYPE "com.android.contacts.phone" to the builder and
     * returns the same builder, keeping any values already set on it.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder = builder.withValue(RawContacts.ACCOUNT_NAME, "Phone").
                withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.phone");
         return builder;
        }

}
