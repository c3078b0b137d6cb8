/*
 * Rewrites unprefixed group titles for one device model under a zh or en default language. Under
 * zh, three titles are swapped for fixed escaped-Unicode titles. Under en, only Coworkers changes,
 * and any other input or language is returned as given.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class SumSung_GT_I9100_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public SumSung_GT_I9100_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String s)
    {
        String language = Locale.getDefault().getLanguage();
        if(language != null)
        {
            // For en, only an exact "Coworkers" is changed, to "Co-workers". Friends and Family
            // stay as they are.
            if("zh".equals(language.toLowerCase()))
            {
                if("Friends".equals(s))
                    s = "\u597D\u53CB";
                else
                if("Family".equals(s))
                    s = "\u5BB6\u4EBA";
                else
                if("Coworkers".equals(s))
                    s = "\u5408\u4F5C\u8005";
            } else
            if("en".equals(language.toLowerCase()) && "Coworkers".equals(s))
                s = "Co-workers";
        }
        return s;
    }
}
