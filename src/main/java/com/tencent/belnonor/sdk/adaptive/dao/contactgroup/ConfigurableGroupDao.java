/*
 * Gives new groups an account, drops four fixed titles when recording groups, and localizes the
 * plain Friends, Family and Coworkers titles. fillAccount prefers the account in the inherited
 * accountInfo field and falls back to the fixed pcsc pair. Every group it fills is marked visible.
 * The Pcsc subclasses in this package replace only fillAccount and keep the filtering and title
 * rules.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConfigurableGroupDao extends SYSContactGroupDaoV2 {
    public ConfigurableGroupDao(Context context) {
        super(context);
    }
    
    @Override
    protected void fillAccount(ContentValues cv) {
        // Key and value must both be non-null and non-empty. If either fails, both fields fall
        // back together, so name and type always come from the same source.
        if (accountInfo != null
                && accountInfo.key != null
                && accountInfo.key.length() > 0
                && accountInfo.value != null
                && accountInfo.value.length() > 0) {
            cv.put(ContactsContract.Groups.ACCOUNT_NAME, accountInfo.key);
            cv.put(ContactsContract.Groups.ACCOUNT_TYPE, accountInfo.value);
        } else {
            cv.put(ContactsContract.Groups.ACCOUNT_NAME, "pcsc");
            cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
        }
        // This is set after either branch, so visibility does not depend on which account was
        // chosen.
        cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
    }
    
    @Override
    protected void addEntity(List groups, Map needed, ContactGroup crossedGroup, VCardMeta crossedMeta, String title) {
        // The null test short-circuits ahead of the equals calls. A matching title returns before
        // the group is named or stored, so it reaches neither the list nor the map.
        if (title == null || title
                .equals("Favorite_8656150684447252476_6727701920173350445")
                || title.equals("Frequent Contacts")
                || title.equals("My Contacts")
                || title.equals("Starred in Android")) {
            return;
        }
        crossedGroup.setName(title);
        groups.add(crossedGroup);
        // This uses the same meta-type key as the other DAOs here. A repeated type overwrites the
        // map entry but adds a second list element.
        needed.put(crossedMeta.getType(), crossedGroup);
    }
    
    @Override
    protected String normalizeTitle(String title) {
        String result = title;
        // Under zh the three plain titles become Chinese labels, and under en only "Coworkers"
        // changes, to "Co-workers". Titles with the "System Group:" prefix are never matched here.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("Friends".equals(title)) {
                    result = "好友";
                } else if ("Family".equals(title)) {
                    result = "家人";
                } else if ("Coworkers".equals(title)) {
                    result = "同事";
                }
            } else if ("en".equals(lang.toLowerCase())) {
                if ("Coworkers".equals(title)) {
                    result = "Co-workers";
                }
            }
        }
        return result;
    }
}
