/*
 * Contact-group DAO that stamps new group values with a fixed phone account name and type and
 * marks the group visible. It also localizes the three "System Group:" titles for Chinese and
 * English locales.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class PhoneAccountCoworkerDao extends SYSContactGroupDaoV2 {
	public PhoneAccountCoworkerDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillAccount(ContentValues cv) {
		// The account name and type are given the same value, and GROUP_VISIBLE is stored as the
		// integer 1.
		cv.put(ContactsContract.Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
		cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
		cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
	}

	@Override
	protected String normalizeTitle(String groupTitle) {
		String lan = Locale.getDefault().getLanguage();
        if (lan != null) {
            // A Chinese language returns at once with "朋友", "家人" or "合作者". Titles that match none
            // of these come back unchanged.
            if ("zh".equals(lan.toLowerCase())) {
                if ("System Group: Friends".equals(groupTitle)) {
                    groupTitle = "朋友";
                } else if ("System Group: Family".equals(groupTitle)) {
                    groupTitle = "家人";
                } else if ("System Group: Coworkers".equals(groupTitle)) {
                    groupTitle = "合作者";
                }
                return groupTitle;
            }

            // English uses the singular "Co-worker"; for example, "System Group: Coworkers" gives
            // "Co-worker", while under any other language it stays as stored.
            if ("en".equals(lan.toLowerCase())) {
                if ("System Group: Friends".equals(groupTitle)) {
                    groupTitle = "Friends";
                } else if ("System Group: Family".equals(groupTitle)) {
                    groupTitle = "Family";
                } else if ("System Group: Coworkers".equals(groupTitle)) {
                    groupTitle = "Co-worker";
                }
            }
        }
        return groupTitle;
	}
}
