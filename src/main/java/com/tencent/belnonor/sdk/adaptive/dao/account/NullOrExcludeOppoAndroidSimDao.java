/*
 * Selects undeleted raw contacts with a NULL account type or one that is neither
 * 'com.oppo.contacts.sim' nor 'com.android.contacts.sim'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 去除OPPO及android SIM卡联系人
 */
public class NullOrExcludeOppoAndroidSimDao extends BaseRawContactDao {

    public NullOrExcludeOppoAndroidSimDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND (account_type is null or (account_type <> 'com.oppo.contacts.sim' AND account_type <> 'com.android.contacts.sim'))";
    }

}
