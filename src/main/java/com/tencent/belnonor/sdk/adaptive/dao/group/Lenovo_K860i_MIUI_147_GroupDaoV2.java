/*
 * Adjusts how groups are read for one device. normalizeTitle maps default titles according to the
 * locale language, and addEntity drops two system groups before registering the rest. Each kept
 * group is named, appended to the list and indexed in the map by the projection's type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Lenovo_K860i_MIUI_147_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Lenovo_K860i_MIUI_147_GroupDaoV2(Context context) {
        super(context);
    }
  
    /**
     * 联想K860
     */
    @Override
    protected final String normalizeTitle(String old) {
        String new_ = old;        
        String language=Locale.getDefault().getLanguage();
        if(language!=null) {
            // Under Chinese, "Friends", "Family" and "Coworkers" get Chinese names; any other
            // title passes through.
            if("zh".equals(language.toLowerCase())) {
                if("Friends".equals(old))
                    new_ = "朋友";
                else if("Family".equals(old)) 
                    new_ = "家人";
                else if("Coworkers".equals(old)) 
                    new_ = "同事";
            } else if("en".equals(language.toLowerCase())) {
                // Under English only "Coworkers" is renamed, to "Colleagues"; other languages
                // leave every title as is.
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
        // Groups titled "My Contacts" or "Starred in Android" are added neither to the list nor to
        // the map. The map key is projection.getType(), so a later group with an equal type
        // replaces the earlier map entry while both stay in the list.
        if(title.equals("My Contacts") || title.equals("Starred in Android")){
            return;
        }else{
            groupX.setName(title);
            groupXList.add(groupX);
            groupId2GroupXDictionary.put(projection.getType(), groupX);
        }
    }
}
