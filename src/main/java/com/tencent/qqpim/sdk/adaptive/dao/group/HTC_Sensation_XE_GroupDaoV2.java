/*
 * Adapts the system group DAO: group titles are rewritten by device language, new groups are
 * written under a fixed HTC account, and two built-in titles are kept out of the group list and
 * map.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;
import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HTC_Sensation_XE_GroupDaoV2 extends SYSContactGroupDaoV2 {
	public HTC_Sensation_XE_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected String normalizeTitle(String title) {
		// Only the language part of the default locale is checked, lowercased, so zh_CN and zh_TW
		// both take the Chinese branch; other languages return the title unchanged.
		String language = Locale.getDefault().getLanguage();
		if (language != null) {
			if ("zh".equals(language.toLowerCase())) {
				if ("Friends".equals(title)) {
					title = "好友";
				} else if ("Family".equals(title)) {
					title = "家人";
				} else if ("Coworkers".equals(title)) {
					title = "同事";
				} else if ("Favorite_8656150684447252476_6727701920173350445".equals(title)) {
					title = "收藏夹";
				} else if ("My Contacts".equals(title)) {
					title = "我的联系人";
				} 
			} else if ("en".equals(language.toLowerCase())) {
				// In English only two titles change; for example, Coworkers becomes Co-workers.
				if ("Coworkers".equals(title)) {
					title = "Co-workers";
				} else if ("Favorite_8656150684447252476_6727701920173350445".equals(title)) {
					title = "Favorites";
				} 
			}
		}

		return title;
	}

	@Override
	protected void fillAccount(ContentValues rawContactValues) {
		// RawContacts and Groups share the same account column names, so these keys fit the group
		// values.
		rawContactValues.put(RawContacts.ACCOUNT_NAME, "pcsc");
		rawContactValues.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
	}

	@Override
	protected void addEntity(List gl, Map gm, ContactGroup group, VCardMeta gkp, String title) {
		// A null title also skips the group; a later group with the same type replaces the earlier
		// map entry, while both stay in the list.
		if (title != null && !title.equals("Frequent Contacts") && !title.equals("Starred in Android")) {
			group.setName(title);
			gl.add(group);
			gm.put(gkp.getType(), group);
		}
	}

}
