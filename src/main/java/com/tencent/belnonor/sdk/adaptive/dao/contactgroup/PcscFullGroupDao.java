/*
 * Writes the fixed pcsc account and localizes titles with the "System Group:" prefix. It then
 * nulls four titles, among them the prefixed "My Contacts" and the long Favorite_ title.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class PcscFullGroupDao extends SYSContactGroupDaoV2 {

    public PcscFullGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv) {
        cv.put(ContactsContract.Groups.ACCOUNT_NAME, "pcsc");
        cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

    @Override
    protected String normalizeTitle(String title) {
        String result = title;
        // Under en the prefix is removed. For example, "System Group: Family" becomes "Family".
        // Under other languages the prefixed titles stay intact.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("System Group: Friends".equals(title)) {
                    result = "好友";
                } else if ("System Group: Family".equals(title)) {
                    result = "家人";
                } else if ("System Group: Coworkers".equals(title)) {
                    result = "同事";
                }
            } else if ("en".equals(lang.toLowerCase())) {
                if ("System Group: Friends".equals(title)) {
                    result = "Friends";
                } else if ("System Group: Family".equals(title)) {
                    result = "Family";
                } else if ("System Group: Coworkers".equals(title)) {
                    result = "Co-workers";
                }
            }
        }
        // These run after localization on every path. A plain "My Contacts" is not matched and is
        // returned as given.
        if ("Frequent Contacts".equals(result)) {
            result = null;
        } else if ("System Group: My Contacts".equals(result)) {
            result = null;
        } else if ("Starred in Android".equals(result)) {
            result = null;
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(result)) {
            result = null;
        }
        return result;
    }
}
