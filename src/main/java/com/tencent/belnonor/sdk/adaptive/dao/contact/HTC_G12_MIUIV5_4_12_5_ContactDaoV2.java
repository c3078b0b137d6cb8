/*
 * Overrides the base contact DAO for one device model so that rows it creates get the default
 * account name and its matching default account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HTC_G12_MIUIV5_4_12_5_ContactDaoV2 extends SYSContactDaoV2 {

    public HTC_G12_MIUIV5_4_12_5_ContactDaoV2(Context context) {
        super(context);
    }


    @Override
    protected Builder applyAccountValues(Builder op) {
        return op.withValue("account_name", "default").withValue(
                "account_type",
                "com.android.contacts.default");
    }

}
