/*
 * Builds the raw-contact insert used as the default when a backup item is restored. The insert
 * puts the contact in a fixed unconnected local account with sync1 set to 0 and sync3 set. The
 * birthday conversion comes from MOTO_Base_Date_ContactDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.ContactProperty;

import app.transfer.BackupItem;

public class MOTO_MB200_ContactDaoV2 extends MOTO_Base_Date_ContactDaoV2
{

    public MOTO_MB200_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final ContentProviderOperation addDefault(BackupItem backupItem, ContactProperty contact)
    {
        /* 构造拼装rawcontact的数据结构 */
        android.content.ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_name", "Contacts").withValue("account_type",
                "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT").withValue("sync1", Integer.valueOf(0)).withValue("sync3", "blur");
        // The contact's label is written into the ringtone column.
        builder.withValue("custom_ringtone", contact.label);
        builder.withValue("dirty", "1");
        // Starred is "1" only when position is exactly 1. Any other value, such as 0 or 2, gives
        // "0".
        builder.withValue("starred", contact.position == 1 ?"1":"0");
        return builder.build();
    }
}
