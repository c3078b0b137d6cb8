/*
 * Uses the same account, visibility flag and filter as the visible pcsc variant. Titles, however,
 * are localized only for a zh default language and are matched without the System Group: prefix.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PcscVisibleGroupDao2 extends SYSContactGroupDaoV2 {
    public PcscVisibleGroupDao2(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        values.put(RawContacts.ACCOUNT_NAME, "pcsc");
        values.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
        // GROUP_VISIBLE is set alongside the account columns, so groups created through this DAO
        // are visible.
        values.put(Groups.GROUP_VISIBLE, "1");
    }

    @Override
    protected void addEntity(List group, Map group2, ContactGroup contactGroup, VCardMeta meta, String title) {
        if (title != null && !title.equals("Frequent Contacts") && !title.equals("Favorite_8656150684447252476_6727701920173350445")) {
            contactGroup.setName(title);
            group.add(contactGroup);
            group2.put(meta.getType(), contactGroup);
        }
    }

    @Override
    protected String normalizeTitle(String title) {
        // The parameter is reassigned and returned. Outside zh, or for any other title, it comes
        // back unchanged.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null && "zh".equals(lang.toLowerCase())) {
            if ("Friends".equals(title)) {
                title = "\u597d\u53cb";
            } else if ("Family".equals(title)) {
                title = "\u5bb6\u4eba";
            } else if ("Coworkers".equals(title)) {
                title = "\u540c\u4e8b";
            }
        }

        return title;
    }
}
