/*
 * Leaves the inherited queries as they are and overrides only the account assigned to new raw
 * contacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

/**
 * 中兴 U930 官方固件升级
 */
public class ZTE_U930_Official_ContactDaoV2 extends SYSContactDaoV2 {

    public ZTE_U930_Official_ContactDaoV2(Context context) {
        super(context);

    }

    /**
     * Null account name and type keep new raw contacts outside any account; the builder is
     * returned for further chaining.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder.withValue(RawContacts.ACCOUNT_NAME, null);
        builder.withValue(RawContacts.ACCOUNT_TYPE, null);
        return builder;
    }

}
