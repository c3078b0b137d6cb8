/*
 * Selection override keeping rows whose account_type is null or not 'com.android.sim'; the
 * trailing space inside the clause has no effect.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * 兼容KTouch_U90 SIM卡联系人写入
 */
public class KTouch_U90_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public KTouch_U90_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getSelection() {
        return "deleted = 0 AND "
                + "(account_type is null or account_type <> 'com.android.sim' )";
    }
}
