/*
 * Adjusts the inherited contact access for one device: a selection that skips raw contacts on
 * either of two SIM account names but keeps those with no account, and fixed account values for
 * inserted rows.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

public class SamSung_I869_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    /**
     * Spliced unquoted into the SQL literal built by getSelection, so it must stay free of single
     * quotes.
     */
    private static final String account_name_sim1 = "primary.sim.account_name";

    private static final String account_name_sim2 = "primary.sim2.account_name";

    public SamSung_I869_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND (account_name is null or (account_name <> '" + account_name_sim1 + "' AND account_name "
                + "<> '" + account_name_sim2 + "' ))";
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone").withValue(
                ContactsContract.RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
    }

}
