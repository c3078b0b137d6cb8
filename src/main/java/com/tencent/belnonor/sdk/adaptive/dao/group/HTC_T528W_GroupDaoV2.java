/*
 * Adapts the shared contact-group DAO on three hooks: normalizeTitle translates system titles by
 * locale language, addEntity filters which groups are collected, and fillAccount stamps a fixed
 * account on written groups. normalizeTitle never returns null for a non-null title. System groups
 * are removed only in addEntity, which compares against the English titles.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * HTC T528W 群组适配：
 * 1、按系统语言翻译 HTC 系统组名，读取时丢弃其余系统组
 * 2、写入时带帐号和帐号类型
 */
public class HTC_T528W_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HTC_T528W_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String name) {
        // zh maps Friends, Family and Coworkers to Chinese, en only rewrites Coworkers to
        // Co-workers, and other languages leave titles as they are.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            /** HTC 系统内，系统群组名称翻译  */
            if ("zh".equals(lang.toLowerCase())) {
                if ("Friends".equals(name)) {
                    name = "好友";
                } else if ("Family".equals(name)) {
                    name = "家人";
                } else if ("Coworkers".equals(name)) {
                    name = "同事";
                }
            } else if ("en".equals(lang.toLowerCase())) {
                if ("Coworkers".equals(name)) {
                    name = "Co-workers";
                }
            }
        }
        return name;
    }

    @Override
    protected final void addEntity(List groups, Map map, ContactGroup group, VCardMeta value, String externalName) {
        // Skips null names and four exact titles. Each kept group is named, appended and keyed in
        // the map by meta type, and a repeated type replaces the earlier map entry.
        if (externalName != null &&
                !externalName.equals("Favorite_8656150684447252476_6727701920173350445") &&
                !externalName.equals("Frequent Contacts") &&
                !externalName.equals("My Contacts") &&
                !externalName.equals("Starred in Android")) {
            group.setName(externalName);
            groups.add(group);
            map.put(value.getType(), group);
        }
    }

    @Override
    protected final void fillAccount(ContentValues val) {
        // Fixed account name and type are written, with no visibility flag.
        val.put(Groups.ACCOUNT_NAME, "pcsc");
        val.put(Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

}
