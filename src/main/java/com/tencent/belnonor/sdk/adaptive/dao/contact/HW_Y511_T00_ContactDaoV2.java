/*
 * Selection override excluding five SIM-style account names; because each test is a bare <>, a row
 * with a null account_name fails them all and is excluded too.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容 Huawei Y511_ T00 SIM联系人写入
 */
public class HW_Y511_T00_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    public HW_Y511_T00_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND account_name <> 'USIM0' AND account_name <> 'SIM1' AND account_name <> 'SIM0'  AND account_name <> 'USIM1'  AND account_name <> 'SIM' ";
    }

}
