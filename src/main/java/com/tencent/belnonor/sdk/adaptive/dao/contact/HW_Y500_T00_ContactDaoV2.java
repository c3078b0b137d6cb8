/*
 * Selection override that skips two account names; it has no null guard, so rows with a null
 * account_name are excluded as well.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容HW_Y500_T00
 */
public class HW_Y500_T00_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public HW_Y500_T00_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND account_name <> 'contacts.account.name.sim1' AND account_name <> 'contacts.account.name.sim2'";
    }

}
