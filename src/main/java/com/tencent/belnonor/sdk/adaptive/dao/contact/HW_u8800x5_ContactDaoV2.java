/*
 * Subclass of SYSContactDaoV2 whose only override makes operation builders carry null account
 * columns.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HW_u8800x5_ContactDaoV2 extends SYSContactDaoV2 {

    public HW_u8800x5_ContactDaoV2(Context context) {
        super(context);
    }



    /**
     * Passes null for both ACCOUNT_NAME and ACCOUNT_TYPE, so the values are present but null
     * instead of absent from the builder.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
       builder = builder.withValue(RawContacts.ACCOUNT_NAME,null).
                withValue(RawContacts.ACCOUNT_TYPE, null);
        return builder;
    }
}
