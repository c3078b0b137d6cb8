/*
 * Drops a few built-in group titles and localizes others before a group is recorded, as a base for
 * DAOs in this package. addEntity rejects a null title and three fixed titles; otherwise it names
 * the group and stores it in both the list and the type map. normalizeTitle rewrites titles
 * according to the default locale's language.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

abstract class AbstractFilteredGroupDao extends SYSContactGroupDaoV2 {
    public AbstractFilteredGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void addEntity(List groups, Map needed, ContactGroup crossedGroup, VCardMeta crossedMeta, String title) {
        // The null check runs first so the equals calls never see null. A rejected title leaves
        // both the list and the map untouched. The long Favorite_ title is not rejected here.
        if (title == null
                || title.equals("Starred in Android")
                || title.equals("My Contacts")
                || title.equals("Frequent Contacts")) return;
        crossedGroup.setName(title);
        groups.add(crossedGroup);
        // The map is keyed by meta type, so a later group of the same type replaces the earlier
        // one in the map while both stay in the list.
        needed.put(crossedMeta.getType(), crossedGroup);
    }

    @Override
    protected String normalizeTitle(String title) {
        String result = title;
        // Only zh and en change anything. For example, under en "Coworkers" becomes "Co-workers",
        // and under any other language every title comes back as given.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("Friends".equals(title)) {
                    result = "好友";
                } else if ("Family".equals(title)) {
                    result = "家人";
                } else if ("Coworkers".equals(title)) {
                    result = "同事";
                } else if ("Favorite_8656150684447252476_6727701920173350445".equals(title)) {
                    result = "收藏夹";
                }
            } else if ("en".equals(lang.toLowerCase())) {
                if ("Coworkers".equals(title)) {
                    result = "Co-workers";
                } else if ("Favorite_8656150684447252476_6727701920173350445".equals(title)) {
                    result = "Favorites";
                }
            }
        }
        return result;
    }
}
