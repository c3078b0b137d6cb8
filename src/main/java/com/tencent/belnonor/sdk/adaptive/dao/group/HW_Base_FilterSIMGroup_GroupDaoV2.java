/*
 * Restricts the group id, group and group-with-account queries to groups that are not deleted and
 * whose account type is null or neither of the two SIM account types, leaving other behaviour to
 * SYSContactGroupDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HW_Base_FilterSIMGroup_GroupDaoV2 extends SYSContactGroupDaoV2{

	public HW_Base_FilterSIMGroup_GroupDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * Example: a group with account_type "com.android.huawei.secondsim" is excluded, a group with
	 * a null account_type is kept through the is-null branch, and a group with deleted = 1 is
	 * excluded either way.
	 */
	@Override
	protected final Cursor queryGroupIdCursor() {
		return super.contentResolver.query(Groups.CONTENT_URI,
				new String[] { Groups._ID },
				"deleted = 0 AND  (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
				null,
				null);
	}
	
	@Override
	protected final Cursor queryGroupCursorWithAccount() {
		return super.contentResolver.query(
				Groups.CONTENT_URI,
				new String[] {
					Groups._ID,
					Groups.TITLE,RawContacts.ACCOUNT_NAME,RawContacts.ACCOUNT_TYPE 
				},
				"deleted = 0 AND  (account_type is null or ( account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
				null, null);
	}
	
	@Override
	protected final Cursor queryGroupCursor() {
		return super.contentResolver.query(
				Groups.CONTENT_URI,
				new String[] {
					Groups._ID,
					Groups.TITLE
				},
				"deleted = 0 AND  (account_type is null or ( account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
				null, null);
	}
	
	
	
}
