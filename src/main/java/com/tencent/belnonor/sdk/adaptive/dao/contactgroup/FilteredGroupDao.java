/*
 * Keeps the account and title handling of the base system contact-group DAO and only narrows which
 * groups reach the result collections.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.Context;

import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class FilteredGroupDao extends SYSContactGroupDaoV2 {
    public FilteredGroupDao(Context context) {
        super(context);
    }

    /**
     * Drops null titles and the My Contacts and Starred in Android groups. The rest are named and
     * added both to the list and to the map keyed by type, where a repeated type overwrites the
     * earlier entry.
     */
    @Override
    protected void addEntity(List group, Map group2, ContactGroup contactGroup, VCardMeta meta, String groupName) {
        // Filter my contacts
        if (groupName != null && !groupName.equals("My Contacts")
                && !groupName.equals("Starred in Android")) {
            contactGroup.setName(groupName);
            group.add(contactGroup);
            group2.put(meta.getType(), contactGroup);
        }
    }
}
