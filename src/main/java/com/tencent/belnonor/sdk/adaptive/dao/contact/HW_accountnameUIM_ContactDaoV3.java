/*
 * Selection override that excludes the 'UIM' account; a null account_name makes the <> test
 * unknown, so such rows are excluded too.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 华为 account_name 为 UIM 的机型
 */
public class HW_accountnameUIM_ContactDaoV3 extends SIM_Base_ContactDaoV2 {
    public HW_accountnameUIM_ContactDaoV3(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND account_name <> 'UIM'";
    }
}
