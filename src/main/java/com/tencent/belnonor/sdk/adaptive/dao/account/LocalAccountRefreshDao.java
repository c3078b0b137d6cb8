/*
 * Selects only non-deleted raw contacts in one local account name, excluding null names, and
 * refreshes the group map by resetting groupDao.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class LocalAccountRefreshDao extends BaseRawContactDao {

    public LocalAccountRefreshDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = 'local@ztespecial_local.com'";
    }

    @Override
    protected void refreshGroupMap() {
        groupDao.reset();
    }

}
