/*
 * Selects undeleted raw contacts whose account name is NULL or not exactly 'SIM', and gives
 * builders passed to insertBatchIdsDefault the 'default' account with type
 * 'com.android.contacts.default'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class NullOrExcludeSimNameDao extends BaseRawContactDao {

    public NullOrExcludeSimNameDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 and (account_name is null or (account_name<>'SIM'))";
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "default").withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");

    }
}
