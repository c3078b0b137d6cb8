/*
 * Pairs a title filter in addEntity with a locale-based normalizeTitle. Titles are localized for
 * zh, and Coworkers becomes Colleagues for en. Groups titled null, My Contacts or Starred in
 * Android are never added to the list or the map.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FilteredGroupListDao extends SYSContactGroupDaoV2 {

	public FilteredGroupListDao(Context context) {
		super(context);
	}

	@Override
	protected void addEntity(List groups, Map groupMap, ContactGroup item, VCardMeta v, String title) {
		// The null test comes first so the equals calls never run on null; skipped items are not
		// renamed.
		if (title == null || title.equals("My Contacts") || title.equals("Starred in Android")) {
			// 不处理"My Contacts"和"Starred in Android"分组

		} else {
			item.setName(title);
			groups.add(item);
			// The item is keyed by its VCardMeta type; an equal type overwrites the map entry, but
			// the list keeps both items.
			groupMap.put(v.getType(), item);
		}
	}

	@Override
	protected String normalizeTitle(String title) {
		// TODO 中文繁体zh_tw
		String language = Locale.getDefault().getLanguage();
		if (language != null) {
			if ("zh".equals(language.toLowerCase())) {
				if ("Friends".equals(title)) {
					return "朋友";
				} else if ("Family".equals(title)) {
					return "家人";
				} else if ("Coworkers".equals(title)) {
					return "同事";
				}
			} else if ("en".equals(language.toLowerCase())) {
				// The en branch renames only Coworkers; every other title passes through.
				if ("Coworkers".equals(title)) {
					return "Colleagues";
				}
			}
		}

		return title;
	}

}
