/*
 * Normalizes group titles for the shared contact-group DAO by the default locale language. The
 * 'Contacts' title becomes null under both zh and en. Under zh, Friends and Family are also
 * translated into Chinese.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class Samsung_I9008_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_I9008_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String extGroupName) {
        String systemLang = Locale.getDefault().getLanguage();
        if (systemLang == null) {
        } else if ("zh".equals(systemLang.toLowerCase())) {
            if ("Contacts".equals(extGroupName)) {
                // The caller receives null rather than a name for this title, so it must handle a
                // null result.
                extGroupName = null;
            } else if ("Friends".equals(extGroupName)) {
                extGroupName = "朋友";
            } else if ("Family".equals(extGroupName)) {
                extGroupName = "家庭";
            }
        } else if ("en".equals(systemLang.toLowerCase())) {
            if ("Contacts".equals(extGroupName)) {
                extGroupName = null;
            }
        }
        return extGroupName;
    }
}
