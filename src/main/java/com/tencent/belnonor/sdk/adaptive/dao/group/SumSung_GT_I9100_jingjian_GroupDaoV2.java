/*
 * Rewrites the prefixed Friends, Family and Coworkers system titles for one device model when the
 * default language is zh or en. Under en the prefix is removed. Under zh the titles become fixed
 * escaped-Unicode strings, and Coworkers uses a different replacement than most sibling variants.
 * Other titles and languages pass through, and the rest of the DAO is inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class SumSung_GT_I9100_jingjian_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public SumSung_GT_I9100_jingjian_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String s)
    {
        String language = Locale.getDefault().getLanguage();
        if(language != null)
        {
            // The language test lower-cases the code first, so a code of "ZH" would take this
            // branch as well.
            if("zh".equals(language.toLowerCase()))
            {
                if("System Group: Friends".equals(s))
                    s = "\u670B\u53CB";
                else
                if("System Group: Family".equals(s))
                    s = "\u5BB6\u4EBA";
                else
                if("System Group: Coworkers".equals(s))
                    s = "\u5408\u4F5C\u8005";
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
}
