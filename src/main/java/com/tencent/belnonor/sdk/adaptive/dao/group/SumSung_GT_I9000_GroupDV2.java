/*
 * Collects groups for one device model but skips a null title and two system titles. A kept group
 * gets the title as its name, is appended to the list and is indexed in the map by its entry type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class SumSung_GT_I9000_GroupDV2 extends SYSContactGroupDaoV2
{

    public SumSung_GT_I9000_GroupDV2(Context context)
    {
        super(context);
    }

    // system groups are left out
    @Override
    protected final void addEntity(List list, Map map, ContactGroup group, VCardMeta entry, String s)
    {
        // Only these exact, case-sensitive strings are skipped. A group whose entry type is
        // already in the map replaces the earlier group there, but both remain in the list.
        if(s != null && !s.equals("Starred in Android") && !s.equals("My Contacts"))
        {
            group.setName(s);
            list.add(group);
            map.put(Integer.valueOf(entry.getType()), group);
        }
    }
}
