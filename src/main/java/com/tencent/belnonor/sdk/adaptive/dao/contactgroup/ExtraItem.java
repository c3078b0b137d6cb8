/*
 * Contact-group DAO that changes two superclass hooks. When groups are collected, it drops the
 * starred pseudo-group and the "My Contacts" system group. It also turns the three "System Group:"
 * titles into display names chosen by the default locale's language.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExtraItem extends SYSContactGroupDaoV2 {
	public ExtraItem(Context ctx) {
		super(ctx);
	}

	@Override
	protected void addEntity(List groups, Map groupHashMap, ContactGroup g, VCardMeta groupMeta, String title) {
		// A group is kept only when its title is non-null and is not one of the two excluded
		// names. A kept group takes its title as its name and is appended to the list. It is also
		// keyed in the map by its meta type, so a later group with the same type replaces the map
		// entry while both stay in the list.
		if (title != null && !title.equals("Starred in Android") && !title.equals("System Group: My Contacts")) {
			g.setName(title);
			groups.add(g);
			groupHashMap.put(groupMeta.getType(), g);
		}
	}
	@Override
	protected String normalizeTitle(String groupTitle) {
		String lan = Locale.getDefault().getLanguage();
		if (lan != null) {
			// Chinese returns at once, so the English branch is never reached. For example,
			// "System Group: Family" becomes "家人".
			if ("zh".equals(lan.toLowerCase())) {
				if ("System Group: Friends".equals(groupTitle)) {
					groupTitle = "朋友";
				} else if ("System Group: Family".equals(groupTitle)) {
					groupTitle = "家人";
				} else if ("System Group: Coworkers".equals(groupTitle)) {
					groupTitle = "同事";
				}
				return groupTitle;
			}

			// Under English only the prefix is dropped, so "System Group: Coworkers" gives
			// "Coworkers". Any other language returns the raw title.
			if ("en".equals(lan.toLowerCase())) {
				if ("System Group: Friends".equals(groupTitle)) {
					groupTitle = "Friends";
				} else if ("System Group: Family".equals(groupTitle)) {
					groupTitle = "Family";
				} else if ("System Group: Coworkers".equals(groupTitle)) {
					groupTitle = "Coworkers";
				}
			}
		}
		return groupTitle;
	}
}
