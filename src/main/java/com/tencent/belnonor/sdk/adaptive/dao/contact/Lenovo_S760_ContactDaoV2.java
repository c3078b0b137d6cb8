/*
 * Subclass of SYSContactDaoV2 that overrides only applyAccountValues, so operation builders get
 * null account columns.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

/**
 * 联想s760
 **/
public class Lenovo_S760_ContactDaoV2 extends SYSContactDaoV2 {
    public Lenovo_S760_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Both account columns are set to null explicitly rather than omitted, so the built operation
     * carries null for ACCOUNT_NAME and ACCOUNT_TYPE.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder = builder.withValue(RawContacts.ACCOUNT_NAME,null).
                withValue(RawContacts.ACCOUNT_TYPE,null);
        return builder;
    }
}
