/*
 * Selects non-deleted raw contacts whose mode_id is neither 1 nor 2; a null mode_id excludes the
 * row as well.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeModeOneTwoDao extends BaseRawContactDao {
    public ExcludeModeOneTwoDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND mode_id <> 1 AND mode_id <>2";
    }

}
