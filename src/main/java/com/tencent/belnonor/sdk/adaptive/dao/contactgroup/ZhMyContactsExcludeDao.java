/*
 * Drops entries with no title or with the title My Contacts when building the group list. Under a
 * zh default locale it replaces Friends, Family and Coworkers with fixed localized titles. The
 * filter applies under every locale, while the rename depends on the locale.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ZhMyContactsExcludeDao extends SYSContactGroupDaoV2 {

    public ZhMyContactsExcludeDao(Context context)
    {
        super(context);
    }

    @Override
    protected void addEntity(List tempList, Map exsitedTitleToVCardMap, ContactGroup entity, VCardMeta meta, String title)
    {
        if(title == null)
            return;
        // Starred in Android is not filtered here and is added like any other title.
        if(title.equals("My Contacts"))
            return;
        entity.setName(title);
        tempList.add(entity);
        exsitedTitleToVCardMap.put(meta.getType(), entity);
    }

    @Override
    protected String normalizeTitle(String title)
    {
        String language = Locale.getDefault().getLanguage();
        // The nested if-else chain has no braces and belongs to the language test; any title
        // outside the three falls through to the final return.
        if(language != null && "zh".equals(language.toLowerCase()))
            if("Friends".equals(title))
                return "\u670B\u53CB";
            else
            if("Family".equals(title))
                return "\u5BB6\u4EBA";
            else
            if("Coworkers".equals(title))
                return "\u540C\u4E8B";
        return title;
    }
}
