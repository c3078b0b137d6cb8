/*
 * Selects non-deleted raw contacts whose is_sim differs from 1; a null is_sim fails the test and
 * is left out.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class NonSimFlagTwoDao extends BaseRawContactDao {

    public NonSimFlagTwoDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND is_sim <> 1";
    }

}
