/*
 * Adapts the contact group DAO to one handset build: new groups go under a fixed account and are
 * marked visible, "System Group:" titles are mapped to Chinese names whatever the locale, and two
 * built-in titles are kept out of the collected groups.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class HTC_Z510d_GroupDaoV2 extends SYSContactGroupDaoV2{

	public HTC_Z510d_GroupDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected final void fillAccount(ContentValues v) {
		v.put("account_name", "pcsc");
		v.put("account_type", "com.htc.android.pcsc");
		v.put("group_visible", "1");
	}
	
	/**
	 * No locale check here: "System Group: Friends" becomes "好友" under any language, and a title
	 * without the prefix, such as plain "Friends", is returned as is.
	 */
	@Override
	protected final String normalizeTitle(String group) {
		String retGroup = group;
		if("System Group: Friends".equals(retGroup)){
			retGroup = "好友";
		}else if("System Group: Family".equals(retGroup)){
			retGroup = "家人";
		}else if("System Group: Coworkers".equals(retGroup)){
			retGroup = "同事";
		}
		return retGroup;
	}
	
	@Override
	protected final void addEntity(List groups, Map groupMap, ContactGroup group, VCardMeta record, String groupTitle) {
		if (groupTitle != null
				&& !groupTitle.equals("Favorite_8656150684447252476_6727701920173350445")
				&& !groupTitle.equals("Frequent Contacts")) {
			group.setName(groupTitle);
			groups.add(group);
			groupMap.put(record.getType(), group);
		}
	}
}
