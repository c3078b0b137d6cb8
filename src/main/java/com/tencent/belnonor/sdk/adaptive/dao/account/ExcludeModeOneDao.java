/*
 * Selects non-deleted raw contacts whose mode_id is not 1, and rebuilds groups through
 * groupDao.reset().
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeModeOneDao extends BaseRawContactDao {
    public ExcludeModeOneDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // A null mode_id fails the <> test, so such rows are excluded too.
        return RawContacts.DELETED + " = 0 AND mode_id <> 1";
    }

    @Override
    protected void refreshGroupMap() {
        // Group map refresh goes through groupDao.reset().
        groupDao.reset();
    }

}
