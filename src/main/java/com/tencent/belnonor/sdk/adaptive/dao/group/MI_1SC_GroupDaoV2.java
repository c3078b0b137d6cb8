/*
 * Renames default group titles according to the locale language and, while building the group
 * list, skips null titles and the "My Contacts" and "Starred in Android" groups. Every other group
 * is named, listed and mapped by the projection's type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MI_1SC_GroupDaoV2 extends SYSContactGroupDaoV2 {

	
    public MI_1SC_GroupDaoV2(Context context) {
    	super(context);
    }
  
    @Override
    protected final String normalizeTitle(String old) {
        String new_ = old;        
        String language=Locale.getDefault().getLanguage();
        if(language!=null) {
            // Under Chinese, "Friends", "Family" and "Coworkers" map to Chinese names.
            if("zh".equals(language.toLowerCase())) {
                if("Friends".equals(old))
                    new_ = "朋友";
                else if("Family".equals(old)) 
                    new_ = "家人";
                else if("Coworkers".equals(old)) 
                    new_ = "同事";
            } else if("en".equals(language.toLowerCase())) {
                // Under English only "Coworkers" changes, to "Colleagues"; other languages return
                // the title untouched.
                if("Coworkers".equals(old)) {
                    new_ = "Colleagues";
                }
            }
        }
        return new_;
    }
    @Override
    protected final void addEntity(List groupXList, Map groupId2GroupXDictionary, ContactGroup groupX, VCardMeta projection, String title) 
    {
		// Both system titles and null are rejected before setName, so no skipped group reaches the
		// list or the map.
		if(title!=null && !title.equals("My Contacts") && !title.equals("Starred in Android")){
            groupX.setName(title);
            groupXList.add(groupX);
            groupId2GroupXDictionary.put(projection.getType(), groupX);
        }
    }
}
