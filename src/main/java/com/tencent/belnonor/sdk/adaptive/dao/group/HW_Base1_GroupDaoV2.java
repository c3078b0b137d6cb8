/*
 * Narrows the three group queries of the contact group DAO so that deleted groups and groups of
 * the two SIM account types are not returned; titles, accounts and collection are inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HW_Base1_GroupDaoV2 extends SYSContactGroupDaoV2{
	
	public HW_Base1_GroupDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * The "account_type is null" branch is needed because in SQL a null compared with <> yields
	 * null, so without it groups with no account type would be dropped along with the SIM groups.
	 */
	@Override
	protected final Cursor queryGroupIdCursor() {
		return super.contentResolver.query(Groups.CONTENT_URI,
				new String[] { Groups._ID },
				"deleted = 0 AND (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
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
				"deleted = 0 AND (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
				null, null);
	}
	
	/**
	 * Same filter as the two queries above, with only id and title projected.
	 */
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
