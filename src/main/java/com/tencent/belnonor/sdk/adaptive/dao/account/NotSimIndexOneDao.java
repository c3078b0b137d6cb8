/*
 * Selects non-deleted raw contacts whose sim_index is not 1.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class NotSimIndexOneDao extends BaseRawContactDao {

    public NotSimIndexOneDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // A sim_index of 0 or 2 passes. A NULL sim_index fails <> and drops the row.
        return RawContacts.DELETED + " = 0 and " + "sim_index <> 1";
    }

}
