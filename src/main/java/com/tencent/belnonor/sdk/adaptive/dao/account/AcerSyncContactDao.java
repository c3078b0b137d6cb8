/*
 * Builds the raw-contact insert and update operations for restored contacts, placing each row
 * under the 'Phone' account name and a fixed sync account type. Both operations copy the
 * property's label into the custom ringtone column and derive the starred flag from the property's
 * position. Each method only returns a built ContentProviderOperation and applies nothing itself.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.BaseColumns;
import android.provider.ContactsContract.RawContacts;

import app.transfer.BackupItem;

import com.tencent.belnonor.dao.contact.ContactProperty;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class AcerSyncContactDao extends SYSContactDaoV2 {

    public AcerSyncContactDao(Context argContext) {
        super(argContext);
    }

    /**
     * DIRTY is written as 1 only on insert. The contacts provider uses this flag to mark the new
     * row as changed since its last sync.
     */
    @Override
    protected ContentProviderOperation addDefault(BackupItem arg_contact, ContactProperty arg_cp) {
        Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);

        builder.withValue(RawContacts.ACCOUNT_NAME, "Phone");
        builder.withValue(RawContacts.ACCOUNT_TYPE, "com.android.acersync");
        builder.withValue(RawContacts.CUSTOM_RINGTONE, arg_cp.label);
        builder.withValue(RawContacts.DIRTY, "1");
        // Only position 1 stars the contact. Positions 0, 2 or any other value write 0.
        if (arg_cp.position == 1) {
            builder.withValue(RawContacts.STARRED, "1");
        } else {
            builder.withValue(RawContacts.STARRED, "0");
        }
        return builder.build();
    }

    @Override
    protected ContentProviderOperation updateDefault(BackupItem arg_contact, ArrayList list, ContactProperty arg_cp) {
        final Builder builder_raw = ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI);
        // The row is matched on _ID equal to the item's source id, concatenated directly into the
        // selection. If no row has that id, the update affects zero rows.
        builder_raw.withSelection(BaseColumns._ID + "=" + arg_contact.getSourceId(), null);
        if (arg_cp.position == 1) {
            builder_raw.withValue(RawContacts.STARRED, "1");
        } else {
            builder_raw.withValue(RawContacts.STARRED, "0");
        }
        // Unlike addDefault, the update sets no DIRTY value and rewrites the account fields on the
        // existing row.
        builder_raw.withValue(RawContacts.ACCOUNT_NAME, "Phone");
        builder_raw.withValue(RawContacts.ACCOUNT_TYPE, "com.android.acersync");
        builder_raw.withValue(RawContacts.CUSTOM_RINGTONE, arg_cp.label);
        return builder_raw.build();
    }

}
