/*
 * Contact-group DAO that only changes collection, dropping the "My Contacts" and starred groups;
 * titles are left as the superclass produces them.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class FilterMyContactsSecondDao extends SYSContactGroupDaoV2 {
	public FilterMyContactsSecondDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void addEntity(List groups, Map groupHashMap, ContactGroup g, VCardMeta groupMeta, String title) {
		// A title must be non-null and match neither excluded name exactly. A kept group is listed
		// and also mapped under its meta type, and the last group with a given type wins in the
		// map.
		if (title != null && !title.equals("My Contacts") && !title.equals("Starred in Android")) {
			g.setName(title);
			groups.add(g);
			groupHashMap.put(groupMeta.getType(), g);
        }
	}
}
