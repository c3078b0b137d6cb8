/*
 * Replaces only the default raw contact filter of SIM_Base_ContactDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * VIVO X3t
 */
public class VIVO_X3t_ContactDaoV2 extends SIM_Base_ContactDaoV2{

    public VIVO_X3t_ContactDaoV2(Context context) {
        super(context);
    }
    
    /**
     * Drops deleted rows and SIM or USIM account rows; the is-null branch keeps account-less rows
     * that <> alone would drop.
     */
    @Override
    protected String getQueryFilterStringDefault() {
        return "deleted = 0 AND (account_type is null or ( account_type <> 'SIM Account'  AND  account_type <> 'USIM Account'))";
    }
}
