/*
 * Subclass of SYSContactDaoV2 that inherits all behavior except the account name and type
 * applyAccountValues adds to operation builders.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class MI_2_LeWa_ContactDaoV2 extends SYSContactDaoV2 {
    public MI_2_LeWa_ContactDaoV2(Context context) {
        super(context);
    }


    /**
     * Sets ACCOUNT_NAME "Phone" and ACCOUNT_TYPE "Local Phone Account" on the builder, then
     * returns that builder for the caller to continue.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder = builder.withValue(RawContacts.ACCOUNT_NAME, "Phone").
                withValue(RawContacts.ACCOUNT_TYPE, "Local Phone Account");
        return builder;
    }
}
