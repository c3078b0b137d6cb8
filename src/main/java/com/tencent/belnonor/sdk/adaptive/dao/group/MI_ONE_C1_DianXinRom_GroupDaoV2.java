/*
 * Renames "Friends", "Family" and "Coworkers" to Chinese under a Chinese locale. While the group
 * list is built, it skips null titles and the "My Contacts" group.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
MI-ONE C1 电信定制Rom
*/
public class MI_ONE_C1_DianXinRom_GroupDaoV2 extends SYSContactGroupDaoV2 {

	
    public MI_ONE_C1_DianXinRom_GroupDaoV2(Context context) {
    	super(context);
    }
  
    @Override
    protected final String normalizeTitle(String old) {
        String new_ = old;        
        String language=Locale.getDefault().getLanguage();
        // There is no English branch here, so under other languages "Coworkers" stays as is.
        if(language!=null && "zh".equals(language.toLowerCase())) {
            if("Friends".equals(old))
                new_ = "朋友";
            else if("Family".equals(old)) 
                new_ = "家人";
            else if("Coworkers".equals(old)) 
                new_ = "同事";
        }
        return new_;
    }
    @Override
    protected final void addEntity(List groupXList, Map groupId2GroupXDictionary, ContactGroup groupX, VCardMeta projection, String title) 
    {
		// Only "My Contacts" is filtered. "Starred in Android" is kept and registered like any
		// other group, keyed in the map by projection.getType().
		if(title!=null && !title.equals("My Contacts")){
            groupX.setName(title);
            groupXList.add(groupX);
            groupId2GroupXDictionary.put(projection.getType(), groupX);
        }
    }
}
