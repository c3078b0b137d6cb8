/*
 * Replaces three unprefixed group titles with fixed escaped-Unicode titles, but only under a zh
 * default language. Every other language returns titles unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class Sony_M2_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public Sony_M2_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String s)
    {
        String language = Locale.getDefault().getLanguage();
        // Without braces, each else binds to the nearest inner if, so a non-zh language skips the
        // whole chain. The matched key is Colleagues, not Coworkers.
        if(language != null && "zh".equals(language.toLowerCase()))
            if("Friends".equals(s))
                s = "\u597D\u53CB";
            else
            if("Family".equals(s))
                s = "\u5BB6\u4EBA";
            else
            if("Colleagues".equals(s))
                s = "\u540C\u4E8B";
        return s;
    }
}
