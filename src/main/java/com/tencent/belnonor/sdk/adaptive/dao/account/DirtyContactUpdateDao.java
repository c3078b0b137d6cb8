/*
 * Uses the same undeleted-and-dirty selection as the insert-update variant, but customises only
 * updates. Each update rewrites the star flag, the account name and type, and the custom ringtone
 * of one raw contact, while inserts keep the superclass behaviour.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import app.transfer.BackupItem;

import com.tencent.belnonor.dao.contact.ContactProperty;

import java.util.ArrayList;

/**
 * Title : 判断所有的定制的 脏数据 更新操作
 */

public class DirtyContactUpdateDao extends BaseRawContactDao {
    public DirtyContactUpdateDao(Context context) {
        super(context);
    }

    @Override protected ContentProviderOperation updateDefault(BackupItem contact, ArrayList<String> group, ContactProperty ext) {
        // getSourceId() is joined into the _id selection unquoted, so it is expected to hold the
        // numeric raw-contact id. A position of 1 stars the contact and any other value unstars
        // it.
        return ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI).withSelection("_id=" + contact.getSourceId(), null)
                .withValue(ContactsContract.RawContacts.STARRED, ext.position == 1 ? "1" : "0")
                .withValue("account_name", "Phone contacts")
                .withValue("account_type", "com.sonyericsson.localcontacts")
                .withValue(ContactsContract.RawContacts.CUSTOM_RINGTONE, ext.label)
                .build();
    }

    @Override protected String getSelection() {
        return "deleted = 0 AND  dirty <> 0";
    }
}
