/*
 * Selection override dropping rows named 'SIM'; with no null test, a row with a null account_name
 * is dropped as well.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容KTouch_T619 SIM卡联系人写入
 */
public class KTouch_T619_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public KTouch_T619_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "account_name <> 'SIM'";
    }
}
