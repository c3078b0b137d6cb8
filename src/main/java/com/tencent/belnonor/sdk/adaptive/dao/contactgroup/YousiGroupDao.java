/*
 * Saves groups to a fixed device-only account marked visible, and localizes four English group
 * titles when the default language is zh.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class YousiGroupDao extends SYSContactGroupDaoV2 {
    public YousiGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        values.put(RawContacts.ACCOUNT_NAME, "YOUSI");
        values.put(RawContacts.ACCOUNT_TYPE, "DeviceOnly");
        values.put(Groups.GROUP_VISIBLE, "1");
    }

    @Override
    protected String normalizeTitle(String groupName) {
        // This variant matches Co-worker and Schoolmate rather than Coworkers. Under zh, each of
        // the four matches gets a fixed escaped title, and anything else, in any language, is
        // returned unchanged.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null && "zh".equals(lang.toLowerCase())) {
            if ("Friends".equals(groupName)) {
                groupName = "\u670b\u53cb";
            } else if ("Family".equals(groupName)) {
                groupName = "\u5bb6\u5ead";
            } else if ("Co-worker".equals(groupName)) {
                groupName = "\u540c\u4e8b";
            } else if ("Schoolmate".equals(groupName)) {
                groupName = "\u540c\u5b66";
            }
        }

        return groupName;
    }
}
