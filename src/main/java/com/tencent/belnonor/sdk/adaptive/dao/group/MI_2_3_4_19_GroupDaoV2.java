/*
 * Renames three default group titles to Chinese and returns null for "Starred in Android" and "My
 * Contacts", but only when the locale's language is Chinese.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class MI_2_3_4_19_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public MI_2_3_4_19_GroupDaoV2(Context context) {
        super(context);
    }
 
    @Override
    protected final String normalizeTitle(String old) {
        String new_ = old;        
        String language=Locale.getDefault().getLanguage();
        // Under any other language every title, the two system ones included, comes back
        // unchanged, so null is produced only under a Chinese locale.
        if(language!=null && "zh".equals(language.toLowerCase())) {
            if("Friends".equals(old))
                new_ = "朋友";
            else if("Family".equals(old)) 
                new_ = "家人";
            else if("Coworkers".equals(old)) 
                new_ = "同事";
            else if("Starred in Android".equals(old)) 
                new_ = null;
            else if("My Contacts".equals(old)) 
                new_ = null;
        }
        return new_;
    }
  
}
