/*
 * Drops the groups titled My Contacts and Starred in Android when building the parsed group list.
 * Under a zh locale it maps three English titles to fixed Chinese names, and under an en locale it
 * renames Coworkers to Colleagues. Titles are matched exactly.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * V2版本适配——过滤 My Contacts 和 Starred in Android 分组并本地化分组名称的Dao类
 *
 */
public class ContactGroupFilterAltDao extends SYSContactGroupDaoV2 {

    /**
     * 构造方法
     *
     * @param context Android上下文
     */
    public ContactGroupFilterAltDao(Context context) {
        super(context);
    }

    @Override
    protected void addEntity(List list, Map map, ContactGroup contactGroup, VCardMeta vCardMeta, String title) {
        // Null titles are skipped before any equals call.
        if (title == null)
            return;
        if (title.equals("My Contacts"))
            return;
        // Skipped titles leave both the list and the map untouched.
        if (title.equals("Starred in Android"))
            return;
        contactGroup.setName(title);
        list.add(contactGroup);
        // The map key is the vCard meta type, so one entity is kept per type.
        map.put(vCardMeta.getType(), contactGroup);
    }

    @Override
    protected String normalizeTitle(String title) {
        String language = Locale.getDefault().getLanguage();
        if (language != null) {
            // Example: under zh, "Coworkers" becomes the Chinese literal below; under en it
            // becomes "Colleagues"; under any other language it is returned unchanged.
            if ("zh".equals(language.toLowerCase())) {
                if ("Friends".equals(title)) {
                    return "朋友";
                } else if ("Family".equals(title)) {
                    return "家人";
                } else if ("Coworkers".equals(title)) {
                    return "同事";
                }
            } else if ("en".equals(language.toLowerCase())) {
                if ("Coworkers".equals(title)) {
                    return "Colleagues";
                }
            }
        }
        return title;
    }
}
