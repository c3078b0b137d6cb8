/*
 * Adapts the contact group DAO to handsets whose groups include SIM-backed accounts: all three
 * group queries skip deleted groups and the two SIM account types, and collection drops one
 * built-in title. Two queries bind their values as selection arguments, while queryGroupCursor
 * writes the same conditions inline.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class HW_Base_Group1_GroupDaoV3 extends SYSContactGroupDaoV2{

	public HW_Base_Group1_GroupDaoV3(Context context) {
		super(context);
	}
	
	/**
	 * Arguments bind in order: "0" for deleted, then the two SIM account types for the two
	 * account_type placeholders.
	 */
	@Override
	protected final Cursor queryGroupIdCursor() {
		// A group whose account_type is null is kept, as in queryGroupCursor.
		return contentResolver.query(
				Groups.CONTENT_URI,
				new String[] { Groups._ID },
				"deleted=? AND (account_type is null or (account_type <> ? AND account_type <> ?))",
				new String[] { "0", "com.android.huawei.sim", "com.android.huawei.secondsim" },
				null);
	}
	
	@Override
	protected final Cursor queryGroupCursor() {
		// This query admits null account types, like queryGroupIds and queryGroupsWithAccount.
		return super.contentResolver.query(Groups.CONTENT_URI,
				new String[] { Groups._ID, Groups.TITLE },
				"deleted = 0 AND (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))", null,
				null);
	}
	
	/**
	 * Returns account name and type alongside id and title, with the same bound filter as
	 * queryGroupIdCursor.
	 */
	@Override
	protected final Cursor queryGroupCursorWithAccount() {
		return contentResolver.query(
				Groups.CONTENT_URI,
				new String[] { Groups._ID, Groups.TITLE,RawContacts.ACCOUNT_NAME,RawContacts.ACCOUNT_TYPE },
				"deleted=? AND (account_type is null or (account_type <> ? AND account_type <> ?))",
				new String[] { "0", "com.android.huawei.sim", "com.android.huawei.secondsim" },
				null);
	}
	
	
	// The built-in "all contacts" group is left out
	@Override
	protected final void addEntity(List groups, Map groupMap, ContactGroup group, VCardMeta record, String groupTitle) {
		// Groups are mapped by the record's type, so a later group of equal type replaces the map
		// entry while the list keeps both.
		if (groupTitle != null && !groupTitle.equals("所有联系人")) {
			group.setName(groupTitle);
			groups.add(group);
			groupMap.put(record.getType(), group);
		}
	}
	
	
}
