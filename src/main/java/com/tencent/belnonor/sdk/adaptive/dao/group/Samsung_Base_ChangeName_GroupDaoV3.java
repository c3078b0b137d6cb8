/*
 * Maps default group titles to localized display names for the shared contact-group DAO, keyed on
 * the default locale language. Under zh, Friends, Family, Coworkers and ICE get Chinese names.
 * Under en, only Coworkers and ICE change; other titles and languages pass through.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class Samsung_Base_ChangeName_GroupDaoV3 extends SYSContactGroupDaoV2 {

    public Samsung_Base_ChangeName_GroupDaoV3(Context context) {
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
                // There are no spaces around the hyphen here, unlike the V2 variant. For example,
                // under en the input 'ICE' becomes 'ICE-emergency contacts' rather than 'ICE -
                // emergency contacts'.
                extGroupName = "ICE-紧急联系人";
            }
        } else if ("en".equals(systemLang.toLowerCase())) {
            if ("Coworkers".equals(extGroupName)) {
                extGroupName = "Co-workers";
            } else if ("ICE".equals(extGroupName)) {
                extGroupName = "ICE-emergency contacts";
            }
        }
        return extGroupName;
    }
}
