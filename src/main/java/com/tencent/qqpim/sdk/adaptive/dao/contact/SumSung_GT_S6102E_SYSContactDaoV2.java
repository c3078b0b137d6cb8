/*
 * Tags newly inserted raw contacts with the "vnd.sec.contact.phone" account name and type. Reads
 * are limited to undeleted rows whose account type is null or is neither "vnd.sec.contact.sim" nor
 * "vnd.sec.contact.sim2".
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Base_ContactDaoV2;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class SumSung_GT_S6102E_SYSContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SumSung_GT_S6102E_SYSContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME,
                "vnd.sec.contact.phone").withValue(RawContacts.ACCOUNT_TYPE,
                "vnd.sec.contact.phone");
    }

    @Override
    protected String getSelection() {
        // This filters on account_type rather than account name, and the null test matters because
        // "<>" is never true for a null type.
        return RawContacts.DELETED
                + " = 0 and (account_type "
                + " is null or (account_type"
                + "<>'vnd.sec.contact.sim' and account_type<>'vnd.sec.contact.sim2'))";
    }
}
