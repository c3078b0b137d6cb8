/*
 * Writes the fixed pcsc account and localizes titles with the "System Group:" prefix. It then maps
 * "Frequent Contacts" and the long Favorite_ title to null, keeping everything else.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class PcscStringGroupDao extends SYSContactGroupDaoV2 {
    
    public PcscStringGroupDao(Context context) {
        super(context);
    }
    
    @Override
    protected void fillAccount(ContentValues cv) {
        // These are new String instances whose text equals the pcsc pair written by the other pcsc
        // DAOs. No visibility flag is added.
        cv.put(ContactsContract.Groups.ACCOUNT_NAME, new String("pcsc"));
        cv.put(ContactsContract.Groups.ACCOUNT_TYPE, new String("com.htc.android.pcsc"));
    }
    
    @Override
    protected String normalizeTitle(String title) {
        String result = title;
        // For example, under zh "System Group: Coworkers" becomes the Chinese label, under en
        // "Co-workers", and under any other language it stays prefixed.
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
        
        // These run after localization, so a title changed above can no longer match. Neither
        // filtered title is rewritten above, so both always become null.
        if ("Frequent Contacts".equals(result)) {
            result = null;
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(result)) {
            result = null;
        }
        return result;
    }
}
