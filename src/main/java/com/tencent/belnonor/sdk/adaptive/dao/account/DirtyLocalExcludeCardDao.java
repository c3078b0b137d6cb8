/*
 * Selects changed, undeleted raw contacts outside the 'card-contacts' account, and puts the
 * local-contacts account on builders given to insertBatchIdsDefault.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class DirtyLocalExcludeCardDao extends BaseRawContactDao {

    public DirtyLocalExcludeCardDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // A NULL account_name makes the <> test unknown in SQL, so rows with no account are left
        // out too.
        return "(dirty = 1 AND deleted = 0) AND  account_name <> 'card-contacts' ";
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "local-contacts")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.local.contacts");
    }


}
