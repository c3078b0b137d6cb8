/*
 * Supplies system contact access for one handset model, changing only the account written onto
 * inserted contacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

/**
 * Java配置SE WT19i 
 */
public class SE_WT19i_ContactsDaoV2 extends SYSContactDaoV2 {

    public SE_WT19i_ContactsDaoV2(Context c) {
        super(c);
    }

    /**
     * 添加联系人手机端联系人帐户
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        // Sets account_name and account_type on the given builder and returns that same builder.
        return builder.withValue("account_name", "Phone contacts").withValue("account_type", "com.sonyericsson.localcontacts");
    }

}
