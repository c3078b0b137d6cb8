/*
 * Rewrites the prefixed Friends, Family and Coworkers system titles for one device model, but only
 * when the default language is zh or en. Each language has its own fixed replacement. Any other
 * title, or any other language, returns the input unchanged, and every other behaviour is
 * inherited from the base DAO.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.Context;

import java.util.Locale;

public class Samsung_i919_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public Samsung_i919_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String s)
    {
        String language = Locale.getDefault().getLanguage();
        if(language != null)
        {
            // The en branch strips the "System Group: " prefix. For example, "System Group:
            // Family" becomes "Family". The zh branch swaps in fixed escaped-Unicode titles.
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
        return s;
    }
}
