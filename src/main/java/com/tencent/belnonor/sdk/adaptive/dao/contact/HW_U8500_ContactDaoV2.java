/*
 * Same as the CM72 class: SYSContactDaoV2 unchanged except that supportsSimAccount answers true.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * 兼容U8500 SIM卡联系人写入
 */
public class HW_U8500_ContactDaoV2 extends SYSContactDaoV2 {
    public HW_U8500_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * 是否支持SIM账户
     */
    @Override
    protected final boolean supportsSimAccount() {
        // Constant answer; no device or runtime check is made.
        return true;
    }
}
