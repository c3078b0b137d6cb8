/*
 * Sets the group visibility flag to 0 on the values for a group write. It replaces the base
 * fillAccount without calling it, so no account name or type is added by this override.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Sharp_Base_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public Sharp_Base_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues contentvalues)
    {
        contentvalues.put("group_visible", Integer.valueOf(0));
    }
}
