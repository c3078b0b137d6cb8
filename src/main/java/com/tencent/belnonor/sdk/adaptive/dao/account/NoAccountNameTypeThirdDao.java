/*
 * Standard contact DAO whose dealAccountNameType is empty, so no account name or type is written
 * during restore.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;

import com.tencent.belnonor.dao.contact.ContactProperty;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * 在拼装 ContentProviderOperation 过程中，不插入 account_name 和 account_type 两个字段
 */
public class NoAccountNameTypeThirdDao extends SYSContactDaoV2 {
	public NoAccountNameTypeThirdDao(Context context) {
		super(context);
	}

	@Override
	protected void dealAccountNameType(Builder builder,
									   ContactProperty laProperty) {
		// Nothing is added, so the builder reaches the caller without account columns.
		return;
	}
}
