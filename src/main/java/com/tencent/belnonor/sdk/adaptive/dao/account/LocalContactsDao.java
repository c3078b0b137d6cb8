/*
 * Limits backup to undeleted raw contacts whose account name is local-contacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * Local-contacts 联系人数据Dao
 */
public class LocalContactsDao extends BaseRawContactDao {

    public LocalContactsDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Only an exact match on local-contacts passes; contacts with a NULL account name do not.
        return RawContacts.DELETED + " = 0 AND account_name = 'local-contacts'";
    }

}
