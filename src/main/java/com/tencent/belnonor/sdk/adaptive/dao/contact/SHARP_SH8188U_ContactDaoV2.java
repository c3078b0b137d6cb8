/*
 * Sharp contact DAO that reads through SIM_Base_ContactDaoV2 with a selection excluding two card
 * account names. On update, it moves the raw contact into a fixed account named "Phone" of type
 * "FIH". Inserts keep the inherited behaviour.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.ContactProperty;

import app.transfer.BackupItem;

import java.util.ArrayList;

/**
 *  夏普 SHARP
 * 
 */
public class SHARP_SH8188U_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public SHARP_SH8188U_ContactDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final String getSelection() {
		// Rows whose account name is null are not matched here, because each <> comparison against
		// NULL is not true in SQL.
		return ContactsContract.CommonDataKinds.Phone.DELETED + " = "
				+ 0
				+ " AND (" + ContactsContract.RawContacts.ACCOUNT_NAME + " <> '"
				+ "g-contacts" + "' AND "+ ContactsContract.RawContacts.ACCOUNT_NAME + " <> '"
						+ "c-contacts" + "')";
	}

	@Override
	protected final ContentProviderOperation updateDefault(
			BackupItem srcItem, ArrayList<String> groupNames, ContactProperty dstEntry) {
		// Uses the same row targeting and starred rule as the Sony Ericsson variants; only the
		// account pair written differs.
		return ContentProviderOperation
				.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
				.withSelection(
						ContactsContract.RawContacts._ID + "=" + srcItem.getSourceId(),
						null)
				.withValue(ContactsContract.RawContacts.STARRED,
						dstEntry.position == 1 ? "1" : "0")
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone")
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "FIH")
				.withValue(
						ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE,
						dstEntry.label).build();
	};

}
