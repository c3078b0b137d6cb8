/*
 * Reads system contact groups with four built-in groups excluded. On a zh default locale it
 * replaces the three stock English titles with fixed escaped titles, and it leaves accounts to the
 * base class.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocaleFilteredGroupDao extends SYSContactGroupDaoV2 {
    public LocaleFilteredGroupDao(Context context) {
        super(context);
    }

    /**
     * A group is kept only if its title is non-null and is not Frequent Contacts, the Favorite_
     * marker, Starred in Android or My Contacts.
     */
    @Override
    protected void addEntity(List group, Map group2, ContactGroup contactGroup, VCardMeta meta, String title) {
        // Filter my contacts
        if (title != null && !title.equals("Frequent Contacts") && !title.equals("Favorite_8656150684447252476_6727701920173350445")
                && !title.equals("Starred in Android") && !title.equals("My Contacts")) {
            contactGroup.setName(title);
            group.add(contactGroup);
            group2.put(meta.getType(), contactGroup);
        }
    }

    @Override
    protected String normalizeTitle(String title) {
        String lang = Locale.getDefault().getLanguage();
        // There is no en branch, so Coworkers is not rewritten for English. Every locale other
        // than zh returns the title unchanged.
        if (lang != null && "zh".equals(lang.toLowerCase())) {
            if ("Friends".equals(title)) {
                return "\u597d\u53cb";
            } else if ("Family".equals(title)) {
                return "\u5bb6\u4eba";
            } else if ("Coworkers".equals(title)) {
                return "\u540c\u4e8b";
            }
        }

        return title;
    }
}
