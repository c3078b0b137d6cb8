/*
 * Abstract, package-private parent that treats the long Favorite_ name as a real group:
 * normalizeTitle translates it, along with the plain stock names, for zh or en, and addEntity lets
 * it through while dropping null and three other special names. Both hooks are final, so
 * subclasses cannot alter them.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 特殊分组 "Favorite_8656150684447252476_6727701920173350445"
 * 将默认分组名称按系统语言显示。
 */
abstract class HTC_Favorite_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public HTC_Favorite_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final String normalizeTitle(String cvGroupName) {
		String convertName = cvGroupName;
		
        String curLanguage = Locale.getDefault().getLanguage();
        if (curLanguage != null) {
            if ("zh".equals(curLanguage.toLowerCase())) {
            	if("Friends".equals(cvGroupName)) {
            		convertName = "好友";
            	} else if("Family".equals(cvGroupName)) {
            		convertName = "家人";
            	} else if("Coworkers".equals(cvGroupName)) {
            		convertName = "同事";
            	} else if("Favorite_8656150684447252476_6727701920173350445".equals(cvGroupName)) {
            		convertName = "收藏夹";
            	}
            } else if ("en".equals(curLanguage.toLowerCase())) {
            	if("Coworkers".equals(cvGroupName)) {
            		convertName = "Co-workers";
            	} else if("Favorite_8656150684447252476_6727701920173350445".equals(cvGroupName)) {
            		convertName = "Favorites";
            	}
            }
        }
        
		return convertName;
	}

	@Override
	protected final void addEntity(List groups, Map dbGroups, ContactGroup group, VCardMeta vcardGroup, String currCvGroupName) {
		// Unlike several sibling variants, the Favorite_ name is not in this skip list, so it is
		// named and collected; Starred in Android, My Contacts and Frequent Contacts are dropped.
		if(currCvGroupName == null
				|| currCvGroupName.equals("Starred in Android") 
				|| currCvGroupName.equals("My Contacts")
				|| currCvGroupName.equals("Frequent Contacts")) {
			//有可能分组名称为空
		} else {
			// Kept groups are also mapped in dbGroups by vcardGroup.getType(); a repeated type
			// overwrites the earlier entry.
			group.setName(currCvGroupName);
			groups.add(group);
			
			//db group namespace index 2 store
			dbGroups.put(vcardGroup.getType(), group);
		}
	}

}
