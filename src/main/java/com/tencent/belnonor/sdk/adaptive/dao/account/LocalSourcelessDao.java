/*
 * Selects non-deleted raw contacts with no source id, and places newly inserted raw contacts in a
 * fixed local phone account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class LocalSourcelessDao extends BaseRawContactDao {
    public LocalSourcelessDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Any account type qualifies as long as source_id is null.
        return RawContacts.DELETED + " = 0 AND " + RawContacts.SOURCE_ID + " is null";
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder
                .withValue(RawContacts.ACCOUNT_NAME, "Phone contacts")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
    }
}
