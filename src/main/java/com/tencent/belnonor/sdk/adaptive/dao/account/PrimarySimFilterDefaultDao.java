/*
 * Keeps the parent's SIM-excluding selection and also returns the same condition as the default
 * query filter string the superclass asks for. This way both filters leave out the two primary SIM
 * accounts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 过滤 Primary.SIM的所有联系人，并重写默认的查询过滤条件
 */
public class PrimarySimFilterDefaultDao extends PrimarySimFilterDao {
    public PrimarySimFilterDefaultDao(Context context) {
        super(context);
    }

    @Override
    protected String getQueryFilterStringDefault() {
        return "deleted = 0"
                + " AND " + "(account_name is null" + " or (account_name <> 'primary.sim.account_name'"
                + " AND account_name <> 'primary.sim2.account_name' " + "))";
    }
}
