/*
 * Overrides two hooks of the parent: inserted raw contacts get a fixed phone account name and
 * type, and the selection skips only one SIM account name.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

public class SamSung_I9305I_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SamSung_I9305I_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone").withValue(
                ContactsContract.RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
    }

    @Override
    protected String getSelection() {
        // The null test is needed because account_name <> '...' yields NULL for a null name, which
        // would drop such rows.
        return "deleted = 0 AND (account_name is null or (account_name <> 'primary.sim.account_name'))";
    }

}
