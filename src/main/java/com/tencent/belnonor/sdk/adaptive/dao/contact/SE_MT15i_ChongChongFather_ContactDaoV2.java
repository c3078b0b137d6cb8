/*
 * Uses the SIM base contact access but restricts its selection to raw contacts that are not
 * deleted and have a null sourceid.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class SE_MT15i_ChongChongFather_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public SE_MT15i_ChongChongFather_ContactDaoV2(Context c) {
        super(c);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND sourceid is null";
    }

}
