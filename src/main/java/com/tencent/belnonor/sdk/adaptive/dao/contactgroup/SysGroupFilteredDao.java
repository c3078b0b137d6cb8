/*
 * Filters the prefixed My Contacts group and Starred in Android out of read results. It maps the
 * three System Group: titles to fixed escaped titles, independent of locale.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class SysGroupFilteredDao extends SYSContactGroupDaoV2 {
    public SysGroupFilteredDao(Context context) {
        super(context);
    }

    @Override
    protected void addEntity(List group, Map group2, ContactGroup contactGroup, VCardMeta meta, String groupName) {
        // Filter my contacts
        if (groupName != null && !groupName.equals("System Group: My Contacts")
                && !groupName.equals("Starred in Android")) {
            contactGroup.setName(groupName);
            group.add(contactGroup);
            group2.put(meta.getType(), contactGroup);
        }
    }

    @Override
    protected String normalizeTitle(String originalTitle) {
        String title;
        if ("System Group: Friends".equals(originalTitle)) {
            title = "\u670b\u53cb";
        } else if ("System Group: Family".equals(originalTitle)) {
            title = "\u5bb6\u4eba";
        } else if ("System Group: Coworkers".equals(originalTitle)) {
            title = "\u540c\u4e8b";
        } else {
            title = originalTitle;
        }
        return title;
    }
}
