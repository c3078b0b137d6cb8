/*
 * Overrides only the id query and title filtering; the title queries come from
 * SYSContactGroupDaoV2 unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class HW_G660_L075_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public HW_G660_L075_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final Cursor queryGroupIdCursor() {
		// Returns ids of undeleted groups whose account name is not 'SIM'. Null account names are
		// excluded too, under SQL null rules.
		return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] { ContactsContract.Groups._ID },
				ContactsContract.Groups.DELETED + "=0 AND "+" "+ContactsContract.Groups.ACCOUNT_NAME+" <>'SIM' " , null, null);
	}

	@Override
	protected final void addEntity(List list, Map map, ContactGroup contactGroup, VCardMeta id, String title) {
		// Null titles and "所有联系人" are dropped; others are named and added to both the list and the
		// map.
		if (title != null && !title.equals("所有联系人")) {
			contactGroup.setName(title);
			list.add(contactGroup);
			map.put(id.getType(), contactGroup);
		}
	}

}
