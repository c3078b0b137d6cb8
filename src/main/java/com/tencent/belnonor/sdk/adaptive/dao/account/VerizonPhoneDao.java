/*
 * Keeps the standard contact DAO but tags each restored raw contact with account name "Phone" and
 * account type com.verizon.phone.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * Verizon联系人
 */
public class VerizonPhoneDao extends SYSContactDaoV2 {

    public VerizonPhoneDao(Context context) {
        super(context);
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder builder) {
        // Adds only the two account values and returns the same builder for further chaining.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "Phone").withValue(RawContacts.ACCOUNT_TYPE,
                "com.verizon.phone");
    }
}
