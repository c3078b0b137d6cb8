/*
 * Combines the fixed pcsc account, the My Contacts and Starred in Android filter, and a title
 * mapping that ignores the device locale.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class PcscFilteredGroupDao2 extends SYSContactGroupDaoV2 {
    public PcscFilteredGroupDao2(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        values.put(RawContacts.ACCOUNT_NAME, "pcsc");
        values.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

    /**
     * Only null, My Contacts and Starred in Android are skipped. Frequent Contacts and the
     * Favorite_ marker are kept here, and normalizeTitle gives them fixed escaped titles.
     */
    @Override
    protected void addEntity(List group, Map group2, ContactGroup contactGroup, VCardMeta meta, String groupName) {
        if (groupName != null && !groupName.equals("My Contacts")
                && !groupName.equals("Starred in Android")) {
            contactGroup.setName(groupName);
            group.add(contactGroup);
            group2.put(meta.getType(), contactGroup);
        }
    }

    @Override
    protected String normalizeTitle(String groupName) {
        if ("Friends".equals(groupName)) {
            return "\u597d\u53cb";
        } else if ("Family".equals(groupName)) {
            return "\u5bb6\u4eba";
        } else if ("Coworkers".equals(groupName)) {
            return "\u540c\u4e8b";
        } else if ("Frequent Contacts".equals(groupName)) {
            return "\u7ecf\u5e38\u8054\u7cfb";
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(groupName)) {
            return "\u6536\u85cf\u5939";
        }

        return groupName;
    }
}
