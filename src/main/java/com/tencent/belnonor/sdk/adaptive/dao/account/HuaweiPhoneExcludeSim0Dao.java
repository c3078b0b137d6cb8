/*
 * Selects non-deleted raw contacts whose account name is neither 'SIM0' nor 'USIM0'. Newly
 * inserted rows are stamped with a fixed phone account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class HuaweiPhoneExcludeSim0Dao extends BaseRawContactDao {

    public HuaweiPhoneExcludeSim0Dao(Context argContext) {
        super(argContext);
    }

    @Override
    protected String getSelection() {
        // With no null branch, rows whose account name is NULL also fail the <> tests and are not
        // selected.
        return RawContacts.DELETED + " = 0"
                 + " and  "
                 +RawContacts.ACCOUNT_NAME+"<>'SIM0'"
                 + " and "
                 + RawContacts.ACCOUNT_NAME + "<>'USIM0' ";
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder arg_builder) {
        // Writes the account name 'Phone' and a fixed phone account type onto the caller's
        // builder, then returns that same builder.
        arg_builder.withValue(RawContacts.ACCOUNT_NAME, "Phone");
        arg_builder.withValue(RawContacts.ACCOUNT_TYPE, "com.android.huawei.phone");
        return arg_builder;
    }

}
