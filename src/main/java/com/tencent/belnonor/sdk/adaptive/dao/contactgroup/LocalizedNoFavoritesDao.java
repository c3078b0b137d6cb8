/*
 * Maps the plain Friends, Family, Coworkers and "Emergency contacts" titles to Chinese labels
 * under zh. A title that is "Favorites" becomes null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class LocalizedNoFavoritesDao extends SYSContactGroupDaoV2 {
    public LocalizedNoFavoritesDao(Context context) {
        super(context);
    }

    @Override
    protected String normalizeTitle(String title) {
        String result = title;
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("Friends".equals(title)) {
                    result = "好友";
                } else if ("Family".equals(title)) {
                    result = "家人";
                } else if ("Coworkers".equals(title)) {
                    result = "同事";
                } else if ("Emergency contacts".equals(title)) {
                    result = "紧急联络人";
                }
            }
            // This sits outside the zh branch, so "Favorites" becomes null under any language. The
            // zh mapping never produces "Favorites", so only that exact input title is affected.
            if ("Favorites".equals(result)) {
                result = null;
            }
        }
        return result;
    }
}
