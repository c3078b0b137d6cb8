/*
 * Inherits the configurable DAO's four-title filter and plain-title localization. fillAccount
 * always writes the fixed pcsc pair, ignoring accountInfo and setting no visibility flag.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

public class PcscConfigurableGroupDao extends ConfigurableGroupDao {
    public PcscConfigurableGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv) {
        cv.put(ContactsContract.Groups.ACCOUNT_NAME, "pcsc");
        cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }
}
