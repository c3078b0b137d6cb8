/*
 * Applies one filter to both the selection and the default query filter: non-deleted rows whose
 * account_name is null or not the USIM name shown.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容海信 account_name 为 accountname.hmct.contacts.card.usim 的机型
 */
public class Hisense_accountname_hmct_contacts_card_usim_ContactDaoV3 extends
        SIM_Base_ContactDaoV2 {
    public Hisense_accountname_hmct_contacts_card_usim_ContactDaoV3(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 and "
                + "(account_name is null or account_name <> 'accountname.hmct.contacts.card.usim')";
    }

    @Override
    protected final String getQueryFilterStringDefault() {
        // Differs from getSelection only in keyword case and spacing, which SQL ignores; keep the
        // two conditions matching when either changes.
        return "deleted = 0 AND "
                + "(account_name is null or account_name<> 'accountname.hmct.contacts.card.usim')";
    }

}
