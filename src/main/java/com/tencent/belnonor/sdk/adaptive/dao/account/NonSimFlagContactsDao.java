/*
 * Selects non-deleted raw contacts whose is_sim_contact value is not 1, and sends inserts through
 * the one-by-one path.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import java.util.List;

public class NonSimFlagContactsDao extends BaseRawContactDao {

    public NonSimFlagContactsDao(Context context) {
        super(context);
    }

    @Override
    protected boolean AddOneByOneDefault(List arg_insertValues, List arg_insertIndex, int[] argRawContactIds) {
        // Passes its arguments unchanged to addOneByOne and returns that call's result.
        return addOneByOne(arg_insertValues, arg_insertIndex, argRawContactIds);
    }

    @Override
    protected String getSelection() {
        // Unlike a below-1 test, a value of 2 passes here. A NULL value fails <> and drops the
        // row.
        return RawContacts.DELETED + " = 0 AND " + "is_sim_contact" + " <> 1";
    }

}
