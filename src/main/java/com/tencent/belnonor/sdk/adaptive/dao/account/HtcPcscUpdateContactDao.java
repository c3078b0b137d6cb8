/*
 * Replaces the parent's default update with one operation on a single raw contact row. The
 * operation moves that row into the 'pcsc' account and sets its starred flag and custom ringtone
 * from the backup property.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.ContactProperty;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import app.transfer.BackupItem;

import java.util.ArrayList;

/**
 * 更新联系人时将其移到pcsc账户
 * 
 *
 */
public class HtcPcscUpdateContactDao extends SYSContactDaoV2 {

	public HtcPcscUpdateContactDao(Context context) {
		super(context);
	}

	@Override
	protected ContentProviderOperation updateDefault(BackupItem contact, ArrayList emptyNumberList, ContactProperty property) {

		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI);
		// The row is matched by the backup item's source id, concatenated into the selection; a
		// source id of 42 yields "_id=42".
		builder.withSelection(RawContacts._ID + "=" + contact.getSourceId(), null);
		// Only position 1 marks the contact starred; any other value writes "0".
		builder.withValue(RawContacts.STARRED, (property.position == 1 ? "1" : "0"));
		builder.withValue(RawContacts.ACCOUNT_NAME, "pcsc");
		builder.withValue(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
		// property.label is written as the ringtone value.
		builder.withValue(RawContacts.CUSTOM_RINGTONE, property.label);
		
		return builder.build();
	}
}
