/*
 * Localizes the three 'System Group: ...' titles for the shared contact-group DAO according to the
 * default locale language. Under zh they get Chinese names, and under en they get plain English
 * names. Other titles and other languages pass through unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class Samsung_GT_S7500_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_GT_S7500_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String extGroupName) {
        String systemLang = Locale.getDefault().getLanguage();
        if (systemLang == null) {
        } else if ("zh".equals(systemLang.toLowerCase())) {
            if ("System Group: Friends".equals(extGroupName)) {
                extGroupName = "朋友";
            } else if ("System Group: Family".equals(extGroupName)) {
                extGroupName = "家人";
            } else if ("System Group: Coworkers".equals(extGroupName)) {
                // Here coworkers maps to a different Chinese word from the one most sibling
                // adapters use.
                extGroupName = "工作";
            }
        } else if ("en".equals(systemLang.toLowerCase())) {
            if ("System Group: Coworkers".equals(extGroupName)) {
                // Under en, 'System Group: Coworkers' becomes the hyphenated 'Co-workers'.
                extGroupName = "Co-workers";
            } else if ("System Group: Family".equals(extGroupName)) {
                extGroupName = "Family";
            } else if ("System Group: Friends".equals(extGroupName)) {
                extGroupName = "Friends";
            }
        }
        return extGroupName;
    }
}
