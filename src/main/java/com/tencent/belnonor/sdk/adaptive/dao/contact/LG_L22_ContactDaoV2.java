/*
 * Same clause as the LG F200 class: non-deleted rows other than 'USIM', with null account names
 * excluded by the bare <>.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容LG_L22 SIM卡联系人写入
 */
public class LG_L22_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public LG_L22_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + " account_name <> 'USIM' ";
    }

}
