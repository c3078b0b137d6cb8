/*
 * Overrides getSelection to keep only non-deleted raw contacts whose indicate_phone_or_sim_contact
 * column holds a negative value.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 
 * Dao of OPPO_R7007
 *
 */
public class OPPO_R7007_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public OPPO_R7007_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND indicate_phone_or_sim_contact < 0";
    }

}
