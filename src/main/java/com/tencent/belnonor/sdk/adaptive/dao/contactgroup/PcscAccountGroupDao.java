/*
 * Writes the fixed pcsc account name and type into each group's values. Unlike the configurable
 * DAOs, it neither consults accountInfo nor sets visibility, and it keeps the inherited title
 * handling.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class PcscAccountGroupDao extends SYSContactGroupDaoV2 {
    
    public PcscAccountGroupDao(Context context) {
        super(context);
    }
    
    @Override
    protected void fillAccount(ContentValues cv) {
        cv.put(ContactsContract.Groups.ACCOUNT_NAME, "pcsc");
        cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }
}
