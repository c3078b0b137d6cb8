/*
 * Narrows the inherited selection to undeleted raw contacts whose account name is null or is
 * neither "primary.sim.account_name" nor "primary.sim2.account_name", so both of those accounts
 * are excluded from reads.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Base_ContactDaoV2;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class SumSung_GT_N7102_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SumSung_GT_N7102_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND (" + RawContacts.ACCOUNT_NAME
                + " is null or (" + RawContacts.ACCOUNT_NAME + " <> 'primary.sim.account_name' AND " + RawContacts.ACCOUNT_NAME + " <> 'primary.sim2.account_name'))";
    }


}
