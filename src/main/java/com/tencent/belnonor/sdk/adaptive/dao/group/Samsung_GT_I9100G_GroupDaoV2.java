/*
 * Translates the default Friends, Family and Coworkers group titles for the shared contact-group
 * DAO according to the default locale language. Under zh, all three get Chinese names. Under en,
 * only Coworkers changes, to the hyphenated 'Co-workers'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class Samsung_GT_I9100G_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_GT_I9100G_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String extGroupName) {
        String systemLang = Locale.getDefault().getLanguage();
        if (systemLang == null) {
        } else if ("zh".equals(systemLang.toLowerCase())) {
            if ("Friends".equals(extGroupName)) {
                extGroupName = "好友";
            } else if ("Family".equals(extGroupName)) {
                extGroupName = "家人";
            } else if ("Coworkers".equals(extGroupName)) {
                // Coworkers maps to a different Chinese word here from the one the other adapters
                // use.
                extGroupName = "合作者";
            }
        } else if ("en".equals(systemLang.toLowerCase())) {
            if ("Coworkers".equals(extGroupName)) {
                extGroupName = "Co-workers";
            }
        }
        return extGroupName;
    }
}
