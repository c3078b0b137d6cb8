/*
 * Selects non-deleted raw contacts whose mode_id is neither 1 nor 2, so rows with a null mode_id
 * drop out too, and refreshes the group map by resetting groupDao.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeModeOneTwoRefreshDao extends BaseRawContactDao {
    public ExcludeModeOneTwoRefreshDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND mode_id <> 1 AND mode_id <> 2";
    }

    @Override
    protected void refreshGroupMap() {
        groupDao.reset();
    }

}
