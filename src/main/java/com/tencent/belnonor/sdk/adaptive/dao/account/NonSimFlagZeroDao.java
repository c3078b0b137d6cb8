/*
 * Selects non-deleted raw contacts with is_sim equal to 0, so 1, 2 or null all fail the filter.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class NonSimFlagZeroDao extends BaseRawContactDao {

    public NonSimFlagZeroDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND is_sim = 0 ";
    }
}
