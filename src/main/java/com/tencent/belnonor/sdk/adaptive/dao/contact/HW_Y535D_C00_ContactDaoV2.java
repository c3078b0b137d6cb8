/*
 * Selection override that keeps non-deleted rows unless account_type is 'com.android.sim'; the is
 * null test keeps rows that have no account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * HUAWEI Y535D-C00 联系人兼容
 */
public class HW_Y535D_C00_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public HW_Y535D_C00_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "(account_type is null or account_type <> 'com.android.sim')";
    }
}
