/*
 * Adapts the contact group DAO to one handset build: the id, group and group-with-account queries
 * keep non-deleted groups whose account type is null or not the one SIM type, and normalizeTitle
 * turns the built-in "所有联系人" title into null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HW_C8813Q_GroupDaoV2 extends SYSContactGroupDaoV2{

	public HW_C8813Q_GroupDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * Only "com.android.huawei.sim" is excluded, so groups of "com.android.huawei.secondsim" are
	 * returned here.
	 */
	@Override
	protected final Cursor queryGroupIdCursor() {
		return contentResolver.query(
				Groups.CONTENT_URI,
				new String[] { Groups._ID },
				"deleted=0 AND (account_type is null or account_type <> 'com.android.huawei.sim')",
				null,
				null);
	}
	
	@Override
	protected final Cursor queryGroupCursorWithAccount() {
		return contentResolver.query(Groups.CONTENT_URI,
				new String[] { 
				Groups._ID, 
				Groups.TITLE, 
				RawContacts.ACCOUNT_NAME, 
				RawContacts.ACCOUNT_TYPE
			},
				"deleted=0 AND (account_type is null or account_type <> 'com.android.huawei.sim')",
				null, null);
	}
	
	@Override
	protected final Cursor queryGroupCursor() {
		return contentResolver.query(Groups.CONTENT_URI,
				new String[] { Groups._ID, Groups.TITLE },
				"deleted=0 AND (account_type is null or account_type <> 'com.android.huawei.sim')", null,
				null);
	}
	
	/**
	 * Other titles pass through unchanged; for example "Family" stays "Family" and null stays
	 * null.
	 */
	@Override
	protected final String normalizeTitle(String group) {
		if ("所有联系人".equals(group)) {
			return null;
		} else {
			return group;
		}
	}
}
