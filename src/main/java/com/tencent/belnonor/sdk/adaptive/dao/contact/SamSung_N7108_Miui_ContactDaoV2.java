/*
 * Adapter for this MIUI build that filters on account type rather than account name. It gives
 * SIM_Base_ContactDaoV2 a selection that drops the card account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.provider.ContactsContract;

/**
 * MIUI on Samsung GT-N7108 
 * 
 */
public class SamSung_N7108_Miui_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SamSung_N7108_Miui_ContactDaoV2(Context context) {
        super(context);
    }
    
    // 过滤 SIM 卡账户类型的联系人
    private static final String SE_ST18i_PHONE_SELECTION = "deleted = 0"
			+ " AND (" + ContactsContract.RawContacts.ACCOUNT_TYPE + " is null or " + ContactsContract.RawContacts.ACCOUNT_TYPE
			+ " <> 'com.android.contacts.sim')";
    
    /**
     * Rows with a null account type are kept, and only the exact type 'com.android.contacts.sim'
     * is excluded.
     */
    @Override
    protected final String getSelection() {
        return SE_ST18i_PHONE_SELECTION;
    }

}
