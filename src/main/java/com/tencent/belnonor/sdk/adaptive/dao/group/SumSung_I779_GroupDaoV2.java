/*
 * Adapts one device model in two ways. The three prefixed system-group titles are mapped to fixed
 * escaped-Unicode titles whatever the default language. Every group write is tagged with one fixed
 * account name and type and set visible. The base fillAccount is not called, so only the values
 * put here come from this override.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class SumSung_I779_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public SumSung_I779_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String s)
    {
        // No locale test is made, so an English-language device also gets these replacement
        // titles.
        if("System Group: Friends".equals(s))
            s = "\u670B\u53CB";
        else
        if("System Group: Family".equals(s))
            s = "\u5BB6\u5EAD";
        else
        if("System Group: Coworkers".equals(s))
            s = "\u540C\u4E8B";
        return s;
    }

    @Override
    protected final void fillAccount(ContentValues contentvalues)
    {
        contentvalues.put("account_name", "vnd.sec.contact.phone");
        contentvalues.put("account_type", "vnd.sec.contact.phone");
        contentvalues.put("group_visible", Integer.valueOf(1));
    }
}
