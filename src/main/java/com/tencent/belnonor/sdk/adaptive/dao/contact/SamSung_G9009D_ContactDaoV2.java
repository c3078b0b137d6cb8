/*
 * Overrides two hooks of the SIM-aware base DAO: the read filter keeps undeleted raw contacts with
 * no account or a non-SIM account, and the insert hook stamps new raw contacts with one phone
 * account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

public class SamSung_G9009D_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SamSung_G9009D_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // The parentheses keep the OR inside the DELETED = 0 condition, so deleted rows never
        // match.
        return ContactsContract.RawContacts.DELETED + " = 0" + " AND ("
                + ContactsContract.RawContacts.ACCOUNT_NAME + " is null or ("
                + ContactsContract.RawContacts.ACCOUNT_NAME + " <> '" + "primary.sim.account_name" + "' AND "
                + ContactsContract.RawContacts.ACCOUNT_NAME + " <> '" + "primary.sim2.account_name" + "' ))";
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder op) {
        op = op.withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone");
        op = op.withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE,
                "vnd.sec.contact.phone");
        return op;
    }

}
