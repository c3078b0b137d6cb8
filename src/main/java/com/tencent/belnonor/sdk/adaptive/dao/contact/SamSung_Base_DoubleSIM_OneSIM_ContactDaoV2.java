/*
 * Samsung dual-card variant that keeps the inherited two-card selection and also supplies the same
 * condition text as the default query filter string.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class SamSung_Base_DoubleSIM_OneSIM_ContactDaoV2 extends SamSung_Base_DoubleSIM_ContactDaoV2 {

    public SamSung_Base_DoubleSIM_OneSIM_ContactDaoV2(Context context) {
        super(context);
    }

    private static final String Selection_Samsung_OneSIM = "deleted = 0"
            + " AND (" + RawContacts.ACCOUNT_NAME + " is null or (" + RawContacts.ACCOUNT_NAME
            + " <> 'primary.sim.account_name"
    		+ "' AND "+ RawContacts.ACCOUNT_NAME + " <> 'primary.sim2.account_name"
    		+ "' ))";

    /**
     * The returned text is identical to the inherited selection, so both hooks carry the same
     * account condition.
     */
    @Override
    protected final String getQueryFilterStringDefault(){
        return Selection_Samsung_OneSIM;

    }

}
