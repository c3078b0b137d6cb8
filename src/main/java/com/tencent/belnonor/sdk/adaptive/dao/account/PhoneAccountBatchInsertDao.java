/*
 * Keeps every lookup of the superclass DAO and changes only batch inserts, which get the fixed
 * local phone-contacts account name and type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * 判断所有的定制的 电话本插入操作
 */
public class PhoneAccountBatchInsertDao extends SYSContactDaoV2 { 

	public PhoneAccountBatchInsertDao(Context context) {
		super(context);
	}

	 
	/**
	 * 判断所有的定制的操作
	 */
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		// The values are added to the builder the caller passes in, and that same builder is
		// returned for chaining.
		return builder.withValue(
				"account_name", "Phone contacts").withValue(
						"account_type", "com.sonyericsson.localcontacts");
	}
}
