/*
 * Supplies a fixed account name and type through the overridden fillAccount hook, so every
 * ContentValues passed to it gets the same two account columns, with nothing else changed.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class DeviceAccountGroupDao extends SYSContactGroupDaoV2 {
    public DeviceAccountGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv) {
        cv.put(ContactsContract.Groups.ACCOUNT_NAME, "Device");
        cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "asus.local.phone");
    }
}
