/*
 * Samsung single-card adapter that gives SIM_Base_ContactDaoV2 a selection excluding the one card
 * account name while keeping rows with no account name.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 
 * SAMSUNG 单卡机型
 * 
 */
public class SamSung_Base_SIM_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SamSung_Base_SIM_ContactDaoV2(Context context) {
        super(context);
    }

    private static final String Selection_Samsung_SIM = "deleted = 0"
            + " AND (" + RawContacts.ACCOUNT_NAME + " is null or " + RawContacts.ACCOUNT_NAME
            + " <> 'primary.sim.account_name"
    		+ "')";

    @Override
    protected final String getSelection(){
    	return Selection_Samsung_SIM;
    }


}
