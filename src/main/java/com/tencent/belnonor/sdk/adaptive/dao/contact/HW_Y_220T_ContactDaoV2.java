/*
 * Selection override dropping rows named 'SIM'; without a null test, rows with a null account_name
 * are dropped as well.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容 HUAWEI Y_220T
 */
public class HW_Y_220T_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public HW_Y_220T_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND " + "account_name <> 'SIM' ";
    }

}
