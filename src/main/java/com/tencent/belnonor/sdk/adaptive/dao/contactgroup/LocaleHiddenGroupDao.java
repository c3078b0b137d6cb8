/*
 * Stores groups under the fixed pcsc account. It hides two built-in groups by returning a null
 * title for them instead of filtering them in addEntity.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class LocaleHiddenGroupDao extends SYSContactGroupDaoV2 {
    public LocaleHiddenGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        values.put(RawContacts.ACCOUNT_NAME, "pcsc");
        values.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

    @Override
    protected String normalizeTitle(String title) {
        // Localization runs first and the hide check second, and the hidden titles are English.
        // Frequent Contacts and the Favorite_ marker therefore yield null, which callers must
        // handle. Every other title is returned, changed only for a zh locale.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null && "zh".equals(lang.toLowerCase())) {
            if ("Friends".equals(title)) {
                title = "\u597d\u53cb";
            } else if ("Family".equals(title)) {
                title = "\u5bb6\u4eba";
            } else if ("Coworkers".equals(title)) {
                title = "\u540c\u4e8b";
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
