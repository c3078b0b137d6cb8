/*
 * Keeps the superclass's SIM-excluding queries and replaces addEntity so that a group is named and
 * stored only when its title is non-null and not '所有联系人'. For example, a null title or '所有联系人'
 * leaves both the list and the map untouched.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class GroupDaoSpaced extends GroupDaoExcludingHuaweiSimSpaced {
    public GroupDaoSpaced(Context context) {
        super(context);
    }

    @Override
    protected void addEntity(List list, Map map, ContactGroup group, VCardMeta meta, String currTitle) {
        if (currTitle == null || currTitle.equals("所有联系人")) {
            return;
        }

        group.setName(currTitle);
        list.add(group);
        map.put(meta.getType(), group);
    }
}
