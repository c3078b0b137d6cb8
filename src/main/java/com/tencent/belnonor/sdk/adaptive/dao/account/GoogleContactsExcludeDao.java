/*
 * Reads undeleted raw contacts except those of two named accounts. Updates move the matched raw
 * contact to a fixed "Phone" account with its own account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import app.transfer.BackupItem;

import com.tencent.belnonor.dao.contact.ContactProperty;

import java.util.ArrayList;

/**
 * 非Google联系人的更新
 */
public class GoogleContactsExcludeDao extends BaseRawContactDao { 
	public GoogleContactsExcludeDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		//Google拿掉
		return "deleted = 0"
			    + " AND " + "(account_name <> 'g-contacts'" 
			    + " AND account_name <> 'c-contacts')";
	}

	@Override
	protected ContentProviderOperation updateDefault(BackupItem contact,
			ArrayList<String> group, ContactProperty ext) {
		// Starred is 1 only when ext.position equals 1, and ext.label becomes the custom ringtone.
		return ContentProviderOperation
				.newUpdate(RawContacts.CONTENT_URI)
				.withSelection("_id=" + contact.getSourceId(), null)
				.withValue("starred", ext.position == 1 ? "1" : "0")
				.withValue("account_name", "Phone")
				.withValue("account_type", "FIH")
				.withValue("custom_ringtone", ext.label).build();
	}

}
