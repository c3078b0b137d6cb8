/*
 * Selection override that drops the 'USIM' account and also requires a non-null display_name; rows
 * with a null account_name are excluded too.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * LG-E985t 机型联系人写入
 */
public class LG_E985t_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public LG_E985t_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "account_name <> 'USIM' AND display_name is not null";
    }
}
