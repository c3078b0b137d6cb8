/*
 * Contact DAO based on SYSContactDaoV2 that overrides only the account values put on builders.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HW_C8813Q_MIUI_V5_ContactDaoV2 extends SYSContactDaoV2 {

    /**
     * 构造函数
     * @param context 上下文
     */
    public HW_C8813Q_MIUI_V5_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        // Sets the account name to "default" and the type to "com.android.contacts.default". It
        // returns the same builder for chaining.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "default")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
    }
}
