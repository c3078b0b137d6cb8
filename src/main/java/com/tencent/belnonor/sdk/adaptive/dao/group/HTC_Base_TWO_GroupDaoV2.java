/*
 * Variant of the system contact-group DAO that other device classes extend: normalizeTitle renames
 * plain Friends, Family and Coworkers by locale, addEntity drops null and four special names, and
 * fillAccount prefers the inherited accountInfo over a fixed account, always marking the group
 * visible.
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
 * htc Base类
 *
 */
public class HTC_Base_TWO_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public HTC_Base_TWO_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final String normalizeTitle(String cvGroupName) {
		String convertName = cvGroupName;
		
        String curLanguage = Locale.getDefault().getLanguage();
        if (curLanguage != null) {
            // Names here have no System Group: prefix; under en only Coworkers changes, to
            // Co-workers.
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
		// Null is tested first; My Contacts and Starred in Android are skipped along with Frequent
		// Contacts and the long Favorite_ name.
		if(currCvGroupName == null
				|| currCvGroupName.equals("Favorite_8656150684447252476_6727701920173350445") 
				|| currCvGroupName.equals("Frequent Contacts") 
				|| currCvGroupName.equals("My Contacts") 
				|| currCvGroupName.equals("Starred in Android")) {
			//分组名称也许可能为null
		} else {
			// dbGroups is keyed by vcardGroup.getType(), so a repeated type keeps only the latest
			// group in the map.
			group.setName(currCvGroupName);
			groups.add(group);
			
			//db group namespace index 2 store
			dbGroups.put(vcardGroup.getType(), group);
		}
	}

	/**
	 * Non-final, so subclasses may override it; some in this package replace it with a fixed
	 * account.
	 */
	@Override
	protected void fillAccount( ContentValues toBeInserted) {
		if(this.accountInfo != null) {
			// Both key and value must be non-null and non-empty to be used as account name and
			// type; otherwise the fixed pair is written.
			if (accountInfo.key == null || accountInfo.key.length() <= 0
					|| accountInfo.value == null || accountInfo.value.length() <= 0) {
				toBeInserted.put(RawContacts.ACCOUNT_NAME, "pcsc");
				toBeInserted.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
			    toBeInserted.put(Groups.GROUP_VISIBLE, 1);
			} else {
				toBeInserted.put(RawContacts.ACCOUNT_NAME, accountInfo.key);
				toBeInserted.put(RawContacts.ACCOUNT_TYPE, accountInfo.value);
			    toBeInserted.put(Groups.GROUP_VISIBLE, 1);
			}
		} else {
			toBeInserted.put(RawContacts.ACCOUNT_NAME, "pcsc");
			toBeInserted.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
		    toBeInserted.put(Groups.GROUP_VISIBLE, 1);
		}
	}
}
