/*
 * Shared Sony Ericsson contact DAO built directly on SYSContactDaoV2, so reads use the system
 * defaults and only writes change. Updates and inserts both set the phone-local account name and
 * type. A raw contact this class updates is therefore moved into that account, whatever account it
 * had before.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.ContactProperty;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import app.transfer.BackupItem;

import java.util.ArrayList;

/**
 *  SONY ERICSSON 机型通用的联系人Dao
 */
public class SE_base_ContactDaoV2 extends SYSContactDaoV2 {
	public SE_base_ContactDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final ContentProviderOperation updateDefault(BackupItem srcItem, ArrayList<String> groupNames, ContactProperty dstEntry) {
		// The row is chosen by a raw _ID equal to the item's source id, spliced in as text with no
		// selection arguments. Starred is "1" only for position 1, so position 2 gives "0". The
		// entry's label fills the custom ringtone column.
		return ContentProviderOperation
				.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
				.withSelection(ContactsContract.RawContacts._ID + "=" + srcItem.getSourceId(), null)
				.withValue(ContactsContract.RawContacts.STARRED, dstEntry.position == 1 ? "1" : "0")
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone contacts")
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts")
				.withValue(
						ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE,dstEntry.label)
				.build();

	}
	
	@Override
	protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		// Only the two account columns are added; every other value the caller put on the builder
		// is kept.
		return builder
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone contacts")
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
	}

}
