/*
 * Builds on the Moto birthday handling with its own raw-contact insert. addDefault creates the
 * contact in the Blur unconnected account, account "Contacts", with sync1 0 and sync3 "blur".
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.contact.ContactProperty;

/**
 * 摩托罗拉Motoblur
 */
public class MotoBlurRawDao extends MotoBaseDateDao {

    public MotoBlurRawDao(Context context) {
        super(context);
    }

    @Override
    protected ContentProviderOperation addDefault(BackupItem backupItem, ContactProperty laProperty) {

        // DIRTY is set to "1", the ringtone column takes the property label, and STARRED is "1"
        // only for position 1.
        return ContentProviderOperation
                .newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, "Contacts")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT")
                .withValue(RawContacts.SYNC1, 0).withValue(RawContacts.SYNC3, "blur")
                .withValue(RawContacts.CUSTOM_RINGTONE, laProperty.label)
                .withValue(RawContacts.DIRTY, "1")
                .withValue(RawContacts.STARRED, laProperty.position == 1 ? "1" : "0").build();
    }
}
