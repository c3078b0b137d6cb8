/*
 * Writes the fixed pcsc account and localizes only titles with the "System Group:" prefix plus the
 * long Favorite_ title. It removes nothing.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class PcscFavoritesGroupDao extends SYSContactGroupDaoV2 {
    
    public PcscFavoritesGroupDao(Context context) {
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
        // Only zh and en rewrite titles. Any other language returns every title unchanged,
        // including the Favorite_ one.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("System Group: Friends".equals(title)) {
                    result = "好友";
                } else if ("System Group: Family".equals(title)) {
                    result = "家人";
                } else if ("System Group: Coworkers".equals(title)) {
                    result = "同事";
                } else if ("Favorite_8656150684447252476_6727701920173350445".equals(title)) {
                    result = "收藏夹";
                }
            } else if ("en".equals(lang.toLowerCase())) {
                // Under en the prefix is stripped and Coworkers is hyphenated. For example,
                // "System Group: Coworkers" becomes "Co-workers", and the long Favorite_ title
                // becomes "Favorites".
                if ("System Group: Friends".equals(title)) {
                    result = "Friends";
                } else if ("System Group: Family".equals(title)) {
                    result = "Family";
                } else if ("System Group: Coworkers".equals(title)) {
                    result = "Co-workers";
                } else if ("Favorite_8656150684447252476_6727701920173350445".equals(title)) {
                    result = "Favorites";
                }
            }
        }
        // Plain titles such as "Friends" and "Frequent Contacts" are returned as given, since no
        // null filter follows.
        return result;
    }
}
