/*
 * Subclass of SYSContactDaoV2 that inherits everything and replaces only the account columns that
 * applyAccountValues adds to operation builders.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HW_G750_T01_MIUI_ContactDaoV2 extends SYSContactDaoV2 {
    public HW_G750_T01_MIUI_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Attaches the account pair "default" / "com.android.contacts.default" to the builder; the two
     * withValue calls chain on one builder, which is what is returned.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder = builder.withValue(RawContacts.ACCOUNT_NAME, "default").
                withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
        return builder;
    }
}
