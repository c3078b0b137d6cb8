/*
 * Writes new raw contacts under a fixed account and removes spaces and hyphens from phone numbers.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HTC_G14_NewBee_ContactDaoV2 extends SYSContactDaoV2 {

    public HTC_G14_NewBee_ContactDaoV2(Context context) {
        super(context);
    }
    
    /**
     * Sets account name pcsc and type com.htc.android.pcsc on the builder and returns that same
     * builder for chaining.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "pcsc")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
        
    }
    
    @Override
    protected String normalizeNumber(String number) {
        // Null and empty input are returned unchanged, and for example "12 34-56" becomes
        // "123456".
        if (number != null && number.length() > 0) {
            return number.replaceAll(" ", "").replaceAll("-", "");
        }

        return number;
    }

}
