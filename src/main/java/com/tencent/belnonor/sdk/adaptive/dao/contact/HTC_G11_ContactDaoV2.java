/*
 * Overrides the base contact DAO for one device model so that rows it creates are assigned to the
 * pcsc account and its matching account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HTC_G11_ContactDaoV2 extends SYSContactDaoV2 {

    public HTC_G11_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * 创建数据时,使用什么的上下文.
     */
    @Override
    protected Builder applyAccountValues(Builder op) {
        return op.withValue("account_name", "pcsc")
                    .withValue("account_type", "com.htc.android.pcsc");
    }

}
