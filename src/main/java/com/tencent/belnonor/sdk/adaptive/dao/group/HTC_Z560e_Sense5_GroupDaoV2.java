/*
 * Adapts the contact group DAO to one handset build: Chinese translations of three stock titles, a
 * fixed account for new groups marked visible, and filtering of two built-in titles when groups
 * are collected.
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

public class HTC_Z560e_Sense5_GroupDaoV2 extends SYSContactGroupDaoV2{

	public HTC_Z560e_Sense5_GroupDaoV2(Context context) {
		super(context);
	}
	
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
	
	/**
	 * Writes the same account name and type on every call, with group_visible stored as the string
	 * "1".
	 */
	@Override
	protected final void fillAccount(ContentValues v) {
		v.put("account_name", "pcsc");
		v.put("account_type", "com.htc.android.pcsc");
		v.put("group_visible", "1");
	}
	
	@Override
	protected final void addEntity(List groups, Map groupMap, ContactGroup group, VCardMeta record, String groupTitle) {
		// Unlike the Sense4 variant, "Starred in Android" and "My Contacts" pass this check and
		// are collected.
		if (groupTitle != null
				&& !groupTitle.equals("Frequent Contacts")
				&& !groupTitle.equals("Favorite_8656150684447252476_6727701920173350445")) {
			group.setName(groupTitle);
			groups.add(group);
			groupMap.put(record.getType(), group);
		}
	}
}
