/*
 * Adapts the shared contact-group DAO for one device build by overriding two base-class hooks.
 * When group values are filled, it sets the phone-local account string as both account name and
 * type and marks the group visible. When a title is normalized, it rewrites the four 'System
 * Group: ...' titles into plain names in Chinese or English, chosen by the default locale
 * language. Both overrides are final, so subclasses cannot change them further.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class SamSung_GT_S5570_XXKPK_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public SamSung_GT_S5570_XXKPK_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        values.put(ContactsContract.Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
        // GROUP_VISIBLE is stored as the string "1", not as an Integer.
        values.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
    }

    @Override
    protected final String normalizeTitle(String extGroupName) {
        // Only the language code is used, so zh_CN and zh_TW both give "zh" and both take the
        // Chinese branch.
        String systemLang = Locale.getDefault().getLanguage();
        if (systemLang == null) {
        } else if ("zh".equals(systemLang.toLowerCase())) {
            if ("System Group: Friends".equals(extGroupName)) {
                extGroupName = "朋友";
            } else if ("System Group: Family".equals(extGroupName)) {
                extGroupName = "家庭";
            } else if ("System Group: Coworkers".equals(extGroupName)) {
                extGroupName = "同事";
            } else if ("System Group: My Contacts".equals(extGroupName)) {
                extGroupName = "我的联系人";
            }
        } else if ("en".equals(systemLang.toLowerCase())) {
            if ("System Group: Friends".equals(extGroupName)) {
                extGroupName = "Friends";
            } else if ("System Group: Family".equals(extGroupName)) {
                extGroupName = "Family";
            } else if ("System Group: Coworkers".equals(extGroupName)) {
                extGroupName = "Colleagues";
            } else if ("System Group: My Contacts".equals(extGroupName)) {
                extGroupName = "My Contacts";
            }
        }
        // Unlisted titles and all other languages come back unchanged, so "Work" stays "Work". A
        // null input also returns null, because equals called on a literal is false for null.
        return extGroupName;
    }
}
