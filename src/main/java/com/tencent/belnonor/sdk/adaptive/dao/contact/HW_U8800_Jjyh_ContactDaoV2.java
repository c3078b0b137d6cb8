/*
 * Subclass of SYSContactDaoV2 that overrides only applyAccountValues, so operations it builds
 * carry no account name or type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HW_U8800_Jjyh_ContactDaoV2 extends SYSContactDaoV2 {
    public HW_U8800_Jjyh_ContactDaoV2(Context context) {
        super(context);
    }


    /**
     * Both account columns are set explicitly to null rather than left out, so the operation
     * writes null into ACCOUNT_NAME and ACCOUNT_TYPE.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder = builder.withValue(RawContacts.ACCOUNT_NAME,null).
                withValue(RawContacts.ACCOUNT_TYPE, null);
        return builder;
    }
}
