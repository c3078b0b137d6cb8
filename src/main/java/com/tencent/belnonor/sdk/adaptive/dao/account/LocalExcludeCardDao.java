/*
 * Selects undeleted raw contacts outside the 'card-contacts' account, and adds the local-contacts
 * account name and type to builders given to insertBatchIdsDefault.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class LocalExcludeCardDao extends BaseRawContactDao {

    public LocalExcludeCardDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND  account_name <> 'card-contacts' ";
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder builder) {
        // Both values go onto the caller's builder, which is returned for further chaining.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "local-contacts")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.local.contacts");
    }


}
