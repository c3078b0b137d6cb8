/*
 * Rewrites group titles for one device model, depending on the default language: under zh or en,
 * the prefixed Friends, Family and Coworkers titles get fixed replacements. It also turns two
 * system titles into null in every language. Everything else about reading and writing groups is
 * inherited from the base DAO.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class Samsung_SCH_I929_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public Samsung_SCH_I929_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String s)
    {
        // The language is read on each call, so a change of default locale shows up on the next
        // title. Any language other than zh or en leaves prefixed titles as given.
        String language = Locale.getDefault().getLanguage();
        if(language != null)
        {
            if("zh".equals(language.toLowerCase()))
            {
                if("System Group: Friends".equals(s))
                    s = "\u670B\u53CB";
                else
                if("System Group: Family".equals(s))
                    s = "\u5BB6\u5EAD";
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
        // these system groups get no name
        if("Starred in Android".equals(s))
            return null;
        // These null checks run after the locale step and apply in every language. No replacement
        // title equals either checked string, so running them first would give the same result.
        return !"System Group: My Contacts".equals(s) ? s : null;
    }
}
