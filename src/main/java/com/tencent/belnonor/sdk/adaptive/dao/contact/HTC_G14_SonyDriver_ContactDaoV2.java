/*
 * Removes spaces and hyphens from phone numbers and writes new raw contacts under a fixed account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HTC_G14_SonyDriver_ContactDaoV2 extends SYSContactDaoV2 {

    public HTC_G14_SonyDriver_ContactDaoV2(Context context) {
        super(context);
    }
    
    @Override
    protected String normalizeNumber(String number) {
        // Null and empty strings pass through unchanged, and otherwise "12 34-56" becomes
        // "123456".
        if (number != null && number.length() > 0) {
            return number.replaceAll(" ", "").replaceAll("-", "");
        }

        return number;
    }
    
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        // Tags the builder with account name pcsc and type com.htc.android.pcsc.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "pcsc").withValue(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

}
