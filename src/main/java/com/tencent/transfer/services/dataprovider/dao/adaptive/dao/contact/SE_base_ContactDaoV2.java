/*
 * Base for a family of device DAOs that pins raw contacts to one local account. Both the update
 * and the insert paths write account name "Phone contacts" with a fixed account type. An update
 * therefore also moves an existing raw contact into that account.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.tencent.transfer.services.dataprovider.dao.contact.ContactUpdateInfo;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;

public class SE_base_ContactDaoV2 extends SYSContactDaoV2 {

    public SE_base_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected ContentProviderOperation updateDefault(CalendarComponent ref, ArrayList<ContentProviderOperation> operatores, ContactUpdateInfo cui) {
        return ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI).withSelection(RawContacts._ID + "=" + ref.getId(), null)
                .withValue(ContactsContract.RawContacts.STARRED, cui.starred == 1 ? "1" : "0")
                .withValue(RawContacts.ACCOUNT_NAME, "Phone contacts").withValue(RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts")
                .withValue(ContactsContract.RawContacts.CUSTOM_RINGTONE, cui.ringtone).build();
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "Phone contacts").withValue(RawContacts.ACCOUNT_TYPE,
                "com.sonyericsson.localcontacts");
    }

}
