/*
 * Filters raw contacts on a SIM index column, applying the same condition to both query paths.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * index_in_sim <0 或者 account_type 为 null
 */
public class NegativeSimIndexDao extends BaseRawContactDao {

    public NegativeSimIndexDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // A row with a null account type passes whatever its index. A row with a non-null type
        // passes only with a negative index, so -1 passes and 0 fails.
        return RawContacts.DELETED + " = 0 AND ("
               + RawContacts.ACCOUNT_TYPE + " is null or index_in_sim < 0)";
    }

    @Override
    protected String getQueryFilterStringDefault() {
        // Yields the same clause as getSelection, so both query paths agree.
        return RawContacts.DELETED + " = 0 AND ("
               + RawContacts.ACCOUNT_TYPE + " is null or index_in_sim < 0)";
    }
}
