/*
 * Rewrites group titles for one device model when the default language is zh or en. The titles
 * here carry no prefix. ICE gets a longer title in both languages, while Friends and Family change
 * only under zh. Other titles, and all other group handling, pass through to the base DAO
 * unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class Samsung_SCH_W2013_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public Samsung_SCH_W2013_GroupDaoV2(Context context)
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
                // Matching is exact and case-sensitive. For example, a title of "coworkers" in
                // lower case matches nothing and is returned as is.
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
}
