/*
 * Replaces the group titles Blacklist and Favorites with fixed localized titles when the default
 * locale language is zh. Other titles and other locales pass through unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class BlacklistFavoritesNameDao extends SYSContactGroupDaoV2 {

    public BlacklistFavoritesNameDao(Context context)
    {
        super(context);
    }

    @Override
    protected String normalizeTitle(String title)
    {
        // The locale is read on each call, so a locale change takes effect for the next title.
        String language = Locale.getDefault().getLanguage();
        if(language != null && "zh".equals(language.toLowerCase()))
            if("Blacklist".equals(title))
                return "\u9ED1\u540D\u5355";
            else
            if("Favorites".equals(title))
                return "\u5E38\u7528";
        return title;
    }
}
