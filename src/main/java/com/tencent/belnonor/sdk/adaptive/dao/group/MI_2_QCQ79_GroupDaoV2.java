/*
 * Returns null for the titles "Starred in Android" and "My Contacts" whatever the locale, and
 * returns every other title unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class MI_2_QCQ79_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public MI_2_QCQ79_GroupDaoV2(Context context) {
        super(context);
    }
	@Override
    protected final String normalizeTitle(String old) {
        String new_ = old;        
        if("Starred in Android".equals(old)) 
            new_ = null;
        else if("My Contacts".equals(old)) 
            new_ = null;
        return new_;
    }
}
