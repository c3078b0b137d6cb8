/*
 * Sets only the group visibility flag on the values prepared for a group write. It overrides the
 * base fillAccount without calling it, so this override adds no account columns.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Samsung_i579_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public Samsung_i579_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues contentvalues)
    {
        // The flag is put as the string "1" here.
        contentvalues.put("group_visible", "1");
    }
}
