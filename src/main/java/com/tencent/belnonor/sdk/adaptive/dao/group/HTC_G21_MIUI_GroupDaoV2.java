/*
 * Adapts the shared contact-group DAO by overriding only addEntity, the hook that filters groups
 * as they are collected, leaving title handling and account filling to the parent class.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.Context;

import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

/**
 * HTC G21 群组适配：读取时丢弃 "My Contacts" 和 "Starred in Android" 系统组
 */
public class HTC_G21_MIUI_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HTC_G21_MIUI_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void addEntity(List groups, Map map, ContactGroup group, VCardMeta value, String externalName) {
        // Null names and the two exact titles My Contacts and Starred in Android are skipped;
        // anything else is named, listed and keyed by meta type in the map.
        if (externalName != null && !externalName.equals("My Contacts") && !externalName.equals("Starred in Android")) {
            group.setName(externalName);
            groups.add(group);
            map.put(value.getType(), group);
        }
    }

}
