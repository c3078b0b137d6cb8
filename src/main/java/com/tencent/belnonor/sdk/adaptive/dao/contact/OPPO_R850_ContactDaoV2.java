/*
 * Overrides getSelection to match raw contacts that are not deleted and have a negative
 * indicate_phone_or_sim_contact value.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class OPPO_R850_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public OPPO_R850_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND indicate_phone_or_sim_contact < 0";
    }
}
