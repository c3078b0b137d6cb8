/*
 * Selects non-deleted raw contacts whose account name is neither 'SIM1 contacts' nor 'SIM2
 * contacts', and assigns inserts to a fixed local phone account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSim12ContactsDao extends BaseRawContactDao {
    public ExcludeSim12ContactsDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // There is no is null branch, so contacts with a null account name are excluded too.
        return RawContacts.DELETED + " = 0 and " + RawContacts.ACCOUNT_NAME + "<>'SIM1 contacts' and "
                + RawContacts.ACCOUNT_NAME
                + "<>'SIM2 contacts'";
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder
                .withValue(RawContacts.ACCOUNT_NAME, "Phone contacts")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
    }
}
