/*
 * Controls how a parsed group is added to the results: skipped titles leave both the list and the
 * map untouched, and every other group is named and registered in both.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class ContactGroupFilterDao extends SYSContactGroupDaoV2 {

	public ContactGroupFilterDao(Context context) {
		super(context);
	}

	@Override
	protected void addEntity(List groups, Map groupMap, ContactGroup item, VCardMeta v, String title) {
		// Null and the two listed titles are dropped; the null test comes first so equals never
		// runs on null, and a skipped item is not renamed.
		if (title == null || title.equals("My Contacts") || title.equals("Starred in Android")) {
			// 不处理"My Contacts"和"Starred in Android"分组

		} else {
			item.setName(title);
			groups.add(item);
			// The map is keyed by the VCardMeta type, so a later group with the same type replaces
			// the map entry while the list keeps both.
			groupMap.put(v.getType(), item);
		}
	}

}
