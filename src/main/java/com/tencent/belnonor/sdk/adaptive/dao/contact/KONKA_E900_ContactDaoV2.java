/*
 * Selection override that includes only rows whose account_name is exactly 'Phone', so null and
 * every other account name are left out.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * KONKA E900
 */
public class KONKA_E900_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public KONKA_E900_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND account_name = 'Phone'";
    }
}
