/*
 * Selects non-deleted raw contacts outside the two SIM account names, and refreshes groups by
 * resetting groupDao.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeSimGroupRefreshDao extends BaseRawContactDao {
    public ExcludeSimGroupRefreshDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Rows with a null account name fail both <> tests and are not selected.
        return RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " <> 'vnd.sec.contact.sim' AND "
                + RawContacts.ACCOUNT_NAME + " <> 'vnd.sec.contact.sim2'";
    }

    /**
     * Group map refresh is delegated to groupDao.reset().
     */
    @Override
    protected void refreshGroupMap() {
        groupDao.reset();
    }

}
