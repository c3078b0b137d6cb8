package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

/**
 * OPPO_R831S的联系人访问类
 *
 */
public class OPPO_R831S_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
    
    public OPPO_R831S_ContactDaoV2(Context context) {
        super(context);
    }
    
    @Override
    protected String getSelection() {
        return "deleted = 0 and (account_type is null or account_type <> 'com.oppo.contacts.sim')";
    }
    
    /**
     * New contacts get the device account, so their account_type differs from the SIM type and
     * they still match getSelection.
     */
    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // 插入联系人时写入本机账户
        return builder.withValue("account_name", "oppo").withValue("account_type", "com.oppo.contacts.device");
    }
}
