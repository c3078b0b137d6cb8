/*
 * Narrows the parent's row selection to undeleted raw contacts outside two SIM account names, or
 * with no account name, and gives new raw contacts a fixed phone account name and type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

public class SamSung_P709_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public SamSung_P709_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND (account_name is null or (account_name <> 'primary.sim.account_name' AND account_name "
                + "<> 'primary.sim2.account_name' ))";
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // Both columns get the same literal; the method returns the builder it was given.
        return builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone").withValue(
                ContactsContract.RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
    }


}
