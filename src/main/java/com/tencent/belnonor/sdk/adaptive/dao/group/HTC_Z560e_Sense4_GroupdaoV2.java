/*
 * Adapts the contact group DAO to one handset build: under a Chinese default language the three
 * stock English titles are translated, and four built-in titles are dropped when groups are
 * collected. Accounts for new groups are left to the base class.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HTC_Z560e_Sense4_GroupdaoV2 extends SYSContactGroupDaoV2{

	public HTC_Z560e_Sense4_GroupdaoV2(Context context) {
		super(context);
	}

	/**
	 * Only the language code is checked, so zh_TW and zh_CN both translate; for example "Family"
	 * becomes "家人", while "Coworker" without the s passes through.
	 */
	@Override
	protected final String normalizeTitle(String group) {
		String retGroup = group;
		String lang = Locale.getDefault().getLanguage();
		if(lang != null){
			if("zh".equals(lang.toLowerCase())){
				if("Friends".equals(retGroup)){
					retGroup = "好友";
				}else if("Family".equals(retGroup)){
					retGroup = "家人";
				}else if("Coworkers".equals(retGroup)){
					retGroup = "同事";
				}
			}
		}
		return retGroup;
	}
	
	
	// Built-in system groups are left out
	@Override
	protected final void addEntity(List groups, Map groupMap, ContactGroup group, VCardMeta record, String groupTitle) {
		if (groupTitle != null
				&& !groupTitle.equals("Frequent Contacts")
				&& !groupTitle.equals("Favorite_8656150684447252476_6727701920173350445")
				&& !groupTitle.equals("Starred in Android")
				&& !groupTitle.equals("My Contacts")) {
			group.setName(groupTitle);
			groups.add(group);
			groupMap.put(record.getType(), group);
		}
	}
}
