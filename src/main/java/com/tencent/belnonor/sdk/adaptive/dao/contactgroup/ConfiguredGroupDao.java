/*
 * Same account and filtering rules as the configurable DAO, but localizes only titles with the
 * "System Group:" prefix. fillAccount uses accountInfo when both its key and value are non-empty,
 * otherwise the fixed pcsc pair, and always marks the group visible. addEntity drops null and four
 * fixed titles before naming and storing the group.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConfiguredGroupDao extends SYSContactGroupDaoV2 {
    public ConfiguredGroupDao(Context context) {
        super(context);
    }
    
    @Override
    protected void fillAccount(ContentValues cv) {
        // Both parts are required. A non-empty key with an empty value still takes the pcsc
        // fallback, so a half-filled account is never written.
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
        // Visibility is added on both branches.
        cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
    }
    
    @Override
    protected void addEntity(List groups, Map needed, ContactGroup crossedGroup, VCardMeta crossedMeta, String title) {
        // Checked in this order so that a null title returns before any equals call. The long
        // Favorite_ title, "Frequent Contacts", "My Contacts" and "Starred in Android" are all
        // skipped.
        if (title == null || title
                .equals("Favorite_8656150684447252476_6727701920173350445")
                || title.equals("Frequent Contacts")
                || title.equals("My Contacts")
                || title.equals("Starred in Android")) {
            return;
        }
        
        crossedGroup.setName(title);
        groups.add(crossedGroup);
        // A duplicate meta type replaces the earlier map entry, while the list keeps every
        // accepted group.
        needed.put(crossedMeta.getType(), crossedGroup);
    }
    
    @Override
    protected String normalizeTitle(String title) {
        String result = title;
        // Without the prefix nothing matches. For example, "Friends" stays "Friends" under zh,
        // while "System Group: Friends" becomes the Chinese label.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("System Group: Friends".equals(title)) {
                    result = "好友";
                } else if ("System Group: Family".equals(title)) {
                    result = "家人";
                } else if ("System Group: Coworkers".equals(title)) {
                    result = "同事";
                }
            } else if ("en".equals(lang.toLowerCase())) {
                if ("System Group: Coworkers".equals(title)) {
                    // These branches return at once instead of assigning result. The effect is the
                    // same, because nothing runs between here and the final return for the en
                    // path.
                    return "Co-workers";
                } else if ("System Group: Family".equals(title)) {
                    return "Family";
                } else if ("System Group: Friends".equals(title)) {
                    return "Friends";
                }
            }
        }
        return result;
    }
}
