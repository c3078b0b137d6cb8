/*
 * System contact-group DAO variant whose normalizeTitle first translates the plain Friends, Family
 * and Coworkers names by locale and then maps two special names to null; new rows get a fixed
 * account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class HTC_Base_Frequent_GroupDaoV extends SYSContactGroupDaoV2 {

	public HTC_Base_Frequent_GroupDaoV(Context context) {
		super(context);
	}

	@Override
	protected final String normalizeTitle(String currCvGroupName) {
		String convertGroupName = currCvGroupName;
		String curLanguage = Locale.getDefault().getLanguage();
		if(curLanguage != null) {
			// Only zh and en have mappings, and en changes Coworkers alone.
			if("zh".equals(curLanguage.toLowerCase())) {
				if ("Friends".equals(currCvGroupName)) {
					convertGroupName = "好友";
				} else if ("Family".equals(currCvGroupName)) {
					convertGroupName = "家人";
				} else if ("Coworkers".equals(currCvGroupName)) {
					convertGroupName = "同事";
				}
			} else if ("en".equals(curLanguage.toLowerCase())) {
				if ("Coworkers".equals(currCvGroupName)) {
					convertGroupName = "Co-workers";
				}
			}
		}

		// This check runs after translation and tests the original name, so Frequent Contacts and
		// the long Favorite_ name yield null under every locale, zh and en included.
		if ("Frequent Contacts".equals(currCvGroupName)) {
			convertGroupName = null;
		} else if("Favorite_8656150684447252476_6727701920173350445".equals(currCvGroupName)) {
			convertGroupName = null;
    	}

		return convertGroupName;
	}

	@Override
	protected final void fillAccount(ContentValues toBeInserted) {
		toBeInserted.put(RawContacts.ACCOUNT_NAME, "pcsc");
		toBeInserted.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
	}

}
