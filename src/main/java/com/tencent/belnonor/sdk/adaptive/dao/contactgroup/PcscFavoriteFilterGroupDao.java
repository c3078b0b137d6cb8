/*
 * Writes the fixed pcsc account without a visibility flag. normalizeTitle first localizes plain
 * Friends, Family and Coworkers titles and the long Favorite_ title by language, then turns three
 * built-in titles into null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class PcscFavoriteFilterGroupDao extends SYSContactGroupDaoV2 {
    public PcscFavoriteFilterGroupDao(Context context) {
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
        // Under zh or en the long Favorite_ title is renamed, to a Chinese label or to
        // "Favorites", so the null checks below do not see it.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            if ("zh".equals(lang.toLowerCase())) {
                if ("Friends".equals(title)) {
                    result = "好友";
                } else if ("Family".equals(title)) {
                    result = "家人";
                } else if ("Coworkers".equals(title)) {
                    result = "同事";
                } else if ("Favorite_8656150684447252476_6727701920173350445".equals(title)) {
                    result = "收藏夹";
                }
            } else if ("en".equals(lang.toLowerCase())) {
                if ("Coworkers".equals(title)) {
                    result = "Co-workers";
                } else if ("Favorite_8656150684447252476_6727701920173350445".equals(title)) {
                    result = "Favorites";
                }
            }
        }
        
        // These checks test the mapped result and run even when the language is null. Under
        // another language the long Favorite_ title passes through unchanged.
        if ("Frequent Contacts".equals(result)) {
            result = null;
        } else if ("Starred in Android".equals(result)) {
            result = null;
        } else if ("My Contacts".equals(result) || "My Contacts ".equals(result)) {
            result = null;
        }
        return result;
    }
}
