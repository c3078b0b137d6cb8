/*
 * Selects undeleted raw contacts outside 'SIM contacts'; SQL treats NULL <> x as unknown, so rows
 * with no account are excluded too.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 去除sim联系人
 */

public class ExcludeSimContactsDao extends BaseRawContactDao {
    public ExcludeSimContactsDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND account_name <> 'SIM contacts'";
    }

}
