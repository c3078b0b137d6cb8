/*
 * Device variant that translates the three System Group: names and the long Favorite_ name into
 * Chinese or English titles by locale, and gives new group rows a fixed account name and type
 * without a visibility flag.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class HTC_A9188_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public HTC_A9188_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final String normalizeTitle(String cvGroupName) {
		String convertName = cvGroupName;
		String curLanguage = Locale.getDefault().getLanguage();
		if(curLanguage != null) {
			if("zh".equals(curLanguage.toLowerCase())) {
				if("System Group: Friends".equals(cvGroupName)) {
					convertName = "好友";
				} else if("System Group: Family".equals(cvGroupName)){
					convertName = "家人";
				} else if("System Group: Coworkers".equals(cvGroupName)) {
					convertName = "同事";
				} else if("Favorite_8656150684447252476_6727701920173350445".equals(cvGroupName)) {
					convertName = "收藏夹";
				}
			} else if("en".equals(curLanguage.toLowerCase())) {
				if("System Group: Friends".equals(cvGroupName)) {
					convertName = "Friends";
				} else if("System Group: Family".equals(cvGroupName)){
					convertName = "Family";
				} else if("System Group: Coworkers".equals(cvGroupName)) {
					convertName = "Co-workers";
				} else if("Favorite_8656150684447252476_6727701920173350445".equals(cvGroupName)) {
					convertName = "Favorites";
				}
			}
		}
		// Unknown names, null and languages other than zh or en pass through unchanged.
		return convertName;
	}

	@Override
	protected final void fillAccount(ContentValues toBeInserted) {
		toBeInserted.put(RawContacts.ACCOUNT_NAME, "pcsc");
		toBeInserted.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
	}
	
	

}
