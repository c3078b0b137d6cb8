/*
 * Overrides getSelection to keep non-deleted raw contacts whose account_type is null or anything
 * except com.oppo.contacts.sim.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

public class OPPO_U705W_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public OPPO_U705W_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 and (account_type is null or account_type <> 'com.oppo.contacts.sim')";
    }
}
