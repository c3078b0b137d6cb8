/*
 * Contact-group DAO whose one override filters out "My Contacts" and the starred pseudo-group when
 * groups are collected.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class FilterMyContactsThirdDao extends SYSContactGroupDaoV2 {
	public FilterMyContactsThirdDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void addEntity(List groups, Map groupHashMap, ContactGroup g, VCardMeta groupMeta, String title) {
		// Exact, case-sensitive comparisons, so "my contacts" would be kept. Kept groups go into
		// both the list and the type-keyed map, with duplicate types overwriting the map entry.
		if (title != null && !title.equals("My Contacts") && !title.equals("Starred in Android")) {
			g.setName(title);
			groups.add(g);
			groupHashMap.put(groupMeta.getType(), g);
        }
	}
}
