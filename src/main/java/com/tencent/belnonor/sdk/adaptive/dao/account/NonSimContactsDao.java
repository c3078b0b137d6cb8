/*
 * Selects non-deleted raw contacts whose is_sim_contact value is below 1. Inserts go through the
 * one-by-one path, and refreshing groups only resets groupDao.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import java.util.List;

public class NonSimContactsDao extends BaseRawContactDao {

    public NonSimContactsDao(Context context) {
        super(context);
    }

    @Override
    protected boolean AddOneByOneDefault(List arg_insertValues, List arg_insertIndex, int[] argRawContactIds) {
        // Forwards the same values, indexes and raw-contact id array to addOneByOne and returns
        // its result.
        return addOneByOne(arg_insertValues, arg_insertIndex, argRawContactIds);
    }

    @Override
    protected String getSelection() {
        // Values of 0 or less pass. A value of 1, 2 or NULL removes the row.
        return RawContacts.DELETED + " = 0 and " + "is_sim_contact" + " < 1 ";
    }

    @Override
    protected void refreshGroupMap() {
        // The group map is cleared through groupDao.reset rather than rebuilt here.
        groupDao.reset();
    }

}
