/*
 * Writes new raw contacts with a null account name and a null account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HTC_G7_Miui_ContactDaoV2 extends SYSContactDaoV2{

    public HTC_G7_Miui_ContactDaoV2(Context context) {
        super(context);
    }
    
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        // Both account columns are set explicitly to null, and the same builder is returned.
        return builder.withValue(RawContacts.ACCOUNT_NAME, null).withValue(RawContacts.ACCOUNT_TYPE, null);
    }

}
