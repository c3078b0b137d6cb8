/*
 * Adapts the inherited system contact-group DAO for one device through three stateless hooks:
 * normalizeTitle translates stock group names for zh or en locales, addEntity keeps null and two
 * special names out of the collected groups, and fillAccount stamps each new group row with a
 * fixed account plus should_sync=1.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HTC_A320e_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public HTC_A320e_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final void fillAccount(ContentValues toBeInserted) {
		toBeInserted.put(RawContacts.ACCOUNT_NAME, "pcsc");
		toBeInserted.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
		toBeInserted.put("should_sync", 1);
	}

	@Override
	protected final void addEntity(List groups, Map dbGroups, ContactGroup group, VCardMeta vcardGroup, String currCvGroupName) {
		// Skipped names leave the group unnamed and out of both groups and dbGroups; the null
		// check comes first so equals is never called on null.
		if(currCvGroupName == null
				|| currCvGroupName.equals("Favorite_8656150684447252476_6727701920173350445") 
				|| currCvGroupName.equals("Frequent Contacts")) {
			//分组名称也许可能为null
		} else {
			group.setName(currCvGroupName);
			groups.add(group);
			
			//db group namespace index 2 store
			dbGroups.put(vcardGroup.getType(), group);
		}
	}

	@Override
	protected final String normalizeTitle(String cvGroupName) {
		String convertName = cvGroupName;
		
        String curLanguage = Locale.getDefault().getLanguage();
        if (curLanguage != null) {
            // Example: Coworkers becomes 同事 under zh and Co-workers under en; Friends and Family
            // change only under zh, and other languages return the name unchanged.
            if ("zh".equals(curLanguage.toLowerCase())) {
                if ("Friends".equals(cvGroupName)) {
                    convertName = "好友";
                } else if ("Family".equals(cvGroupName)) {
                    convertName = "家人";
                } else if ("Coworkers".equals(cvGroupName)) {
                    convertName = "同事";
                }
            } else if ("en".equals(curLanguage.toLowerCase())) {
                if ("Coworkers".equals(cvGroupName)) {
                    convertName = "Co-workers";
                }
            }
        }
        
		return convertName;
	}

}
