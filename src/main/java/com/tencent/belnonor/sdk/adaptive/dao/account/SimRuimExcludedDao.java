/*
 * Supplies a backup filter for undeleted raw contacts whose account name is neither SIM nor RUIM.
 * The two account tests are joined with AND after the deleted test.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 排除SIM 和RUIM 的数据
 */
public class SimRuimExcludedDao extends BaseRawContactDao {

    public SimRuimExcludedDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        String deleted = RawContacts.DELETED + " = 0";
        String accountName = " AND " + RawContacts.ACCOUNT_NAME + " <> 'SIM' AND " + RawContacts.ACCOUNT_NAME + " <> 'RUIM'";
        return deleted + accountName;
    }

}
