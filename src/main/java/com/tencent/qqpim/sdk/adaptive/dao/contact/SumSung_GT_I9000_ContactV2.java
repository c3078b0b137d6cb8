/*
 * Narrows the inherited raw-contact selection to undeleted rows whose account name is null or not
 * "vnd.sec.contact.sim". The null test is kept because SQL "<>" never matches a null column.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Base_ContactDaoV2;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class SumSung_GT_I9000_ContactV2 extends SIM_Base_ContactDaoV2 {

    public SumSung_GT_I9000_ContactV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND (" +
                RawContacts.ACCOUNT_NAME + " is null or (" + RawContacts.ACCOUNT_NAME + " <> 'vnd.sec.contact.sim'))";

    }

}
