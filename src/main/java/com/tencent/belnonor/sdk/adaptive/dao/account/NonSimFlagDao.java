/*
 * Selects non-deleted raw contacts whose is_sim column equals 0; rows with any other value or null
 * are excluded.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class NonSimFlagDao extends BaseRawContactDao {

    public NonSimFlagDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND is_sim = 0 ";
    }

}
