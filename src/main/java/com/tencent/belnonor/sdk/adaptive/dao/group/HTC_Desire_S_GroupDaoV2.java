/*
 * Device variant that writes a fixed account for new groups and renames the three System Group:
 * names to Chinese.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HTC_Desire_S_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public HTC_Desire_S_GroupDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final void fillAccount(ContentValues toBeInserted) {
		toBeInserted.put(RawContacts.ACCOUNT_NAME, "pcsc");
		toBeInserted.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
	}

	@Override
	protected final String normalizeTitle(String cvGroupName) {
		 String convertName = cvGroupName;
		 // No locale check, so the Chinese titles are used under every language; e.g. System
		 // Group: Family becomes 家人, while a bare Family or null is returned as given.
		 if("System Group: Friends".equals(cvGroupName)) {
             convertName = "好友";
         } else if("System Group: Family".equals(cvGroupName)){
             convertName = "家人";
         } else if("System Group: Coworkers".equals(cvGroupName)) {
             convertName = "同事";
         } 
		return convertName;
	}

}
