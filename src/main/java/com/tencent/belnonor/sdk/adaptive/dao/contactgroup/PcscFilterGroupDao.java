/*
 * Writes the fixed pcsc account, localizes plain Friends, Family and Coworkers titles, then nulls
 * four built-in titles, including the long Favorite_ title.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class PcscFilterGroupDao extends SYSContactGroupDaoV2 {

    public PcscFilterGroupDao(Context context) {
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
        // Localization runs before the null checks, but none of its outputs match a filtered
        // title, so the two steps do not interact.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("Friends".equals(title)) {
                    result = "好友";
                } else if ("Family".equals(title)) {
                    result = "家人";
                } else if ("Coworkers".equals(title)) {
                    result = "同事";
                }
            } else if ("en".equals(lang.toLowerCase())) {
                if ("Coworkers".equals(title)) {
                    result = "Co-workers";
                }
            }
        }
        // These checks run whatever the language. For example, "Frequent Contacts" becomes null
        // under zh, en or any other locale.
        if ("Frequent Contacts".equals(result)) {
            result = null;
        } else if ("Starred in Android".equals(result)) {
            result = null;
        } else if ("My Contacts".equals(result) || "My Contacts ".equals(result)) {
            result = null;
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(result)) {
            result = null;
        }
        return result;
    }
}
