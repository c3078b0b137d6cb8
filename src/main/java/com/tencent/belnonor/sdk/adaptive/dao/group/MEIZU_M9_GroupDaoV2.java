/*
 * Maps the titles "Blacklist" and "Favorites" to Chinese names when the default locale's language
 * is Chinese, and passes every other title through.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class MEIZU_M9_GroupDaoV2 extends SYSContactGroupDaoV2 {

	public MEIZU_M9_GroupDaoV2(Context context) {
        super(context);        
    }
	
	/**
	 * 将"Blacklist", "Favorites" 转换成中文
	 */
	@Override
	protected final String normalizeTitle(String old) {
        String new_ = old;        
        String language=Locale.getDefault().getLanguage();
        // Example: "Favorites" comes back unchanged under an English locale and as 常用 under a
        // Chinese one.
        if(language!=null && "zh".equals(language.toLowerCase())) {
            if("Blacklist".equals(old)){
                new_ = "黑名单";
            } else if("Favorites".equals(old)) {
                new_ = "常用";
            }
        }
        return new_;
    }
}
