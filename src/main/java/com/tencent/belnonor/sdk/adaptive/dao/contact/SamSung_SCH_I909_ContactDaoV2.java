/*
 * Samsung SCH-I909 adapter that gives SIM_Base_ContactDaoV2 a selection dropping both Samsung card
 * account names.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.provider.ContactsContract;

/**
 * 
 * 三星 SCH-I909
 * 
 */
public class SamSung_SCH_I909_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SamSung_SCH_I909_ContactDaoV2(Context context) {
        super(context);
    }
    
    //去掉SIM联系人
    private static final String SE_SCHI909_PHONE_SELECTION = "deleted = 0"
            + " AND ("
            + ContactsContract.RawContacts.ACCOUNT_NAME + " is null or ("
            + ContactsContract.RawContacts.ACCOUNT_NAME
            + " <> 'vnd.sec.contact.sim"
            + "' AND "
            + ContactsContract.RawContacts.ACCOUNT_NAME
            + " <> 'vnd.sec.contact.sim2"
            + "')"
            + ")" ;
    
    /**
     * For example, an account named 'vnd.sec.contact.sim2' is excluded, while a null account name
     * or a Google account name is kept.
     */
    @Override
    protected final String getSelection() {
        return SE_SCHI909_PHONE_SELECTION;
    }

}
