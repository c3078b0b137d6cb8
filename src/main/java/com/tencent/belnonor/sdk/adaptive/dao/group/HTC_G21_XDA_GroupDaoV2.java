/*
 * Adapts the shared contact-group DAO by attaching a fixed account to written groups and by
 * filtering collected groups in addEntity; title normalization is inherited unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

/**
 * HTC G21 群组适配：
 * 1、读取时丢弃 "My Contacts" 和 "Starred in Android" 系统组
 * 2、写入时带帐号和帐号类型
 */
public class HTC_G21_XDA_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HTC_G21_XDA_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues val) {
        // Both values are constants, so every group written through this DAO lands in the same
        // account.
        val.put(Groups.ACCOUNT_NAME, "pcsc");
        val.put(Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

    @Override
    protected final void addEntity(List groups, Map map, ContactGroup group, VCardMeta value, String externalName) {
        // This is an exact-match filter: null names, My Contacts and Starred in Android are
        // dropped. A kept group is named, appended and mapped by meta type, and a duplicate type
        // overwrites the map entry.
        if (externalName != null && !externalName.equals("My Contacts") && !externalName.equals("Starred in Android")) {
            group.setName(externalName);
            groups.add(group);
            map.put(value.getType(), group);
        }
    }

}
