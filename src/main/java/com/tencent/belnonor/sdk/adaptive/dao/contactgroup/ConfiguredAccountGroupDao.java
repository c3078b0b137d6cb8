/*
 * Writes the configured account name and type into group rows by overriding the fillAccount hook
 * of ConfiguredGroupDao, and inherits everything else.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ConfiguredAccountGroupDao extends ConfiguredGroupDao {
    public ConfiguredAccountGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        // Both the key and the value must be non-null and non-empty, or no account columns are put
        // at all.
        if (accountInfo != null && accountInfo.key != null && accountInfo.key.length() > 0 && accountInfo.value != null && accountInfo.value.length() > 0) {
            values.put(RawContacts.ACCOUNT_NAME, accountInfo.key);
            values.put(RawContacts.ACCOUNT_TYPE, accountInfo.value);
        }
    }
}
