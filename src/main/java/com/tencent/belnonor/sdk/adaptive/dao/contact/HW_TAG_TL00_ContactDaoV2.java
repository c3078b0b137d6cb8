/*
 * Adapts contact access on one device through two hooks of SIM_Base_ContactDaoV2: a selection that
 * leaves out SIM and USIM account types, and the account pair set on inserted rows.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

/**
 * HUAWEI TAG-TL00
 */
public class HW_TAG_TL00_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public HW_TAG_TL00_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        // The is null branch keeps rows that have no account_type, which a bare <> test would drop
        // because comparing null gives unknown in SQL.
        return "deleted = 0 AND "
                + "(account_type is null or (account_type <> 'SIM Account'  AND account_type <> 'USIM Account'))";

    }

    /**
     * 添加账户信息
     */
    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue("account_name", "Phone").withValue("account_type",
                "com.android.huawei.phone");
    }
}
