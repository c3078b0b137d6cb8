/*
 * Inherits account handling from PcscAccountGroupDao and changes only title normalization: the
 * three stock titles are localized for a zh default language, and two built-in groups are hidden.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import java.util.Locale;

public class LocaleHiddenNamedGroupDao extends PcscAccountGroupDao {
    public LocaleHiddenNamedGroupDao(Context context) {
        super(context);
    }

    @Override
    protected String normalizeTitle(String groupName) {
        String title;
        // For a zh locale, Friends, Family and Coworkers get fixed escaped titles. After that,
        // Frequent Contacts and the Favorite_ marker map to null, and anything else is returned as
        // is.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null && "zh".equals(lang.toLowerCase())) {
            if ("Friends".equals(groupName)) {
                title = "\u597d\u53cb";
            } else if ("Family".equals(groupName)) {
                title = "\u5bb6\u4eba";
            } else if ("Coworkers".equals(groupName)) {
                title = "\u540c\u4e8b";
            } else {
                title = groupName;
            }
        } else {
            title = groupName;
        }

        if ("Frequent Contacts".equals(title)) {
            return null;
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(title)) {
            return null;
        }

        return title;
    }
}
