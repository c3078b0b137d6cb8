/*
 * Extends SYSContactDaoV2 only to put the 'Phone contacts' account name and
 * 'com.sonyericsson.localcontacts' type on builders given to insertBatchIdsDefault, returning the
 * same builder.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

public class PhoneContactsSysDao extends SYSContactDaoV2{

    public PhoneContactsSysDao(Context context) {
        super(context);
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "Phone contacts").withValue(RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
    }
}
