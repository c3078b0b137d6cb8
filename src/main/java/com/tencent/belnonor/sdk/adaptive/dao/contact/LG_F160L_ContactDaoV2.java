/*
 * Selection override keeping rows whose account_name is null or not 'USIM'; the leading space
 * inside the clause is harmless.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容F160L SIM卡写入
 */
public class LG_F160L_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public LG_F160L_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + " (account_name is null or account_name <> 'USIM' )";
    }

}
