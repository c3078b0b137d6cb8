/*
 * Selects undeleted raw contacts whose account name is neither 'g-contacts' nor 'c-contacts', and
 * sets the 'phone-contacts' account on builders given to insertBatchIdsDefault.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class PhoneExcludeSyncDao extends BaseRawContactDao {

    public PhoneExcludeSyncDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // With no 'is null' branch, rows whose account name is NULL fail both tests and are left
        // out.
        return "deleted = 0 AND account_name <>'g-contacts' AND account_name <>'c-contacts'";
    }


    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "phone-contacts")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.contacts.phone");
    }

}
