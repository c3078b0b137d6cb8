/*
 * Selects non-deleted raw contacts whose account name is null or is neither 'SIM 1' nor 'SIM 2'.
 * Only group categories that have a name are collected.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

public class ExcludeSim1And2Dao extends BaseRawContactDao {

    public ExcludeSim1And2Dao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // The names include a space, so a row named 'SIM1' without the space is not excluded.
        return RawContacts.DELETED + " = 0 AND ("
               + RawContacts.ACCOUNT_NAME + " is null or ("
               + RawContacts.ACCOUNT_NAME + " <> 'SIM 1' AND " + RawContacts.ACCOUNT_NAME + " <> 'SIM 2'))";
    }

    
    /**
     * Appends the category index to arg_list only when groupDao has a non-null name at that index.
     * Unnamed categories are skipped, and nothing is returned.
     */
    @Override
    protected void filterGroupNameIsNull(ArrayList arg_list, int argCategory) {
        if (groupDao.getNameAt(argCategory) != null) {
            arg_list.add(argCategory);
        }
    }

}
