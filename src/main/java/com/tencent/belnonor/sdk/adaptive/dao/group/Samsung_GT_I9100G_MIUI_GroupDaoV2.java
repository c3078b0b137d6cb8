/*
 * Adapts the shared contact-group DAO by localizing default group titles and filtering which
 * groups are collected. normalizeTitle maps Friends, Family and Coworkers to Chinese names under
 * zh, and Coworkers to 'Colleagues' under en. addEntity keeps a group only when its title is
 * non-null and is not one of two built-in titles. It then records the group in both the list and
 * the type-keyed map.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Samsung_GT_I9100G_MIUI_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_GT_I9100G_MIUI_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String extGroupName) {
        String systemLang = Locale.getDefault().getLanguage();
        if (systemLang == null) {
        } else if ("zh".equals(systemLang.toLowerCase())) {
            if ("Friends".equals(extGroupName)) {
                extGroupName = "朋友";
            } else if ("Family".equals(extGroupName)) {
                extGroupName = "家人";
            } else if ("Coworkers".equals(extGroupName)) {
                extGroupName = "同事";
            }
        } else if ("en".equals(systemLang.toLowerCase())) {
            if ("Coworkers".equals(extGroupName)) {
                extGroupName = "Colleagues";
            }
        }
        return extGroupName;
    }

    // Built-in "My Contacts" and "Starred in Android" groups are skipped
    @Override
    protected final void addEntity(List groupLists, Map groupMap, ContactGroup info, VCardMeta groupData, String extGroupName) {
        // The built-in check compares exact English strings, so any title that differs from them,
        // even by spelling or language, is still added.
        if (extGroupName != null && !extGroupName.equals("My Contacts") && !extGroupName.equals("Starred in Android")) {
            info.setName(extGroupName);
            groupLists.add(info);
            // The map is keyed by the group data's type. For a standard Map, a second group with
            // the same type replaces the earlier entry, while the list keeps both groups.
            groupMap.put(groupData.getType(), info);
        }
    }
}
