/*
 * Contact-group DAO that excludes the starred pseudo-group and "My Contacts" while collecting
 * groups, and changes nothing else.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class FilterStarredDao extends SYSContactGroupDaoV2 {
	public FilterStarredDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void addEntity(List groups, Map groupHashMap, ContactGroup g, VCardMeta groupMeta, String title) {
        // Null titles are skipped. The list keeps every accepted group, while the map holds one
        // group per meta type, the last one added.
        if (title != null && !title.equals("Starred in Android") && !title.equals("My Contacts")) {
            g.setName(title);
            groups.add(g);
            groupHashMap.put(groupMeta.getType(), g);
        }
	}
}
