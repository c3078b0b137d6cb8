/*
 * Adapts one device model in two ways. Unprefixed group titles are rewritten under a zh or en
 * default language. Group writes are marked visible without the base fillAccount running. Under
 * zh, five titles including ICE and My Contacts get fixed replacements, while en changes only
 * Coworkers and ICE.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class SumSung_GT_I9500_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public SumSung_GT_I9500_GroupDaoV2(Context context)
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
                // My Contacts is mapped only under zh. Under en or any other language it reaches
                // the caller unchanged.
                if("Friends".equals(s))
                    s = "\u597D\u53CB";
                else
                if("Family".equals(s))
                    s = "\u5BB6\u4EBA";
                else
                if("Coworkers".equals(s))
                    s = "\u540C\u4E8B";
                else
                if("ICE".equals(s))
                    s = "ICE - \u7D27\u6025\u8054\u7CFB\u4EBA";
                else
                if("My Contacts".equals(s))
                    s = "\u6211\u7684\u8054\u7CFB\u4EBA";
            } else
            if("en".equals(language.toLowerCase()))
                if("Coworkers".equals(s))
                    s = "Co-workers";
                else
                if("ICE".equals(s))
                    s = "ICE - emergency contacts";
        }
        return s;
    }

    @Override
    protected final void fillAccount(ContentValues contentvalues)
    {
        // Because the base fillAccount is not called, this override adds no account name or type,
        // only the visibility flag set to 1.
        contentvalues.put("group_visible", Integer.valueOf(1));
    }
}
