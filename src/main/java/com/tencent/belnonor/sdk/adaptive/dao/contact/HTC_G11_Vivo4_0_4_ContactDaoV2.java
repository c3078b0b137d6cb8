/*
 * Assigns rows created by the base contact DAO on one device model to the pcsc account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HTC_G11_Vivo4_0_4_ContactDaoV2 extends SYSContactDaoV2 {

    public HTC_G11_Vivo4_0_4_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * 创建数据时,使用什么的上下文.
     */
    @Override
    protected Builder applyAccountValues(Builder op) {

        // withValue changes and returns the same builder, so ignoring its result and returning op
        // is equivalent.
        op.withValue("account_name", "pcsc")
          .withValue("account_type", "com.htc.android.pcsc");
        return op;

    }

}
