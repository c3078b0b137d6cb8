package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ConfiguredAccountGroupDao extends ConfiguredGroupDao {
    public ConfiguredAccountGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void putConfiguredAccount(ContentValues values) {
        // Both name and type must be non-null and non-empty; otherwise no account columns are
        // written at all.
        if (account != null && account.name != null && account.name.length() > 0 && account.type != null && account.type.length() > 0) {
            values.put(RawContacts.ACCOUNT_NAME, account.name);
            values.put(RawContacts.ACCOUNT_TYPE, account.type);
        }
    }
}
