/*
 * Adapts both title mapping and write values for one device model. The prefixed Friends, Family
 * and Coworkers titles are rewritten under a zh or en default language, and other titles pass
 * through. Each group write is tagged with one fixed account name and type and marked visible, and
 * the base fillAccount is never called.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class SumSung_Base_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public SumSung_Base_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String s)
    {
        String language = Locale.getDefault().getLanguage();
        if(language != null)
        {
            if("zh".equals(language.toLowerCase()))
            {
                // Coworkers maps to a different fixed title here than in most sibling variants,
                // and the en branch gives it the singular "Co-worker".
                if("System Group: Friends".equals(s))
                    s = "\u670B\u53CB";
                else
                if("System Group: Family".equals(s))
                    s = "\u5BB6\u4EBA";
                else
                if("System Group: Coworkers".equals(s))
                    s = "\u5DE5\u4F5C";
            } else
            if("en".equals(language.toLowerCase()))
                if("System Group: Friends".equals(s))
                    s = "Friends";
                else
                if("System Group: Family".equals(s))
                    s = "Family";
                else
                if("System Group: Coworkers".equals(s))
                    s = "Co-worker";
        }
        return s;
    }

    @Override
    protected final void fillAccount(ContentValues contentvalues)
    {
        // Name and type get the same fixed string, so any account held elsewhere in the DAO is not
        // used by this override.
        contentvalues.put("account_name", "vnd.sec.contact.phone");
        contentvalues.put("account_type", "vnd.sec.contact.phone");
        contentvalues.put("group_visible", Integer.valueOf(1));
    }
}
