/*
 * Selects non-deleted raw contacts with no account name or one other than 'SIM0' and 'USIM0', and
 * places newly inserted raw contacts in a fixed phone account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSim0UsimNameDao extends BaseRawContactDao {

    public ExcludeSim0UsimNameDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND (" + RawContacts.ACCOUNT_NAME + " is null or ("
                + RawContacts.ACCOUNT_NAME
                + " <> 'SIM0' AND " + RawContacts.ACCOUNT_NAME + " <> 'USIM0'))";
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // Name and type are set as a pair; changing one alone would pair an account name with the
        // wrong account type.
        return builder
                .withValue(RawContacts.ACCOUNT_NAME, "Phone")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.android.huawei.phone");
    }
}
