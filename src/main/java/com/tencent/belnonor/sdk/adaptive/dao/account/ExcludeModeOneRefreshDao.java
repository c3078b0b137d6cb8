/*
 * Selects non-deleted raw contacts with a mode_id other than 1, and refreshes the group map by
 * resetting groupDao.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeModeOneRefreshDao extends BaseRawContactDao {
    public ExcludeModeOneRefreshDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Rows with a null mode_id are dropped as well, since <> on null is not true.
        return RawContacts.DELETED + " = 0 AND mode_id <> 1";
    }

    @Override
    protected void refreshGroupMap() {
        // Group map refresh is done by groupDao.reset().
        groupDao.reset();
    }

}
