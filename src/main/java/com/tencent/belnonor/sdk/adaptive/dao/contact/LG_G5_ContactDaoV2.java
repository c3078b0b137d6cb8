/*
 * Keeps rows whose account_type is null or not 'com.android.contacts.sim', and stamps inserted
 * rows with name 'Phone' and type 'com.lge.sync'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

/**
 * 兼容 LG G5 联系人写入
 */
public class LG_G5_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public LG_G5_ContactDaoV2(Context context) {
        super(context);
    }
    
    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "(account_type is null or account_type <> 'com.android.contacts.sim')";
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // Unlike the LG E405F and P725 classes, the name here is 'Phone', though the account type
        // is the same.
        return builder.withValue("account_name", "Phone").withValue("account_type",
                "com.lge.sync");
    }

}
