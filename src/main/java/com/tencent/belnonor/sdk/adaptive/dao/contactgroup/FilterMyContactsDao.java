/*
 * Contact-group DAO that keeps the superclass's titles and only filters the starred and "My
 * Contacts" groups out while collecting.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class FilterMyContactsDao extends SYSContactGroupDaoV2 {
	public FilterMyContactsDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void addEntity(List groups, Map groupHashMap, ContactGroup g, VCardMeta groupMeta, String title) {
        // Null titles are dropped too. Each kept group is named from its title, appended to the
        // list and keyed by meta type, where a repeated type overwrites the earlier entry.
        if (title != null && !title.equals("Starred in Android") && !title.equals("My Contacts")) {
            g.setName(title);
            groups.add(g);
            groupHashMap.put(groupMeta.getType(), g);
        }
	}
}
