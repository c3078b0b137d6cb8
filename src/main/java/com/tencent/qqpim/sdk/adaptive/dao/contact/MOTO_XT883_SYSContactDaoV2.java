/*
 * Contact access for this device that writes new contacts to 'local-contacts' and limits the
 * account selection to rows that are not deleted and are outside 'card-contacts'.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 摩托 XT883联系人数据访问类
 */
public class MOTO_XT883_SYSContactDaoV2 extends SIM_Base_ContactDaoV2 {
    
    /**
     * 构造函数
     * @param c 上下文
     */
    public MOTO_XT883_SYSContactDaoV2(Context c) {
        super(c);
    }
    
    @Override
    protected ContentProviderOperation.Builder applyAccount(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "local-contacts").withValue(RawContacts.ACCOUNT_TYPE,
                "com.local.contacts");
    }
    
    @Override
    protected String getAccountSelection() {
        // Rows with a null account_name are also excluded, because NULL <> 'card-contacts' is not
        // true in SQL.
        return RawContacts.DELETED + " = 0 AND  " + RawContacts.ACCOUNT_NAME + " <> 'card-contacts' ";
    }
    
}
