/*
 * Supplies a backup filter for undeleted raw contacts whose account name is not SIM0. The
 * condition is built by joining the deleted test with the account test.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 排除SIM0的数据
 */
public class Sim0ExcludedDao extends BaseRawContactDao {

    public Sim0ExcludedDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        String deleted = RawContacts.DELETED + " = 0";
        String accountName = " AND " + RawContacts.ACCOUNT_NAME + " <> 'SIM0' ";

        return deleted + accountName;
    }

}
