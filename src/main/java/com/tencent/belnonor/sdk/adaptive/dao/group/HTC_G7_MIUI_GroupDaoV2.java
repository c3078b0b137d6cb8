/*
 * Adapts the shared contact-group DAO by renaming three prefixed System Group titles to Chinese
 * and by filtering which groups addEntity collects.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

/**
 * HTC G7 群组适配：
 * 1、将带 "System Group: " 前缀的系统组名翻译为中文
 * 2、读取时丢弃 "System Group: My Contacts" 和 "Starred in Android" 系统组
 */
public class HTC_G7_MIUI_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HTC_G7_MIUI_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String name) {
        // Only the prefixed forms match, and Friends maps to 朋友 here. Unmatched titles pass
        // through unchanged.
        if ("System Group: Friends".equals(name)) {
            name = "朋友";
        } else if ("System Group: Family".equals(name)) {
            name = "家人";
        } else if ("System Group: Coworkers".equals(name)) {
            name = "同事";
        }
        return name;
    }

    @Override
    protected final void addEntity(List groups, Map map, ContactGroup group, VCardMeta value, String externalName) {
        // The filter compares against the prefixed System Group: My Contacts but the unprefixed
        // Starred in Android. A group is skipped only on an exact match with either title, and
        // groups with null names are skipped too.
        if (externalName != null && !externalName.equals("System Group: My Contacts") && !externalName.equals("Starred in Android")) {
            group.setName(externalName);
            groups.add(group);
            map.put(value.getType(), group);
        }
    }

}
