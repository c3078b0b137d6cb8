/*
 * Subclass of SYSContactDaoV2 whose only change is the account pair applyAccountValues places on
 * each operation builder.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class Lenovo_A320t_Miui_ContactDaoV2 extends SYSContactDaoV2 {
    public Lenovo_A320t_Miui_ContactDaoV2(Context context) {
        super(context);
    }


    /**
     * Writes "default" and "com.android.contacts.default" into ACCOUNT_NAME and ACCOUNT_TYPE,
     * returning the builder that the chained withValue calls give back.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder = builder.withValue(RawContacts.ACCOUNT_NAME, "default").
                withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
        return builder;
    }
}
