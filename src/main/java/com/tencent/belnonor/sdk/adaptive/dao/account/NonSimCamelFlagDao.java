/*
 * Selects non-deleted raw contacts whose isSIM column is not 1; rows where it is null are excluded
 * as well.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class NonSimCamelFlagDao extends BaseRawContactDao {
    public NonSimCamelFlagDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND isSIM <> 1";
    }
}
