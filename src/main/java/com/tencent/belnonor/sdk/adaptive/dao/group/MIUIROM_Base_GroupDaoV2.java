/*
 * Combines two hooks used while reading groups. normalizeTitle renames default titles according to
 * the locale's language. addEntity drops null titles and two system groups, then names each
 * remaining group and registers it in both the list and the map.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * 通用于MIUI ROM的特殊适配
 * 
 */
public class MIUIROM_Base_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public MIUIROM_Base_GroupDaoV2(Context context) {
        super(context);
    }
    
    @Override
    protected final String normalizeTitle(String old) {
        String new_ = old;        
        String language=Locale.getDefault().getLanguage();
        if(language!=null) {
            // Chinese locale: "Friends", "Family" and "Coworkers" get Chinese names; other titles
            // pass through.
            if("zh".equals(language.toLowerCase())) {
                if("Friends".equals(old))
                    new_ = "朋友";
                else if("Family".equals(old)) 
                    new_ = "家人";
                else if("Coworkers".equals(old)) 
                    new_ = "同事";
            } else if("en".equals(language.toLowerCase())) {
                // English locale: "Coworkers" becomes "Colleagues"; any other language returns the
                // input unchanged.
                if("Coworkers".equals(old)) {
                    new_ = "Colleagues";
                }
            }
        }
        return new_;
    }
    /**
     * 过滤掉"My Contacts"和"Starred in Android"系统分组
     */
    @Override
    protected final void addEntity(List groupXList, Map groupId2GroupXDictionary, ContactGroup groupX, VCardMeta projection, String title) 
    {
        // Map entries are keyed by projection.getType(). A later group with an equal type
        // overwrites the earlier entry, while both remain in the list.
        if(title!=null && !title.equals("My Contacts") && !title.equals("Starred in Android")){
            groupX.setName(title);
            groupXList.add(groupX);
            groupId2GroupXDictionary.put(projection.getType(), groupX);
        }
    }
}
