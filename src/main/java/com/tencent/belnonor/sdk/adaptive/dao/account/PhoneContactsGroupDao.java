/*
 * Extends SYSContactDaoV2 to put the 'Phone contacts' account on builders given to
 * insertBatchIdsDefault and to flag three fixed group names.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

public class PhoneContactsGroupDao extends SYSContactDaoV2 {

    public PhoneContactsGroupDao(Context context) {
        super(context);
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "Phone contacts").withValue(RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
    }

    @Override
    protected void isHasDefaultGroup(String replaceGroupName) {
        // Only ever sets hasDefaultGroup to true on a match; any other name leaves the flag as it
        // was.
        if ("家人".equals(replaceGroupName) || "同事".equals(replaceGroupName) || "好友".equals(replaceGroupName))
            hasDefaultGroup = true;
    }
}
