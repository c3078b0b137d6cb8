/*
 * Supplies a raw-contact selection that keeps non-deleted rows whose account type is null or
 * differs from 'com.android.sim'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class ExcludeAndroidSimTypeDao extends BaseRawContactDao {

    public ExcludeAndroidSimTypeDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // The explicit 'is null' branch is required because in SQL a NULL account type compared
        // with <> is not true, so rows with no account type would otherwise drop out.
        return RawContacts.DELETED + " = 0 AND (" + RawContacts.ACCOUNT_TYPE + " is null or "
               + RawContacts.ACCOUNT_TYPE + " <> 'com.android.sim')";
    }

    @Override
    protected String getQueryFilterStringDefault() {
        // Yields the same condition as getSelection, so both query paths see the same rows.
        return RawContacts.DELETED + " = 0 AND (" + RawContacts.ACCOUNT_TYPE + " is null or "
               + RawContacts.ACCOUNT_TYPE
               + " <> 'com.android.sim')";
    }
}
