/*
 * Keeps everything from AbstractFilteredGroupDao except the account for new groups, which is
 * always the fixed pcsc name and type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class PcscAccountOnlyGroupDao extends AbstractFilteredGroupDao {
    public PcscAccountOnlyGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        values.put(RawContacts.ACCOUNT_NAME, "pcsc");
        values.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }
}
