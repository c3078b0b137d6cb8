/*
 * Adapts one device model in two ways. It rewrites the prefixed Friends, Family and Coworkers
 * titles under a zh or en default language, and it filters out system groups while collecting
 * them. Kept groups are named from the given title, appended to the list and keyed in the map by
 * entry type. Titles in any other language pass through unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SumSung_GT_I9000_MIUI_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public SumSung_GT_I9000_MIUI_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String s)
    {
        String language = Locale.getDefault().getLanguage();
        if(language != null)
        {
            if("zh".equals(language.toLowerCase()))
            {
                // Both branches match the prefixed titles exactly. For example, "System Group:
                // Coworkers" becomes "Coworkers" under en. The zh branch uses fixed
                // escaped-Unicode titles instead.
                if("System Group: Friends".equals(s))
                    s = "\u670B\u53CB";
                else
                if("System Group: Family".equals(s))
                    s = "\u5BB6\u4EBA";
                else
                if("System Group: Coworkers".equals(s))
                    s = "\u540C\u4E8B";
            } else
            if("en".equals(language.toLowerCase()))
                if("System Group: Friends".equals(s))
                    s = "Friends";
                else
                if("System Group: Family".equals(s))
                    s = "Family";
                else
                if("System Group: Coworkers".equals(s))
                    s = "Coworkers";
        }
        return s;
    }

    // system groups are left out
    @Override
    protected final void addEntity(List list, Map map, ContactGroup group, VCardMeta entry, String s)
    {
        // This filter tests the prefixed "System Group: My Contacts", where sibling variants test
        // plain "My Contacts". That title is never rewritten by normalizeTitle here. Map.put keys
        // by entry type, so a repeated type replaces the earlier map entry while the list keeps
        // both.
        if(s != null && !s.equals("Starred in Android") && !s.equals("System Group: My Contacts"))
        {
            group.setName(s);
            list.add(group);
            map.put(Integer.valueOf(entry.getType()), group);
        }
    }
}
