/*
 * Places every newly inserted raw contact in a 'Phone' account with a fixed vendor account type.
 * All other behaviour is inherited unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

public class LongcheerContactDao extends SYSContactDaoV2 {

    public LongcheerContactDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder arg_builder) {
        // Writes both account fields onto the caller's builder and returns that same builder.
        arg_builder.withValue(RawContacts.ACCOUNT_NAME, "Phone");
        arg_builder.withValue(RawContacts.ACCOUNT_TYPE, "longcheer");
        return arg_builder;
    }
}
