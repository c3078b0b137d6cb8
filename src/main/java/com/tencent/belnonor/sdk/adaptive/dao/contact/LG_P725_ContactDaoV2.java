/*
 * Overrides only the account pair on inserted rows, 'LG Mobile Sync' with 'com.lge.sync', leaving
 * the rest of SYSContactDaoV2 as inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * 兼容 LG P725 写入
 */
public class LG_P725_ContactDaoV2 extends SYSContactDaoV2 {
    public LG_P725_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // The same builder is returned, now carrying both values.
        return builder.withValue("account_name", "LG Mobile Sync").withValue("account_type",
                "com.lge.sync");
    }
}
