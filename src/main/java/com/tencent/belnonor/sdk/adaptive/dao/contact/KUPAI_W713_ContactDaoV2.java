/*
 * Selection override keeping rows whose is_sim_contact is below 1; the value 1 and null are both
 * excluded.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容KUPAI W713
 */
public class KUPAI_W713_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public KUPAI_W713_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 and " + "is_sim_contact < 1";
    }

}
