/*
 * Selection override that leaves out three card account names in one clause; the is null branch is
 * needed so rows without an account_name still match.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * hisense+EG970 联系人
 */
public class Hisense_EG970_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public Hisense_EG970_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 and (account_name is null or (account_name<>'accountname.hisense.contacts.card.usim.du' and account_name<>'accountname.hisense.contacts.card.uim' and account_name<>'accountname.hisense.contacts.card.sim.du'))";
    }

}
