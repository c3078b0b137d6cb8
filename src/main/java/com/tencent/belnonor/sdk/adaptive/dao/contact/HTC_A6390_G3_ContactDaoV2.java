/*
 * Contact DAO built on SYSContactDaoV2 whose only change is the fixed account written through
 * applyAccountValues.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HTC_A6390_G3_ContactDaoV2 extends SYSContactDaoV2 {

    /**
     * 构造函数
     * @param context 上下文
     */
    public HTC_A6390_G3_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        // Sets the account name "pcsc" and the matching account type shown. It returns the builder
        // for chaining.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "pcsc")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }
}
