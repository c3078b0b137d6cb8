/*
 * Device variant: normalizeTitle translates the three System Group: names for zh or en and then
 * maps four special names to null, and fillAccount writes a fixed account with no visibility flag.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class HTC_G12_ROMRUU_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public HTC_G12_ROMRUU_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final String normalizeTitle(String currCvGroupName) {
		String convertGroupName = currCvGroupName;
		String curLanguage = Locale.getDefault().getLanguage();
		if(curLanguage != null) {
			// Example: System Group: Coworkers becomes 同事 under zh and Co-workers under en.
			if("zh".equals(curLanguage.toLowerCase())) {
				if("System Group: Friends".equals(currCvGroupName)) {
					convertGroupName = "好友";
				} else if ("System Group: Family".equals(currCvGroupName)) {
					convertGroupName = "家人";
				} else if("System Group: Coworkers".equals(currCvGroupName)) {
					convertGroupName = "同事";
				}
			} else if("en".equals(curLanguage.toLowerCase())) {
				if("System Group: Friends".equals(currCvGroupName)) {
					convertGroupName = "Friends";
				} else if ("System Group: Family".equals(currCvGroupName)) {
					convertGroupName = "Family";
				} else if("System Group: Coworkers".equals(currCvGroupName)) {
					convertGroupName = "Co-workers";
				}
			}
		}
		
		// Runs after translation and checks the original name, so Frequent Contacts, System Group:
		// My Contacts, Starred in Android and the long Favorite_ name give null under any
		// language; My Contacts matches only with the prefix.
		if("Frequent Contacts".equals(currCvGroupName)) {
			convertGroupName = null;
		} else if ("System Group: My Contacts".equals(currCvGroupName)) {
			convertGroupName = null;
		} else if("Starred in Android".equals(currCvGroupName)) {
			convertGroupName = null;
		} else if("Favorite_8656150684447252476_6727701920173350445".equals(currCvGroupName)) {
			convertGroupName = null;
		}
		
		return convertGroupName;
	}

	@Override
	protected final void fillAccount(ContentValues toBeInserted) {
		// Fixed account regardless of accountInfo.
		toBeInserted.put(RawContacts.ACCOUNT_NAME, "pcsc");
		toBeInserted.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
	}

}
