package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

/**
 * Skips the inherited group loading, maps three fixed group names to system group titles, and
 * writes new raw contacts under a fixed account.
 */
public class HTC_G6_ContactDaoV2 extends SYSContactDaoV2 {

    public HTC_G6_ContactDaoV2(Context context) {
        super(context);    
    }

    @Override
    protected void loadGroups() {
        // Because super is not called, only groupDao.reset() runs here.
        groupDao.reset();
    }
    
    // Maps the localized group names to the system group titles
    @Override
    protected String mapGroupName(String name) {
        // For example "好友" becomes "System Group: Friends", and any other name, including null, is
        // returned unchanged.
        if("好友".equals(name)) {
            name = "System Group: Friends";
        }
        else if("家人".equals(name)){
            name = "System Group: Family";
        }
        else if("同事".equals(name)) {
            name = "System Group: Coworkers";
        }
        
        return name;
    }
    
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        // Tags each new raw contact with account name pcsc and type com.htc.android.pcsc.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "pcsc").withValue(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }
    
}
