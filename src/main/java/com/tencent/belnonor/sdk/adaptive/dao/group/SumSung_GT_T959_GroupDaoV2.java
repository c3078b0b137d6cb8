/*
 * Fills the values for a group write with one fixed account, used as both name and type, and marks
 * the group visible. The base fillAccount is not called, so any account held by the DAO is ignored
 * here.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class SumSung_GT_T959_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public SumSung_GT_T959_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues contentvalues)
    {
        contentvalues.put("account_name", "vnd.sec.contact.phone");
        contentvalues.put("account_type", "vnd.sec.contact.phone");
        contentvalues.put("group_visible", Integer.valueOf(1));
    }
}
