/*
 * Limits backup to undeleted raw contacts whose sim_index is below 1.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 只保留 sim_index 小于 1 的数据
 */
public class SimIndexDao extends BaseRawContactDao {

    public SimIndexDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND sim_index < 1";
    }

}
