/*
 * Adapts the contact group DAO to one handset build by renaming stock group titles for Chinese and
 * English locales and by dropping "Frequent Contacts" when groups are collected; account values
 * are left to the base class.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HTC_Z560e_GroupDaoV2 extends SYSContactGroupDaoV2{

	public HTC_Z560e_GroupDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * The long Favorite_ title is the one title renamed under both zh and en ("收藏夹" and
	 * "Favorites"), and it is not filtered out in addEntity below.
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
				}else if("Favorite_8656150684447252476_6727701920173350445".equals(retGroup)){
					retGroup = "收藏夹";
				}
			}else if("en".equals(lang.toLowerCase())){
				if("Favorite_8656150684447252476_6727701920173350445".equals(retGroup)){
					retGroup = "Favorites";
				}
			}
		}
		return retGroup;
	}
	
	@Override
	protected final void addEntity(List groups, Map groupMap, ContactGroup group, VCardMeta record, String groupTitle) {
		// A skipped group is neither named nor added to the list or map.
		if (groupTitle != null && !groupTitle.equals("Frequent Contacts")) {
			group.setName(groupTitle);
			groups.add(group);
			groupMap.put(record.getType(), group);
		}
	}
	
}
