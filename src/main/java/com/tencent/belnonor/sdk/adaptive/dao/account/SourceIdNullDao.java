/*
 * Reads undeleted raw contacts whose sourceid is null, and tags batch inserts with the local
 * phone-contacts account name and type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;

/**
 * Title : 判断所有的定制的处理 deleted = 0 和 sourceid is null 操作
 */
public class SourceIdNullDao extends BaseRawContactDao { 
	public SourceIdNullDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// Uses "is null" because an equality test against NULL never matches in SQL.
		return "deleted = 0 AND  sourceid is null";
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
