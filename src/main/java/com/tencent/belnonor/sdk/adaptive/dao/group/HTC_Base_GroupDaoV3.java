/*
 * Variant of the system contact-group DAO with three final hooks: normalizeTitle renames plain
 * Friends, Family and Coworkers by locale, addEntity leaves out null, Frequent Contacts and the
 * long Favorite_ name, and fillAccount writes a fixed account and marks the group visible.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * htc基类，继承于android基类DAO
 */

public class HTC_Base_GroupDaoV3 extends SYSContactGroupDaoV2 {
	
	
	public HTC_Base_GroupDaoV3(Context context) {
		super(context);
	}

	@Override
	protected final String normalizeTitle(String cvGroupName) {
		String convertName = cvGroupName;
		
        String curLanguage = Locale.getDefault().getLanguage();
        if (curLanguage != null) {
            // Names are matched without a System Group: prefix; under en, Coworkers becomes
            // Co-workers and the rest are kept.
            if ("zh".equals(curLanguage.toLowerCase())) {
            	if("Friends".equals(cvGroupName)) {
            		convertName = "好友";
            	} else if("Family".equals(cvGroupName)) {
            		convertName = "家人";
            	} else if("Coworkers".equals(cvGroupName)) {
            		convertName = "同事";
            	} 
            } else if ("en".equals(curLanguage.toLowerCase())) {
            	if("Coworkers".equals(cvGroupName)) {
            		convertName = "Co-workers";
            	} 
            }
        }
        
		return convertName;
	}

	@Override
	protected final void addEntity(List groups, Map dbGroups, ContactGroup group, VCardMeta vcardGroup, String currCvGroupName) {
		// Dropped names never reach groups or dbGroups; checking null first keeps equals off a
		// null reference.
		if(currCvGroupName == null
				|| currCvGroupName.equals("Favorite_8656150684447252476_6727701920173350445") 
				|| currCvGroupName.equals("Frequent Contacts")) {
			//分组名称也许可能为null
		} else {
			// List order follows call order; dbGroups is keyed by vcardGroup.getType(), so a
			// repeated type keeps only the last group in the map.
			group.setName(currCvGroupName);
			groups.add(group);
			
			//db group namespace index 2 store
			dbGroups.put(vcardGroup.getType(), group);
		}
	}

	@Override
	protected final void fillAccount( ContentValues toBeInserted) {
        toBeInserted.put(RawContacts.ACCOUNT_NAME, "pcsc");
		toBeInserted.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
		// Flags the new group visible alongside the fixed account.
		toBeInserted.put(Groups.GROUP_VISIBLE, 1);
	}

}
