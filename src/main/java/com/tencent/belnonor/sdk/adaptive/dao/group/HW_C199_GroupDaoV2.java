/*
 * Overrides the group id and group-with-account queries to skip deleted groups and the two SIM
 * account types; the plain group query stays with the base class.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HW_C199_GroupDaoV2 extends SYSContactGroupDaoV2{
	public HW_C199_GroupDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * No is-null branch here: in SQL, account_type <> ? is null for a group without an account
	 * type, so such groups are left out as well.
	 */
	@Override
	protected final Cursor queryGroupIdCursor() {
		return contentResolver.query(
				Groups.CONTENT_URI,
				new String[] { Groups._ID },
				"deleted=? AND account_type <> ? AND account_type <> ?",
				new String[] { "0", "com.android.huawei.sim", "com.android.huawei.secondsim" },
				null);
	}

	@Override
	protected final Cursor queryGroupCursorWithAccount() {
		return contentResolver.query(
				Groups.CONTENT_URI,
				new String[] {
					Groups._ID,
					Groups.TITLE,RawContacts.ACCOUNT_NAME,RawContacts.ACCOUNT_TYPE
				},
				"deleted=? AND account_type <> ? AND account_type <> ?",
				new String[] { "0", "com.android.huawei.sim", "com.android.huawei.secondsim" },
				null);
	}
}
