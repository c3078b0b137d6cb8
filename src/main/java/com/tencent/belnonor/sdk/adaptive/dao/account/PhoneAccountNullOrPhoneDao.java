/*
 * Reads undeleted raw contacts whose account name is null or the local phone-contacts name. Batch
 * inserts get that same account name, so contacts inserted here match the selection on later
 * reads.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;

/**
 * 判断所有的定制的 电话本插入操作
 */
public class PhoneAccountNullOrPhoneDao extends BaseRawContactDao { 

	public PhoneAccountNullOrPhoneDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// The null branch is kept apart because an equality test against NULL never matches in
		// SQL.
		return "deleted = 0  AND (account_name is null or (account_name = 'Phone contacts'))";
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
}
