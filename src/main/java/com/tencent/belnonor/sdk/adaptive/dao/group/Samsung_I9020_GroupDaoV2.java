/*
 * Filters the groups collected by the shared contact-group DAO: a group is kept only when its
 * title is non-null and is neither of two built-in English titles.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class Samsung_I9020_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_I9020_GroupDaoV2(Context context) {
        super(context);
    }

    // Built-in "My Contacts" and "Starred in Android" groups are skipped
    @Override
    protected final void addEntity(List groupLists, Map groupMap, ContactGroup info, VCardMeta groupData, String extGroupName) {
        // A kept group gets the title as its name and is appended to the list. It is also stored
        // in the map under its group data type, replacing any earlier entry with that type.
        if (extGroupName != null && !extGroupName.equals("My Contacts") && !extGroupName.equals("Starred in Android")) {
            info.setName(extGroupName);
            groupLists.add(info);
            groupMap.put(groupData.getType(), info);
        }
    }

}
