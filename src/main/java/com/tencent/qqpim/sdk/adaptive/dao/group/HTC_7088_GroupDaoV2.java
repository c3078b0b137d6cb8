/*
 * Group DAO for one handset model that overrides two hooks of SYSContactGroupDaoV2. It turns three
 * English system group titles into Chinese ones under a Chinese default locale. It also drops
 * certain built-in group names before a group is recorded.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;
import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * HTC 7088 Group Dao
 */
public class HTC_7088_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HTC_7088_GroupDaoV2(Context cont) {
        super(cont);
    }

    @Override
    protected String normalizeTitle(String groupName) {
        // The locale is read on every call. For any non-Chinese language, such as en, every name
        // passes through unchanged.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("Friends".equals(groupName)) {
                    return "好友";
                } else if ("Family".equals(groupName)) {
                    return "家人";
                } else if ("Coworkers".equals(groupName)) {
                    return "同事";
                }
            }
        }
        return groupName;
    }

    @Override
    protected void addEntity(List groupList, Map groupMap, ContactGroup groupInfo, VCardMeta systemGroupInfo, String groupName) {
        // Null names and these four built-in names are skipped, so they are neither listed nor
        // mapped.
        if (groupName == null || groupName.equals("Favorite_8656150684447252476_6727701920173350445")
                || groupName.equals("Frequent Contacts") || groupName.equals("My Contacts")
                || groupName.equals("Starred in Android")) {
            return;
        }

        groupInfo.setName(groupName);
        groupList.add(groupInfo);
        // Keyed by the system group's type, so a later group of the same type replaces the map
        // entry.
        groupMap.put(systemGroupInfo.getType(), groupInfo);
    }
}
