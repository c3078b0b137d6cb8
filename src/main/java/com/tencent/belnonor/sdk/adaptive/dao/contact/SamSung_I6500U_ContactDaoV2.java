/*
 * Samsung I6500U contact DAO whose only change routes the one-by-one add step to addOneByOne. It
 * passes the phone items, the PIM list and the result array straight through and returns its flag.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.List;

import app.transfer.BackupItem;

public class SamSung_I6500U_ContactDaoV2 extends SYSContactDaoV2 {
    
    public SamSung_I6500U_ContactDaoV2(Context context){
        super(context);
    }
    
    
    /**
     * Delegates matching to addOneByOne with the same arguments and result array.
     */
    @Override
    protected final boolean AddOneByOneDefault(List<BackupItem> phoneContainer, List<String> fromPim, int[] res) {
    	return addOneByOne(phoneContainer, fromPim, res);
    }
}
