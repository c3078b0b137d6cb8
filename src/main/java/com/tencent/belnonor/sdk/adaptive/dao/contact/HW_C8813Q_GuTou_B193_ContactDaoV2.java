/*
 * Contact DAO that keeps SYSContactDaoV2's behaviour and fixes the account applied through
 * applyAccountValues.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HW_C8813Q_GuTou_B193_ContactDaoV2 extends SYSContactDaoV2 {

    /**
     * 构造函数
     * @param context 上下文
     */
    public HW_C8813Q_GuTou_B193_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        // Writes the "Phone" account name and the account type shown onto the builder. It returns
        // that builder so callers can keep chaining.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "Phone")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.android.huawei.phone");
    }
}
