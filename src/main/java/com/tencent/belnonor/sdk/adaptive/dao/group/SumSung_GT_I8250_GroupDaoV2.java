/*
 * Maps the three prefixed system-group titles to fixed escaped-Unicode titles whatever the default
 * language. Any other title, including null, is returned unchanged, and all other group handling
 * is inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class SumSung_GT_I8250_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public SumSung_GT_I8250_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String s)
    {
        if("System Group: Friends".equals(s))
            s = "\u670B\u53CB";
        else
        if("System Group: Family".equals(s))
            s = "\u5BB6\u4EBA";
        else
        if("System Group: Coworkers".equals(s))
            s = "\u540C\u4E8B";
        return s;
    }
}
