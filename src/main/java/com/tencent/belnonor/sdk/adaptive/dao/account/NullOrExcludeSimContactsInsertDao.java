/*
 * Selects undeleted raw contacts with no account name or one other than 'SIM contacts', and sets
 * the 'Phone contacts' account and its type on insert builders, exactly as
 * NullOrExcludeSimContactsDao does.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class NullOrExcludeSimContactsInsertDao extends BaseRawContactDao {

    public NullOrExcludeSimContactsInsertDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND  (account_name is null or (account_name <> 'SIM contacts'))";
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "Phone contacts").withValue(RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
    }
}
