/*
 * Places every newly inserted raw contact in a fixed PC-suite sync account. All other behaviour is
 * inherited unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

public class LgPcSuiteDao extends SYSContactDaoV2 {

    public LgPcSuiteDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder arg_builder) {
        // Sets the account name and account type on the caller's builder and returns the same
        // builder for further chaining.
        arg_builder.withValue(RawContacts.ACCOUNT_NAME, "LG PC Suite");
        arg_builder.withValue(RawContacts.ACCOUNT_TYPE, "com.mobileleader.sync");
        return arg_builder;
    }
}
