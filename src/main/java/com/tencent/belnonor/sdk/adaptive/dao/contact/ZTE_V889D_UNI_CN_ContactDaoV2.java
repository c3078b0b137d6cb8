/*
 * Keeps SYSContactDaoV2's queries and overrides only the account that new raw contacts receive.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

/**
 * zte v889d uni.cn 使用该dao
 */
public class ZTE_V889D_UNI_CN_ContactDaoV2 extends SYSContactDaoV2{
    
    public ZTE_V889D_UNI_CN_ContactDaoV2(Context context) {
        super(context);
    }
    
    /**
     * Null name and type mean new raw contacts are not tied to any account; the builder is
     * returned so callers can keep chaining.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder.withValue(RawContacts.ACCOUNT_NAME, null);
        builder.withValue(RawContacts.ACCOUNT_TYPE, null);
        return builder;
    }
    
}
