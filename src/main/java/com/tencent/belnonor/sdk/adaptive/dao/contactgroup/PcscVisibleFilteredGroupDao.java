/*
 * Creates groups in the fixed pcsc account marked visible, and hides Frequent Contacts and the
 * Favorite_ marker group from reads. It also rewrites titles that carry a System Group: prefix.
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
import java.util.Map;

public class PcscVisibleFilteredGroupDao extends SYSContactGroupDaoV2 {
    public PcscVisibleFilteredGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        values.put(RawContacts.ACCOUNT_NAME, "pcsc");
        values.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
        // Visibility is stored as the string 1 in the same values object, so every group written
        // through this hook is marked visible.
        values.put(Groups.GROUP_VISIBLE, "1");
    }

    @Override
    protected void addEntity(List group, Map group2, ContactGroup contactGroup, VCardMeta meta, String title) {
        if (title != null && !title.equals("Favorite_8656150684447252476_6727701920173350445")
                && !title.equals("Frequent Contacts")) {
            contactGroup.setName(title);
            group.add(contactGroup);
            group2.put(meta.getType(), contactGroup);
        }
    }

    @Override
    protected String normalizeTitle(String originalTitle) {
        String title = originalTitle;
        if ("System Group: Friends".equals(title)) {
            title = "\u597d\u53cb";
        } else if ("System Group: Family".equals(title)) {
            title = "\u5bb6\u4eba";
        } else if ("System Group: Coworkers".equals(title)) {
            title = "\u540c\u4e8b";
        }

        return title;
    }
}
