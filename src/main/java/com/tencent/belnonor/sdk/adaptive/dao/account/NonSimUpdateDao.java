/*
 * Selects non-deleted raw contacts whose is_sim is not 1, and turns each update into a raw-contact
 * update that also moves the row into the phone account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.contact.ContactProperty;

/**
 * 更新时把联系人写入 phone account，同时更新 starred 和 custom_ringtone。
 * 
 */
public class NonSimUpdateDao extends BaseRawContactDao {

    public NonSimUpdateDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 AND is_sim <> 1";
    }

    @Override
    protected ContentProviderOperation updateDefault(BackupItem cur,
            ArrayList otherPhoneNumberOfCurEntry, ContactProperty property) {
        // The row is matched by _ID against cur.getSourceId(); property.position 1 gives starred
        // "1", any other value such as 2 gives "0", and property.label becomes the custom
        // ringtone.
        return ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI)
                .withSelection(RawContacts._ID + "=?", new String[] {
                        String.valueOf(cur.getSourceId())
                })
                .withValue(
                        RawContacts.STARRED,
                        property.position == 1 ? "1" : "0")
                .withValue(RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone")
                .withValue(RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone")
                .withValue(RawContacts.CUSTOM_RINGTONE, property.label).build();
    }
}
