/*
 * Writes the fixed pcsc account marked visible and localizes titles with the "System Group:"
 * prefix. addEntity skips null, the long Favorite_ title and "Frequent Contacts"; any other title
 * is set as the group's name, then added to the list and keyed by meta type in the map.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PcscVisibleGroupDao extends SYSContactGroupDaoV2 {
    
    public PcscVisibleGroupDao(Context context) {
        super(context);
    }
    
    @Override
    protected void fillAccount(ContentValues cv) {
        cv.put(ContactsContract.Groups.ACCOUNT_NAME, "pcsc");
        cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
        // Visibility is set after the account fields on every call.
        cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
    }
    
    @Override
    protected void addEntity(List groups, Map needed, ContactGroup crossedGroup, VCardMeta crossedMeta, String title) {
        // Because null is tested first, the equals calls never throw. A skipped title leaves the
        // list and map unchanged.
        if (title == null || title
                .equals("Favorite_8656150684447252476_6727701920173350445")
                || title.equals("Frequent Contacts")) {
            return;
        }
        crossedGroup.setName(title);
        groups.add(crossedGroup);
        // A second group with the same meta type replaces the first in the map but not in the
        // list.
        needed.put(crossedMeta.getType(), crossedGroup);
    }
    
    @Override
    protected String normalizeTitle(String title) {
        // Under en the prefix is dropped, so "System Group: Friends" becomes "Friends". Under zh
        // it becomes a Chinese label, and under other languages it stays as given.
        String result = title;
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("System Group: Friends".equals(title)) {
                    result = "好友";
                } else if ("System Group: Family".equals(title)) {
                    result = "家人";
                } else if ("System Group: Coworkers".equals(title)) {
                    result = "同事";
                }
            } else if ("en".equals(lang.toLowerCase())) {
                if ("System Group: Friends".equals(title)) {
                    result = "Friends";
                } else if ("System Group: Family".equals(title)) {
                    result = "Family";
                } else if ("System Group: Coworkers".equals(title)) {
                    result = "Co-workers";
                }
            }
        }
        // Unprefixed titles come back unchanged, since this method filters nothing.
        return result;
    }
}
