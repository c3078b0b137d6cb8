/*
 * Overrides only the account pair set on inserted rows, using the 'LG PC Suite' name and the
 * 'com.mobileleader.sync' type; everything else comes from SYSContactDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * LG 联系人写入
 */
public class LG_Base_ContactDaoV2 extends SYSContactDaoV2 {
    public LG_Base_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue("account_name", "LG PC Suite").withValue("account_type",
                "com.mobileleader.sync");
    }

}
