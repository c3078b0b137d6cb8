/*
 * Rewrites device-specific system group titles for the shared contact-group DAO. Under a zh
 * default locale, the 'System Group: ...' titles for friends, family and coworkers become Chinese
 * names; under en they become plain English names. Every other title, including a 'System Group:
 * My Contacts' title, passes through unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class SamSung_SCH_W999_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public SamSung_SCH_W999_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String extGroupName) {
        // Only the language part is compared, so en_GB and en_US both select the English branch,
        // where 'System Group: Coworkers' becomes 'Coworkers'.
        String systemLang = Locale.getDefault().getLanguage();
        if (systemLang == null) {
        } else if ("zh".equals(systemLang.toLowerCase())) {
            if ("System Group: Friends".equals(extGroupName)) {
                extGroupName = "朋友";
            } else if ("System Group: Family".equals(extGroupName)) {
                extGroupName = "家庭";
            } else if ("System Group: Coworkers".equals(extGroupName)) {
                extGroupName = "同事";
            }
        } else if ("en".equals(systemLang.toLowerCase())) {
            if ("System Group: Friends".equals(extGroupName)) {
                extGroupName = "Friends";
            } else if ("System Group: Family".equals(extGroupName)) {
                extGroupName = "Family";
            } else if ("System Group: Coworkers".equals(extGroupName)) {
                extGroupName = "Coworkers";
            }
        }
        return extGroupName;
    }
}
