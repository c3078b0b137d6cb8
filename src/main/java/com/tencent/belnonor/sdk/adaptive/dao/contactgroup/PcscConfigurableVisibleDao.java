/*
 * Inherits the configurable DAO's filtering and plain-title localization. fillAccount always
 * writes the fixed pcsc pair and marks the group visible, without consulting accountInfo.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

public class PcscConfigurableVisibleDao extends ConfigurableGroupDao {
    
    public PcscConfigurableVisibleDao(Context context) {
        super(context);
    }
    
    @Override
    protected void fillAccount(ContentValues cv) {
        cv.put(ContactsContract.Groups.ACCOUNT_NAME, "pcsc");
        cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
        cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
    }
}
