/*
 * Adapts group writing and reading for one device model. Group rows get their system id set to "0"
 * in place of account columns. Five default English group titles are mapped to Chinese ones, but
 * only when the default locale's language is Chinese.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

/**
 * 
 * 针对Lenovo A690的特殊适配
 * 
 */

public class Lenovo_A690_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Lenovo_A690_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues value) {
        // Only the system id is put here; this override adds no account name or type.
        value.put(ContactsContract.Groups.SYSTEM_ID, "0");
    }
    
    /**
     * 将"Friends", "Family", "Co-worker", "Schoolmate", "VIP"转换成中文
     */
    @Override
    protected final String normalizeTitle(String old) {
        String new_ = old;        
        String language=Locale.getDefault().getLanguage();
        // Any language other than "zh", such as "en", leaves the title unchanged. Example: "VIP"
        // returns 贵宾 under a Chinese locale and "VIP" under an English one.
        if(language!=null && "zh".equals(language.toLowerCase())) {
            if("Friends".equals(old)){
                new_ = "朋友";
            } else if("Family".equals(old)) {
                new_ = "家庭";
            } else if("Co-worker".equals(old)) { 
                new_ = "同事"; 
            } else if("Schoolmate".equals(old)) { 
                new_ = "同学"; 
            } else if("VIP".equals(old)) { 
                new_ = "贵宾"; 
            }
        }
        return new_;
    }    
}
