/*
 * Marks each group write as visible by setting group_visible to 1. It overrides the base
 * fillAccount without calling it, so this override adds no account columns.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class SumSung_GT_S5578_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public SumSung_GT_S5578_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues contentvalues)
    {
        contentvalues.put("group_visible", Integer.valueOf(1));
    }
}
