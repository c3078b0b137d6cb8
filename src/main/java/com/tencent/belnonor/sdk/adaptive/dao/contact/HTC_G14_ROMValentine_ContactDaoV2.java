/*
 * Adapts the contact DAO in three ways: it recognises a wider set of system group names, strips
 * spaces and hyphens from phone numbers, and writes new raw contacts under a fixed account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HTC_G14_ROMValentine_ContactDaoV2 extends SYSContactDaoV2 {
    
    public HTC_G14_ROMValentine_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void checkSystemGroup(String groupName) {
        
        // Five names set isSystemGroup to true, and a null or unlisted name leaves the flag
        // unchanged.
        if("家人".equals(groupName) || "同事".equals(groupName) || "好友".equals(groupName) || "VIP".equals(groupName) || "收藏夹".equals(groupName)) {
            isSystemGroup = true;
        }
    }
    
    @Override
    protected String normalizeNumber(String number) {
        // For example "12 34-56" becomes "123456", and null or empty input is returned as given.
        if (number != null && number.length() > 0) {
            return number.replaceAll(" ", "").replaceAll("-", "");
        }

        return number;
    }
    
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        // Tags the builder with account name pcsc and type com.htc.android.pcsc and returns it.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "pcsc").withValue(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }
    
}
