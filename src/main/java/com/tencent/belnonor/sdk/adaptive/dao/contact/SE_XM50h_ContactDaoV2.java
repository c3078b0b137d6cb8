/*
 * Reads raw contacts through SIM_Base_ContactDaoV2 with a selection that drops both card account
 * names, and writes new contacts to the phone-local account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

/**
 *  SONY XPERIA XM50h，过滤两张SIM卡的联系人
 *
 */
public class SE_XM50h_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SE_XM50h_ContactDaoV2(Context context) {
        super(context);
    }
    
    /**
     * The is null branch keeps rows that have no account name, because a <> comparison against
     * NULL is not true in SQL. For example, 'SIM2 contacts' is excluded, while 'Phone contacts'
     * and a null name are kept.
     */
    private static final String SE_XM50h_PHONE_SELECTION = "deleted = 0" 
            + " AND "
            + " (" + ContactsContract.RawContacts.ACCOUNT_NAME + " is null or "
            + "(" + ContactsContract.RawContacts.ACCOUNT_NAME + " <> 'SIM1 contacts" + "'" 
            + " AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " <> 'SIM2 contacts" + "'))";
    
    @Override
    protected final String getSelection() {
        return SE_XM50h_PHONE_SELECTION;
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone contacts")
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
    }
}
