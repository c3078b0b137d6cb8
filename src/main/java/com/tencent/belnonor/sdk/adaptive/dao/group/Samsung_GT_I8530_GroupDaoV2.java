/*
 * Localizes the three 'System Group: ...' titles (friends, family, coworkers) for the shared
 * contact-group DAO, choosing Chinese or English from the default locale language. It also marks
 * new group values visible without setting any account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class Samsung_GT_I8530_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_GT_I8530_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String extGroupName) {
        // The language code is lowercased before comparison, so a locale such as zh_HK also takes
        // the Chinese branch.
        String systemLang = Locale.getDefault().getLanguage();
        if (systemLang == null) {
        } else if ("zh".equals(systemLang.toLowerCase())) {
            if ("System Group: Friends".equals(extGroupName)) {
                extGroupName = "朋友";
            } else if ("System Group: Family".equals(extGroupName)) {
                extGroupName = "家人";
            } else if ("System Group: Coworkers".equals(extGroupName)) {
                extGroupName = "同事";
            }
        } else if ("en".equals(systemLang.toLowerCase())) {
            if ("System Group: Friends".equals(extGroupName)) {
                extGroupName = "Friends";
            } else if ("System Group: Family".equals(extGroupName)) {
                extGroupName = "Family";
            } else if ("System Group: Coworkers".equals(extGroupName)) {
                // The English coworkers title is hyphenated: 'System Group: Coworkers' becomes
                // 'Co-workers'.
                extGroupName = "Co-workers";
            }
        }
        return extGroupName;
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        // Visibility is put as the Integer 1, not the string form some sibling adapters use, and
        // no account name or type is added.
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
    }
}
