/*
 * Variant of the system contact-group DAO: normalizeTitle turns the three System Group: names into
 * plain titles for zh or en, addEntity drops null and four special names, and fillAccount uses the
 * inherited accountInfo as the account when it is complete, falling back to a fixed account; every
 * row is marked visible.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * htc基类, 继承于Base_GrouptDaoV2
 */
public class HTC_Base_THREE_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public HTC_Base_THREE_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final String normalizeTitle(String cvGroupName) {
		String convertName = cvGroupName;
		
        String curLanguage = Locale.getDefault().getLanguage();
        if (curLanguage != null) {
            if ("zh".equals(curLanguage.toLowerCase())) {
            	if("System Group: Friends".equals(cvGroupName)) {
            		convertName = "好友";
            	} else if("System Group: Family".equals(cvGroupName)) {
            		convertName = "家人";
            	} else if("System Group: Coworkers".equals(cvGroupName)) {
            		convertName = "同事";
            	} 
            } else if ("en".equals(curLanguage.toLowerCase())) {
            	// The en branch also strips the prefix, so System Group: Coworkers becomes
            	// Co-workers.
            	if("System Group: Coworkers".equals(cvGroupName)) {
            		convertName = "Co-workers";
            	} else if("System Group: Family".equals(cvGroupName)) {
            		convertName = "Family";
            	} else if("System Group: Friends".equals(cvGroupName)) {
            		convertName = "Friends";
            	} 
            }
        }
        
		return convertName;
	}

	@Override
	protected final void addEntity(List groups, Map dbGroups, ContactGroup group, VCardMeta vcardGroup, String currCvGroupName) {
		// Besides Frequent Contacts and the Favorite_ name, My Contacts and Starred in Android are
		// skipped too; matching is exact and case-sensitive.
		if(currCvGroupName == null
				|| currCvGroupName.equals("Favorite_8656150684447252476_6727701920173350445") 
				|| currCvGroupName.equals("Frequent Contacts") 
				|| currCvGroupName.equals("My Contacts") 
				|| currCvGroupName.equals("Starred in Android")) {
			//分组名称也许可能为null
		} else {
			// Stored in dbGroups by vcardGroup.getType(); a repeated type overwrites the earlier
			// entry.
			group.setName(currCvGroupName);
			groups.add(group);
			
			//db group namespace index 2 store
			dbGroups.put(vcardGroup.getType(), group);
		}
	}

	/**
	 * Left non-final, unlike the two hooks above, so subclasses can replace the account choice.
	 */
	@Override
	protected void fillAccount( ContentValues toBeInserted) {
		if(this.accountInfo != null) {
			// accountInfo counts only if both key and value are non-null and non-empty; key
			// becomes the account name and value the account type. Example: key set but value
			// empty falls back to the fixed account.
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
			// No accountInfo at all gives the same fixed account as the incomplete case.
			toBeInserted.put(RawContacts.ACCOUNT_NAME, "pcsc");
			toBeInserted.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
		    toBeInserted.put(Groups.GROUP_VISIBLE, 1);
		}
	}
}
