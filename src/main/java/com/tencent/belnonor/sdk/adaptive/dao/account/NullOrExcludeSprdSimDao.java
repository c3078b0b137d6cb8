/*
 * Selects undeleted raw contacts with a NULL account type or one that is neither the SPRD USIM nor
 * the SPRD SIM account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 *           SPRD(展讯)识别含有SIM卡联系人去除该类联系人
 */
public class NullOrExcludeSprdSimDao extends BaseRawContactDao {

    public NullOrExcludeSprdSimDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND (account_type is null or (account_type <> 'sprd.com.android.account.usim' AND account_type <> 'sprd.com.android.account.sim'))";
    }

}
