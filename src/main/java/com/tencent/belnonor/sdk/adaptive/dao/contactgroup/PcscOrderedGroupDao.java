/*
 * Overrides two hooks of AbstractFilteredGroupDao: new groups get the fixed pcsc account, and the
 * id column is qualified with the groups table name.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class PcscOrderedGroupDao extends AbstractFilteredGroupDao {
    public PcscOrderedGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        values.put(RawContacts.ACCOUNT_NAME, "pcsc");
        values.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

    /**
     * Uses the same qualified id column as OrderedIdGroupDao, but on a different base class.
     */
    @Override
    protected String getIdColumn() {
        return "groups._id";
    }
}
