/*
 * Overrides getSelection so that only non-deleted raw contacts with a null account_type, or one
 * other than com.oppo.contacts.sim, are kept.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class OPPO_R829T_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public OPPO_R829T_ContactDaoV2(Context context) {
        super(context);
    }
    
    @Override
    protected String getSelection() {
        return "deleted = 0 AND (account_type is null or account_type <> 'com.oppo.contacts.sim')";
    }
}
