/*
 * Replaces the inherited selection so that rows whose account_name is 'CDMA' or 'GSM' are left
 * out, while rows with a null name stay in.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容 HUAWEI Y300C
 */
public class HW_Y300C_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public HW_Y300C_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "(account_name is null or (account_name <> 'CDMA' AND account_name <> 'GSM'))";
    }

}
