/*
 * Replaces only the default raw contact filter of SIM_Base_ContactDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * VIVO_Y11
 */
public class VIVO_Y11_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    
    public VIVO_Y11_ContactDaoV2(Context context) {
        super(context);
    }
    
    /**
     * Skips deleted rows and SIM or USIM account rows; the is-null branch keeps rows with no
     * account type, which <> alone drops.
     */
    @Override
    protected String getQueryFilterStringDefault() {
        return "deleted = 0 AND (account_type is null or ( account_type <> 'SIM Account'  AND  account_type <> 'USIM Account'))";
    }
}
