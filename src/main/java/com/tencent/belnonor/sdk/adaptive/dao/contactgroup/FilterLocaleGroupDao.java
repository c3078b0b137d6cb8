/*
 * Contact-group DAO for group titles that carry no "System Group:" prefix. It localizes plain
 * Friends, Family and Coworkers titles for a Chinese locale. It also skips three built-in groups
 * when groups are collected.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FilterLocaleGroupDao extends SYSContactGroupDaoV2 {
	public FilterLocaleGroupDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected String normalizeTitle(String groupTitle) {
		String lan = Locale.getDefault().getLanguage();
        // Only a Chinese default language changes anything. Under Chinese, "Family" becomes "家人";
        // under English it stays "Family"; unmatched titles pass through.
        if (lan != null && "zh".equals(lan.toLowerCase())) {
            if ("Friends".equals(groupTitle)) {
                groupTitle = "朋友";
            } else if ("Family".equals(groupTitle)) {
                groupTitle = "家人";
            } else if ("Coworkers".equals(groupTitle)) {
                groupTitle = "同事";
            }
            return groupTitle;
        }
        return groupTitle;
	}
	
	@Override
	protected void addEntity(List groups, Map groupHashMap, ContactGroup g, VCardMeta groupMeta, String title) {
        // Unlike the other filters, "Frequent Contacts" is excluded along with the starred and "My
        // Contacts" groups. Kept groups are listed and keyed by meta type, and a repeated type
        // overwrites the map entry.
        if (title != null && !title.equals("Starred in Android") && !title.equals("My Contacts") && !title.equals("Frequent Contacts")) {
            g.setName(title);
            groups.add(g);
            groupHashMap.put(groupMeta.getType(), g);
        }
	}
}
