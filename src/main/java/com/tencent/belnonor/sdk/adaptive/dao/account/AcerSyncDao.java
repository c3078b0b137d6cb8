/*
 * Adapts contact backup and restore to the Acer sync account. Backup reads raw contacts that are
 * not deleted and do not belong to the SIM or MyCard accounts. Restore writes rows under account
 * name "Phone" with type "com.android.acersync". The superclass runs the flow and calls these
 * overrides: addDefault and updateDefault build whole raw-contact operations, while
 * insertBatchIdsDefault only adds the account columns to a builder the caller supplies.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.contact.ContactProperty;

import java.util.ArrayList;

/**
 * Acer联系人，Acer账户新建和修改通讯录
 */
public class AcerSyncDao extends BaseRawContactDao {

    public AcerSyncDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        String selection = RawContacts.DELETED + " = 0 AND (";
        String account_name = RawContacts.ACCOUNT_NAME;
        // The explicit "is null" test keeps contacts that have no account, because a NULL account
        // name never satisfies a <> comparison in SQL.
        selection += account_name  + " is null or (" + account_name + " <> 'SIM' AND " + account_name + " <> 'MyCard'))";
        return selection;
    }

    @Override
    protected void refreshGroupMap() {
        // Replaces the group refresh with a single reset of the shared groupDao.
        groupDao.reset();
    }

    @Override
    protected ContentProviderOperation addDefault(BackupItem backupItem, ContactProperty laProperty) {

        // The property label goes into the ringtone column and DIRTY is set to "1". STARRED is "1"
        // only when position equals 1, so position 0 or 2 gives "0".
        return ContentProviderOperation
                .newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, "Phone")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.android.acersync")
                .withValue(RawContacts.CUSTOM_RINGTONE, laProperty.label)
                .withValue(RawContacts.DIRTY, "1")
                .withValue(RawContacts.STARRED, laProperty.position == 1 ? "1" : "0").build();
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "Phone").withValue(RawContacts.ACCOUNT_TYPE,
                        "com.android.acersync");
    }

    @Override
    protected ContentProviderOperation updateDefault(BackupItem backupItem,
                                    ArrayList lstDupOperations, ContactProperty laProperty) {
        // Matches the existing row by the item's source id and writes the same star, account and
        // ringtone values as the insert path, but leaves DIRTY alone.
        return ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI)
                .withSelection(RawContacts._ID + "=" + backupItem.getSourceId(), null)
                .withValue(RawContacts.STARRED, laProperty.position == 1 ? "1" : "0")
                .withValue(RawContacts.ACCOUNT_NAME, "Phone")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.android.acersync")
                .withValue(RawContacts.CUSTOM_RINGTONE, laProperty.label).build();
    }

}
