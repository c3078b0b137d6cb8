/*
 * Contact DAO that keeps all of SYSContactDaoV2's behaviour and overrides only the account values
 * added to builders.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

/**
 * HM_Note1TD 联系人数据库操作类
 */
public class HM_Note1TD_ContactDaoV2 extends SYSContactDaoV2 {
    
    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public HM_Note1TD_ContactDaoV2(final Context context) {
        super(context);
    }
    
    
    
    /**
     * 添加账户
     * 
     * @param builder ContentProviderOperation.Builder
     * @return ContentProviderOperation.Builder
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(final ContentProviderOperation.Builder builder) {
        // Puts the fixed name "default" and the type "com.android.contacts.default" onto the
        // builder. It returns the same builder, so the caller can chain more values or build from
        // the result.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "default")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
    }
    
}
