/*
 * Same account pair as the HuangFeng 4G class: inserted rows get name 'PHONE' and type
 * 'com.android.localphone', with everything else inherited from SYSContactDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * 兼容 KTouch 联系人写入
 */
public class Ktouch_2_ContactDaoV2 extends SYSContactDaoV2 {
    public Ktouch_2_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // The uppercase 'PHONE' is written exactly as shown.
        return builder.withValue("account_name", "PHONE").withValue("account_type",
                "com.android.localphone");
    }
}
