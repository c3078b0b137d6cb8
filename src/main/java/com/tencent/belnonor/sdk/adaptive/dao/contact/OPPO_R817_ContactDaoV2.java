/*
 * Overrides getSelection to keep non-deleted raw contacts outside the com.oppo.contacts.sim
 * account; the is null test retains rows without any account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 
 * Dao of OPPO_R817
 *
 */
public class OPPO_R817_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public OPPO_R817_ContactDaoV2(Context context) {
        super(context);
    }
    
    @Override
    protected String getSelection() {
        return "deleted = 0 AND (account_type is null or account_type <> 'com.oppo.contacts.sim')";
    }
}
