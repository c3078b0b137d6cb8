/*
 * Selects non-deleted raw contacts whose is_sim is not 1, so values such as 0 or 2 pass and null
 * does not.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class NonSimFlagNotOneDao extends BaseRawContactDao {
    public NonSimFlagNotOneDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND is_sim <> 1";
    }

}
