/*
 * Contact-group DAO that stamps group values with a fixed phone account and marks the group
 * visible. It localizes four "System Group:" titles, including the ICE group, for Chinese and
 * English locales.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class StringVisibleDao extends SYSContactGroupDaoV2 {
	public StringVisibleDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillAccount(ContentValues cv) {
		cv.put(ContactsContract.Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
		cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
		// GROUP_VISIBLE is put as the String "1", not the integer the sibling DAOs use, so the
		// stored value's type comes from this ContentValues entry.
		cv.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
	}

	@Override
	protected String normalizeTitle(String groupTitle) {
		String lan = Locale.getDefault().getLanguage();
        // Chinese returns at once; for example, "System Group: ICE" becomes "ICE-紧急联系人" and Family
        // becomes "家庭".
        if ("zh".equals(lan.toLowerCase())) {
            if ("System Group: Friends".equals(groupTitle)) {
                groupTitle = "朋友";
            } else if ("System Group: Family".equals(groupTitle)) {
                groupTitle = "家庭";
            } else if ("System Group: Coworkers".equals(groupTitle)) {
                groupTitle = "同事";
            } else if ("System Group: ICE".equals(groupTitle)) {
            	groupTitle = "ICE-紧急联系人";
            }
            return groupTitle;
        }

        // English gives "Co-workers", "ICE - emergency contacts", "Friends" and "Family". Other
        // languages and unmatched titles keep the stored string.
        if ("en".equals(lan.toLowerCase())) {
            if ("System Group: Coworkers".equals(groupTitle)) {
                groupTitle = "Co-workers";
            } else if ("System Group: ICE".equals(groupTitle)) {
            	groupTitle = "ICE - emergency contacts";
            } else if ("System Group: Friends".equals(groupTitle)) {
            	groupTitle = "Friends";
            } else if ("System Group: Family".equals(groupTitle)) {
            	groupTitle = "Family";
            }
        }
        return groupTitle;
	} 
}
