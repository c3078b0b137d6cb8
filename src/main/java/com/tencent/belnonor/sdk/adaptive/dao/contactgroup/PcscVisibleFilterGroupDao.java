/*
 * Writes the fixed pcsc account marked visible, and localizes plain Friends, Family and Coworkers
 * titles. addEntity skips null, the long Favorite_ title and "Frequent Contacts"; every other
 * title, including "My Contacts", is named and stored.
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

public class PcscVisibleFilterGroupDao extends SYSContactGroupDaoV2 {
    
    public PcscVisibleFilterGroupDao(Context context) {
        super(context);
    }
    
    @Override
    protected void fillAccount(ContentValues cv) {
        cv.put(ContactsContract.Groups.ACCOUNT_NAME, "pcsc");
        cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
        // Visibility is set together with the account, so every group filled here is visible.
        cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
    }
    
    @Override
    protected void addEntity(List groups, Map needed, ContactGroup crossedGroup, VCardMeta crossedMeta, String title) {
        // Only three cases return early. "My Contacts" and "Starred in Android" are accepted and
        // land in both the list and the type map.
        if (title == null || title
                .equals("Favorite_8656150684447252476_6727701920173350445")
                || title.equals("Frequent Contacts")) {
            return;
        }
        crossedGroup.setName(title);
        groups.add(crossedGroup);
        needed.put(crossedMeta.getType(), crossedGroup);
    }
    
    @Override
    protected String normalizeTitle(String title) {
        String result = title;
        // Under zh the three plain titles become Chinese labels, and under en only "Coworkers"
        // changes, to "Co-workers". normalizeTitle never returns null for a non-null title.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("Friends".equals(title)) {
                    result = "好友";
                } else if ("Family".equals(title)) {
                    result = "家人";
                } else if ("Coworkers".equals(title)) {
                    result = "同事";
                }
            } else if ("en".equals(lang.toLowerCase())) {
                if ("Coworkers".equals(title)) {
                    result = "Co-workers";
                }
            }
        }
        return result;
    }
}
