/*
 * Adapts one device model in two ways. It maps three unprefixed titles under a zh default
 * language, and it drops three named system groups when groups are collected. A kept group is
 * named from the given title, appended to the list and indexed in the map by its entry type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SumSung_GT_9100_MIUI_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public SumSung_GT_9100_MIUI_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String s)
    {
        String language = Locale.getDefault().getLanguage();
        // Without braces, the else chain sits inside the zh test, so every other language returns
        // titles unchanged.
        if(language != null && "zh".equals(language.toLowerCase()))
            if("Friends".equals(s))
                s = "\u670B\u53CB";
            else
            if("Family".equals(s))
                s = "\u5BB6\u4EBA";
            else
            if("Coworkers".equals(s))
                s = "\u540C\u4E8B";
        return s;
    }

    // system groups are left out
    @Override
    protected final void addEntity(List list, Map map, ContactGroup group, VCardMeta entry, String s)
    {
        // Matching is exact and case-sensitive. A null title adds nothing. Map.put keys groups by
        // entry type, so a second group with the same type replaces the first in the map while
        // both stay in the list.
        if(s != null && !s.equals("Starred in Android") && !s.equals("My Contacts") && !s.equals("Frequent Contacts"))
        {
            group.setName(s);
            list.add(group);
            map.put(Integer.valueOf(entry.getType()), group);
        }
    }
}
