/*
 * Maps default group titles to localized names for the shared contact-group DAO, keyed on the
 * default locale language. Under zh, Friends, Family, Coworkers and ICE get Chinese names. Under
 * en, only Coworkers and ICE are rewritten, and every other title passes through unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class Samsung_N9009_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_N9009_GroupDaoV2(Context context) {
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
                extGroupName = "同事";
            } else if ("ICE".equals(extGroupName)) {
                // The hyphen has spaces around it, as in the spaced ChangeName variant; under en,
                // for example, 'ICE' becomes 'ICE - emergency contacts'.
                extGroupName = "ICE - 紧急联系人";
            }
        } else if ("en".equals(systemLang.toLowerCase())) {
            if ("Coworkers".equals(extGroupName)) {
                extGroupName = "Co-workers";
            } else if ("ICE".equals(extGroupName)) {
                extGroupName = "ICE - emergency contacts";
            }
        }
        return extGroupName;
    }
}
