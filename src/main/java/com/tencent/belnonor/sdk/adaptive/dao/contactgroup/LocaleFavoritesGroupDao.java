/*
 * Extends the system contact-group DAO so that reads filter out only the Frequent Contacts group.
 * Titles, including the Favorite_ marker title, are turned into display names that depend on the
 * locale. Account handling is inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocaleFavoritesGroupDao extends SYSContactGroupDaoV2 {
    public LocaleFavoritesGroupDao(Context context) {
        super(context);
    }

    /**
     * Only null and Frequent Contacts are dropped here, so My Contacts and Starred in Android pass
     * through, unlike in most sibling DAOs. Kept groups go into the list and into the map keyed by
     * meta type.
     */
    @Override
    protected void addEntity(List group, Map group2, ContactGroup contactGroup, VCardMeta meta, String title) {
        if (title != null && !title.equals("Frequent Contacts")) {
            contactGroup.setName(title);
            group.add(contactGroup);
            group2.put(meta.getType(), contactGroup);
        }
    }

    @Override
    protected String normalizeTitle(String title) {
        String result;
        // Under a zh default language, the three stock titles and the Favorite_ marker each map to
        // a fixed escaped title. Under en, only the marker becomes Favorites. Any other language
        // or title is returned unchanged.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("Friends".equals(title)) {
                    result = "\u597d\u53cb";
                } else if ("Family".equals(title)) {
                    result = "\u5bb6\u4eba";
                } else if ("Coworkers".equals(title)) {
                    result = "\u540c\u4e8b";
                } else if ("Favorite_8656150684447252476_6727701920173350445".equals(title)) {
                    result = "\u6536\u85cf\u5939";
                } else {
                    result = title;
                }
            } else if ("en".equals(lang.toLowerCase())) {
                if ("Favorite_8656150684447252476_6727701920173350445".equals(title)) {
                    result = "Favorites";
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
