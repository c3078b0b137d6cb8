/*
 * Selects non-deleted raw contacts whose account type is null or neither 'SIM Account' nor 'USIM
 * Account', and puts inserted raw contacts into a fixed local phone account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSimUsimTypeDao extends BaseRawContactDao {

    public ExcludeSimUsimTypeDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED
                + " = 0 AND (" + RawContacts.ACCOUNT_TYPE + " is null or (" + RawContacts.ACCOUNT_TYPE
                + " <> 'SIM Account' "
                + " AND " + RawContacts.ACCOUNT_TYPE + " <> 'USIM Account'))";
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // The inserted account type differs from both excluded types, so new rows still pass this
        // selection.
        return builder
                .withValue(RawContacts.ACCOUNT_NAME, "PHONE")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.android.localphone");
    }
}
