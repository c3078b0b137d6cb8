/*
 * Selects undeleted raw contacts whose account name is neither 'g-contacts' nor 'c-contacts', and
 * sets the local-contacts account name and type on builders given to insertBatchIdsDefault.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 本地存储联系人
 */
public class LocalExcludeSyncDao extends BaseRawContactDao {

    public LocalExcludeSyncDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Rows with a NULL account name fail both <> tests and are not selected;
        // LocalNullOrExcludeSyncDao adds an 'is null' branch to keep them.
        return "deleted = 0 AND (account_name <> 'g-contacts' AND account_name <> 'c-contacts')";
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "local-contacts")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.local.contacts");
    }

}
