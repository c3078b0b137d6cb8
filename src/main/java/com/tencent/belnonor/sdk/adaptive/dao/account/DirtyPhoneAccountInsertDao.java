/*
 * Limits lookups to undeleted, dirty raw contacts whose account name is null or the local
 * phone-contacts name. Batch inserts are tagged with that same account name and type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;

/**
 * 判断所有的定制的 电话本插入操作
 */
public class DirtyPhoneAccountInsertDao extends BaseRawContactDao { 

	public DirtyPhoneAccountInsertDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// The is-null branch is needed because an equality test against NULL is never true in SQL,
		// so accountless rows would otherwise drop out.
		return "deleted = 0 " + "AND "
				+ "dirty <>0"+ " AND "
				+ "(account_name is null or (account_name = 'Phone contacts'))";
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
