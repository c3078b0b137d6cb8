/*
 * Keeps the inherited contact queries and changes only the account stamped on new raw contacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

/**
 * 三星Galaxy S通行版 MIUI系统
 */
public class SumSung_I897_MIUI_ContactDaoV2 extends SYSContactDaoV2 {

    public SumSung_I897_MIUI_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Null name and type place each raw contact this builder creates outside any account; the
     * builder is returned for chaining.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder.withValue(RawContacts.ACCOUNT_NAME, null);
        builder.withValue(RawContacts.ACCOUNT_TYPE, null);
        return builder;
    }

}
