/*
 * Changes only the read filter of the SIM-aware base DAO, keeping undeleted raw contacts whose
 * account name is null or is neither USIM nor SIM; the insert hook is left as inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.provider.ContactsContract;

public class SamSung_GT_I9000_MIUI_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SamSung_GT_I9000_MIUI_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return ContactsContract.RawContacts.DELETED + " = 0" + " AND ("
                + ContactsContract.RawContacts.ACCOUNT_NAME + " is null or ("
                + ContactsContract.RawContacts.ACCOUNT_NAME + " <> '" + "USIM" + "' AND "
                + ContactsContract.RawContacts.ACCOUNT_NAME + " <> '" + "SIM" + "'))";
    }
}
