/*
 * Adapts the contact group DAO to one handset build: stock group titles are rewritten according to
 * the default locale's language, built-in group titles are kept out of the collected groups, and
 * new groups get a fixed account name and type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HTC_T528w_MIUI_GroupDaoV2 extends SYSContactGroupDaoV2{

	public HTC_T528w_MIUI_GroupDaoV2(Context context) {
		super(context);
	}
	
	
	/**
	 * Under zh_CN "Coworkers" becomes "同事", and under en_US it becomes "Co-workers"; other titles,
	 * other languages and a null title come back unchanged, since each test calls equals on the
	 * literal.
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
			}else if("en".equals(lang.toLowerCase())){
				if("Coworkers".equals(retGroup)){
					retGroup = "Co-workers";
				}
			}
		}
		return retGroup;
	}
	
	
	// Built-in system groups are left out
	@Override
	protected final void addEntity(List groups, Map groupMap, ContactGroup group, VCardMeta record, String groupTitle) {
		if (groupTitle != null
				&& !groupTitle.equals("Favorite_8656150684447252476_6727701920173350445")
				&& !groupTitle.equals("Frequent Contacts")
				&& !groupTitle.equals("My Contacts")
				&& !groupTitle.equals("Starred in Android")) {
			group.setName(groupTitle);
			groups.add(group);
			// A later group with the same record type replaces this map entry, while the list
			// keeps both.
			groupMap.put(record.getType(), group);
		}
	}
	
	@Override
	protected final void fillAccount(ContentValues v) {
		v.put("account_name", "default");
		v.put("account_type", "com.android.contacts.default");
	}
}
