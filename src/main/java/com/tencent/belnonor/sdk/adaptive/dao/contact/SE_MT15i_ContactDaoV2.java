/*
 * Sony Ericsson contact adapter that reads only raw contacts that are undeleted and dirty. It also
 * puts both updated and newly inserted raw contacts into the phone-local account name and type.
 * The selection feeds the queries built in SIM_Base_ContactDaoV2, and the two write hooks shape
 * operations for the inherited DAO.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.ContactProperty;

import app.transfer.BackupItem;

import java.util.ArrayList;

public class SE_MT15i_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public SE_MT15i_ContactDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * A row with dirty equal to 0 is skipped even when deleted is 0.
	 */
	private static final String SYS_SELECTION = "deleted = 0"
			+ " AND  "
			+
            ContactsContract.RawContacts.DIRTY + " <> 0";
	
	@Override
	protected final String getSelection() {
		return SYS_SELECTION;
	} 
	
	@Override
	protected final ContentProviderOperation updateDefault(BackupItem srcItem, ArrayList<String> groupNames, ContactProperty dstEntry) {
		// Targets one row by splicing the source id into the selection, so source id 42 gives
		// "_id=42". Starred becomes "1" only when position is 1, and the entry's label is written
		// to the custom ringtone column.
		return ContentProviderOperation
				.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
				.withSelection(ContactsContract.RawContacts._ID + "=" + srcItem.getSourceId(), null)
				.withValue(ContactsContract.RawContacts.STARRED, dstEntry.position == 1 ? "1" : "0")
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone contacts")
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts")
				.withValue(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, dstEntry.label)
				.build();
	}
	
	@Override
	protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		// Adds the phone-local account pair to the caller's builder and returns the same builder
		// so the caller can keep chaining.
		return builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone contacts")
		.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
	}

}
