/*
 * Overrides the base contact DAO for one device model so that every row it creates is assigned to
 * the default account name and its matching default account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HTC_G11_Baidu_ContactDaoV2 extends SYSContactDaoV2 {

    public HTC_G11_Baidu_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * 创建数据时,使用什么的上下文.
     */
    @Override
    protected Builder applyAccountValues(Builder op) {
        return op.withValue("account_name", "default")
                .withValue(
                        "account_type",
                        "com.android.contacts.default");
    }

}
