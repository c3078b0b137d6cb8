/*
 * Contact-group DAO that stamps group values with a fixed phone account and marks the group
 * visible. It turns the three "System Group:" titles into Chinese or English names by the default
 * locale's language.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class PhoneAccountLocaleDao extends SYSContactGroupDaoV2 {
	public PhoneAccountLocaleDao(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillAccount(ContentValues cv) {
		// Account name and type share one value, and GROUP_VISIBLE is written as the integer 1.
		cv.put(ContactsContract.Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
		cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
		cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
	}

	@Override
	protected String normalizeTitle(String groupTitle) {
		String lan = Locale.getDefault().getLanguage();
        if (lan != null) {
            // Chinese returns straight away, and Coworkers becomes "工作"; for example, "System
            // Group: Friends" gives "朋友".
            if ("zh".equals(lan.toLowerCase())) {
                if ("System Group: Friends".equals(groupTitle)) {
                    groupTitle = "朋友";
                } else if ("System Group: Family".equals(groupTitle)) {
                    groupTitle = "家人";
                } else if ("System Group: Coworkers".equals(groupTitle)) {
                    groupTitle = "工作";
                }
                return groupTitle;
            }

            // English yields "Friends", "Family" and the singular "Co-worker". Other languages,
            // and titles matching none of the three, keep the stored title.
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
