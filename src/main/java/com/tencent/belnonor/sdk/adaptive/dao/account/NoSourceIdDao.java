/*
 * Selects undeleted raw contacts whose sourceid column is NULL.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 
 *           识别 sourceid 不存在的联系人
 */
public class NoSourceIdDao extends BaseRawContactDao {

    public NoSourceIdDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // Uses 'is null' because '= null' never matches in SQL.
        return "deleted = 0 AND sourceid is null";
    }

}
