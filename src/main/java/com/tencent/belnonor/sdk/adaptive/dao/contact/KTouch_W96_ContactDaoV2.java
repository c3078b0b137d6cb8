/*
 * Keeps rows whose account_name is null or is neither 'SIM1' nor 'SIM2', and sets the account pair
 * written on inserted rows.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

/**
 * 兼容KTouch_W96 SIM卡联系人写入
 */
public class KTouch_W96_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public KTouch_W96_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "(account_name is null or (account_name <> 'SIM1'  AND account_name <> 'SIM2'))";
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // withValue returns the same builder, so the caller gets its builder back with
        // account_name 'Phonebook' and the local account type set.
        return builder.withValue("account_name", "Phonebook").withValue("account_type",
                "com.android.contacts.local");
    }

}
