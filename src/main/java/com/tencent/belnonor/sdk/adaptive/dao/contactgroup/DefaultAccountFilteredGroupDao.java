/*
 * Adapts the system contact-group DAO in three ways: new groups go into a fixed default account, a
 * few built-in group titles are dropped from read results, and stock English titles are rewritten
 * for the current default language. The three overrides are hooks of the base class, and none of
 * them keeps state of its own.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DefaultAccountFilteredGroupDao extends SYSContactGroupDaoV2 {
    public DefaultAccountFilteredGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        // Save to the default account
        values.put(RawContacts.ACCOUNT_NAME, "default");
        values.put(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
    }

    /**
     * Keeps a group only when its title is non-null and is none of the four excluded titles. A
     * kept group is named, appended to the list and indexed in the map by its meta type, so a
     * later group with the same type replaces the earlier map entry.
     */
    @Override
    protected void addEntity(List group, Map group2, ContactGroup contactGroup, VCardMeta meta, String title) {
        // Filter my contacts
        if (title != null && !title.equals("Favorite_8656150684447252476_6727701920173350445") && !title.equals("Frequent Contacts")
                && !title.equals("My Contacts")
                && !title.equals("Starred in Android")) {
            contactGroup.setName(title);
            group.add(contactGroup);
            group2.put(meta.getType(), contactGroup);
        }
    }

    @Override
    protected String normalizeTitle(String title) {
        // Only a zh or en default language changes anything. Under zh, Friends, Family and
        // Coworkers map to fixed escaped titles. Under en, only Coworkers becomes Co-workers.
        // Every other title, null included, comes back as given.
        String result;
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("Friends".equals(title)) {
                    result = "\u597d\u53cb";
                } else if ("Family".equals(title)) {
                    result = "\u5bb6\u4eba";
                } else if ("Coworkers".equals(title)) {
                    result = "\u540c\u4e8b";
                } else {
                    result = title;
                }
            } else if ("en".equals(lang.toLowerCase())) {
                if ("Coworkers".equals(title)) {
                    result = "Co-workers";
                } else {
                    result = title;
                }
            } else {
                result = title;
            }
        } else {
            result = title;
        }

        return result;
    }
}
