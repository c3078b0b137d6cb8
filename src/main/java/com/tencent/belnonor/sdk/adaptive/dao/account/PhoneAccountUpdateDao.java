/*
 * Keeps the superclass lookups and customises both write paths. Batch inserts get the local
 * phone-contacts account name and type, and updates rewrite the star flag, that account and the
 * custom ringtone of one raw contact.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import app.transfer.BackupItem;

import com.tencent.belnonor.dao.contact.ContactProperty;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

/**
 * 判断所有的定制的 电话本插入操作
 */
public class PhoneAccountUpdateDao extends SYSContactDaoV2 { 

	public PhoneAccountUpdateDao(Context context) {
		super(context);
	}

	 
	/**
	 * 判断所有的定制的操作
	 */
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		return builder.withValue(
				"account_name", "Phone contacts").withValue(
						"account_type", "com.sonyericsson.localcontacts");
	}
	
	@Override
	protected ContentProviderOperation updateDefault(
			BackupItem contact, ArrayList<String> gList, ContactProperty ext) {
		// Targets the row whose _id equals the item's source id. Position 1 stars it and any other
		// value unstars it, and ext.label replaces the custom ringtone.
		return ContentProviderOperation
				.newUpdate(RawContacts.CONTENT_URI)
				.withSelection("_id=" + contact.getSourceId(), null)
				.withValue("starred", ext.position == 1 ? "1" : "0")
				.withValue("account_name", "Phone contacts")
				.withValue("account_type", "com.sonyericsson.localcontacts")
				.withValue("custom_ringtone", ext.label).build();
	}

}
