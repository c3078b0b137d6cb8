/*
 * Binds new groups to the fixed pcsc account, filters four built-in groups out of read results and
 * rewrites stock titles according to the default language. The three overrides are hooks of the
 * base system contact-group DAO, and none keeps state between calls.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocaleFilteredSysGroupDao extends SYSContactGroupDaoV2 {
    public LocaleFilteredSysGroupDao(Context context) {
        super(context);
    }

    /**
     * Account name and type are always the fixed pcsc pair, whatever account may be configured
     * elsewhere.
     */
    @Override
    protected void fillAccount(ContentValues values) {
        values.put(RawContacts.ACCOUNT_NAME, "pcsc");
        values.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

    @Override
    protected void addEntity(List group, Map group2, ContactGroup contactGroup, VCardMeta meta, String title) {
        // Filter my contacts
        if (title != null && !title.equals("Favorite_8656150684447252476_6727701920173350445") && !title.equals("Frequent Contacts")
                && !title.equals("My Contacts")
                && !title.equals("Starred in Android")) {
            contactGroup.setName(title);
            group.add(contactGroup);
            group2.put(meta.getType(), contactGroup);
        }
    }

    @Override
    protected String normalizeTitle(String title) {
        String result;
        // For example, Coworkers becomes a fixed escaped title when the default language is zh,
        // becomes Co-workers when it is en, and stays Coworkers when it is fr.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("Friends".equals(title)) {
                    result = "\u597d\u53cb";
                } else if ("Family".equals(title)) {
                    result = "\u5bb6\u4eba";
                } else if ("Coworkers".equals(title)) {
                    result = "\u540c\u4e8b";
                } else {
                    result = title;
                }
            } else if ("en".equals(lang.toLowerCase())) {
                if ("Coworkers".equals(title)) {
                    result = "Co-workers";
                } else {
                    result = title;
                }
            } else {
                result = title;
            }
        } else {
            result = title;
        }

        return result;
    }
}
