/*
 * Overrides the base contact DAO for one device model so that rows it creates get null account
 * name and account type, leaving them outside any account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HTC_DesireZ_MIUI_ContactDaoV2 extends SYSContactDaoV2 {

    public HTC_DesireZ_MIUI_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * 创建数据时,使用什么的上下文.
     */
    @Override
    protected Builder applyAccountValues(Builder op) {
        return op.withValue("account_name", null)
                .withValue("account_type", null);
    }

}
