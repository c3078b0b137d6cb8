/*
 * Selects rows by is_sim_contact and sends the default add path straight to addOneByOne with the
 * same arguments, returning its result.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

import java.util.List;

import app.transfer.BackupItem;

/**
 * 兼容KUPAI W711
 */
public class KUPAI_W711_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public KUPAI_W711_ContactDaoV2(Context context) {
        super(context);
    }
    
    @Override
    protected final String getSelection() {
        // <> 1 keeps 0 and any other number, but a null is_sim_contact fails the test and the row
        // is excluded.
        return "deleted = 0 AND "
                + "is_sim_contact <> 1";
    }
    
    @Override
    protected final boolean AddOneByOneDefault(List<BackupItem> contacts, List<String> result,
            int[] pbkMailType) {
        return addOneByOne(contacts, result, pbkMailType);
    }
}
