/*
 * Limits backup to undeleted raw contacts that have no account name at all.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class NullAccountDao extends BaseRawContactDao {

    public NullAccountDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " is null";
    }
}
