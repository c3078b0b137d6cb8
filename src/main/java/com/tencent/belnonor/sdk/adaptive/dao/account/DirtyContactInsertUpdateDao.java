/*
 * Limits raw-contact lookups to rows that are not deleted and have unsynced changes (dirty
 * non-zero). Both batch inserts and updates write the fixed local phone-contacts account name and
 * type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import app.transfer.BackupItem;

import com.tencent.belnonor.dao.contact.ContactProperty;

import java.util.ArrayList;

/**
 * Title : 判断所有的定制的 脏数据 更新操作
 */ 

public class DirtyContactInsertUpdateDao extends BaseRawContactDao { 
	public DirtyContactInsertUpdateDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND  dirty <> 0";
	}
	/**
	 * 判断所有的定制的操作
	 */
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		// Each batch-inserted raw contact is tagged with the local phone-contacts account. The
		// same builder is returned so the caller can keep chaining.
		return builder.withValue(
				"account_name", "Phone contacts").withValue(
						"account_type", "com.sonyericsson.localcontacts");
	}
	@Override
	protected ContentProviderOperation updateDefault(BackupItem contact,
			ArrayList<String> group, ContactProperty ext) {
		// Matches the row whose _id is the item's source id. Starred becomes 1 only when
		// ext.position is 1; for example, position 2 gives 0. ext.label is stored as the custom
		// ringtone.
		return ContentProviderOperation
				.newUpdate(RawContacts.CONTENT_URI)
				.withSelection("_id=" + contact.getSourceId(), null)
				.withValue("starred", ext.position == 1 ? "1" : "0")
				.withValue("account_name", "Phone contacts")
				.withValue("account_type", "com.sonyericsson.localcontacts")
				.withValue("custom_ringtone", ext.label).build();
	}

}
