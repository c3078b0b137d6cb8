/*
 * Writes groups into the configured account when one is fully set and falls back to the fixed pcsc
 * account otherwise, always marking them visible. Titles are localized for zh or en, and two
 * built-in groups are hidden by returning null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class SysConfiguredGroupDao extends SYSContactGroupDaoV2 {
    public SysConfiguredGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        // Both key and value must be non-null and non-empty, so a half-filled accountInfo also
        // takes the fallback.
        if (accountInfo != null && accountInfo.key != null && accountInfo.key.length() > 0 && accountInfo.value != null && accountInfo.value.length() > 0) {
            values.put(RawContacts.ACCOUNT_NAME, accountInfo.key);
            values.put(RawContacts.ACCOUNT_TYPE, accountInfo.value);
        } else {
            // Fall back to the pcsc account
            values.put(RawContacts.ACCOUNT_NAME, "pcsc");
            values.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
        }
        // Visibility is stored as an integer and is set in both branches.
        values.put(Groups.GROUP_VISIBLE, 1);
    }

    @Override
    protected String normalizeTitle(String title) {
        // Localization runs before the hide check, so only the English forms of Frequent Contacts
        // and the Favorite_ marker become null. For example, Coworkers becomes Co-workers under an
        // en locale and a fixed escaped title under zh.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("Friends".equals(title)) {
                    title = "\u597d\u53cb";
                } else if ("Family".equals(title)) {
                    title = "\u5bb6\u4eba";
                } else if ("Coworkers".equals(title)) {
                    title = "\u540c\u4e8b";
                }
            } else if ("en".equals(lang.toLowerCase())) {
                if ("Coworkers".equals(title)) {
                    title = "Co-workers";
                }
            }
        }

        if ("Frequent Contacts".equals(title)) {
            return null;
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(title)) {
            return null;
        }

        return title;
    }
}
