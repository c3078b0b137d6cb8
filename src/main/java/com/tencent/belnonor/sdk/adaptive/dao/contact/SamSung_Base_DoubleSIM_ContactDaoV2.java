/*
 * Samsung dual-card adapter that gives SIM_Base_ContactDaoV2 a selection excluding both card
 * account names, so only phone-side raw contacts are listed and counted.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class SamSung_Base_DoubleSIM_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SamSung_Base_DoubleSIM_ContactDaoV2(Context context) {
        super(context);
    }
    
    // 双卡机型：过滤两张SIM卡的联系人
    private static final String Selection_DoubleSIM_Samsung = "deleted = 0"
            + " AND (" + RawContacts.ACCOUNT_NAME + " is null or (" + RawContacts.ACCOUNT_NAME
            + " <> 'primary.sim.account_name"
    		+ "' AND "+ RawContacts.ACCOUNT_NAME + " <> 'primary.sim2.account_name"
    		+ "' ))";

    /**
     * Final here, so the subclass for one card cannot change this selection and adjusts another
     * hook instead.
     */
    @Override
    protected final String getSelection(){
    	return Selection_DoubleSIM_Samsung;
    }

}
