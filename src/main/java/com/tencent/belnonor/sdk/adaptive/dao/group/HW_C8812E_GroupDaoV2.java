/*
 * Adapts the contact group DAO to one handset build: two queries exclude deleted groups and one
 * SIM account type, and the built-in "所有联系人" title is normalized to null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HW_C8812E_GroupDaoV2 extends SYSContactGroupDaoV2{

	public HW_C8812E_GroupDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected final Cursor queryGroupCursorWithAccount() {
		// Groups with a null account_type fail account_type<>? in SQL and are not returned.
		return contentResolver
				.query(Groups.CONTENT_URI,
						new String[] { Groups._ID, Groups.TITLE,RawContacts.ACCOUNT_NAME,
							RawContacts.ACCOUNT_TYPE },
						"deleted=? AND account_type<>?",
						new String[] { "0", "com.android.huawei.sim" }, null);
	}
	
	/**
	 * Other titles, including null, are returned unchanged.
	 */
	@Override
	protected final String normalizeTitle(String group) {
		if ("所有联系人".equals(group)) {
			return null;
		} else {
			return group;
		}
	}
	
	@Override
	protected final Cursor queryGroupIdCursor() {
		return contentResolver.query(
				Groups.CONTENT_URI,
				new String[] { Groups._ID },
				"deleted=0 AND  account_type <>'com.android.huawei.sim' ",
				null,
				null);
	}
	
}
