/*
 * Overrides two hooks with the same text, a clause keeping non-deleted rows whose account_type is
 * null or not 'com.android.sim'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 海信M20T
 */
public class Hisense_M20T_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public Hisense_M20T_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "(account_type is null or account_type <> 'com.android.sim')";
    }

    @Override
    protected final String getQueryFilterStringDefault() {
        // Kept identical to getSelection; change both together so the two filters agree.
        return "deleted = 0 AND "
                + "(account_type is null or account_type <> 'com.android.sim')";
    }
}
