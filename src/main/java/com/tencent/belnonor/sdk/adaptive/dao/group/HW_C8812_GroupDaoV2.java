/*
 * Adapts the contact group DAO to one handset build by filtering all three group queries on
 * account name rather than type, skipping deleted groups and those named "UIM", and by normalizing
 * the built-in "所有联系人" title to null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HW_C8812_GroupDaoV2 extends SYSContactGroupDaoV2{

	public HW_C8812_GroupDaoV2(Context context) {
		super(context);
	}
	
	
	/**
	 * A group with a null account_name is also excluded, since account_name <> ? is null in SQL
	 * for it.
	 */
	@Override
	protected final Cursor queryGroupIdCursor() {
		return super.contentResolver.query(
				Groups.CONTENT_URI,
				new String[] { Groups._ID },
				"deleted=? AND account_name <> ?",
				new String[] { "0", "UIM" },
				null);
	}

	@Override
	protected final String normalizeTitle(String group) {
		if ("所有联系人".equals(group)) {
			return null;
		} else {
			return group;
		}
	}
	
	@Override
	protected final Cursor queryGroupCursorWithAccount() {
		return super.contentResolver.query(Groups.CONTENT_URI,
				new String[] { Groups._ID, Groups.TITLE,RawContacts.ACCOUNT_NAME,RawContacts.ACCOUNT_TYPE },
				"deleted=? AND account_name <> ?",

				new String[] { "0", "UIM" },
				null);
	}
	
	/**
	 * Projects the same four columns as queryGroupCursorWithAccount, account name and type
	 * included.
	 */
	@Override
	protected final Cursor queryGroupCursor() {
		return super.contentResolver.query(Groups.CONTENT_URI,
				new String[] { Groups._ID, Groups.TITLE,RawContacts.ACCOUNT_NAME,RawContacts.ACCOUNT_TYPE },
				"deleted=? AND account_name <> ?",
				new String[] { "0", "UIM" },
				null);
	}
	
}
