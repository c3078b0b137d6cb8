/*
 * Reads undeleted raw contacts whose account name is null or is neither of the two primary SIM
 * account names. PrimarySimFilterDefaultDao builds on this selection.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 过滤 Primary.SIM的所有联系人
 */
public class PrimarySimFilterDao extends BaseRawContactDao {
    public PrimarySimFilterDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0"
                + " AND " + "(account_name is null" + " or (account_name <> 'primary.sim.account_name'"
                + " AND account_name <> 'primary.sim2.account_name' " + "))";
    }
}
