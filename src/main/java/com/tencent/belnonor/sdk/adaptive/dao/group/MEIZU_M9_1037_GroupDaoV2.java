/*
 * Filters system groups while the group list is built. A group is named and registered only when
 * its title is non-null and is neither of the two reserved system titles.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

/**
 * 
 * 针对魅族MEIZU M9 1037的特殊适配
 */
public class MEIZU_M9_1037_GroupDaoV2 extends SYSContactGroupDaoV2 {
	
	public MEIZU_M9_1037_GroupDaoV2(Context context) {
        super(context);        
    }
	
	/**
	 * 过滤掉"Starred in Android"和"My Contacts"系统分组
	 */
	@Override
	protected final void addEntity(List groupXList, Map groupId2GroupXDictionary, ContactGroup groupX, VCardMeta projection, String title) 
	{
		// Null titles are skipped too. Accepted groups are appended to the list and indexed in the
		// map by projection.getType().
		if(title!=null && !title.equals("Starred in Android") && !title.equals("My Contacts")){
			groupX.setName(title);
			groupXList.add(groupX);
			groupId2GroupXDictionary.put(projection.getType(), groupX);
		}
	}
}
