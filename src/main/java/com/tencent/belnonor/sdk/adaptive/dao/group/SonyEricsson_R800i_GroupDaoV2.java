/*
 * Supplies account columns and a visibility flag for group writes on one device model. The account
 * comes from the inherited accountInfo pair when both parts are non-empty, and otherwise from a
 * fixed local account. The base fillAccount is not called.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class SonyEricsson_R800i_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public SonyEricsson_R800i_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues contentvalues)
    {
        // falls back to the local phone account when no account is set
        if(accountInfo == null || accountInfo.key == null || accountInfo.key.length() <= 0 || accountInfo.value == null || accountInfo.value.length() <= 0)
        {
            // In both branches group_visible is 1, so the only difference is where the account
            // name and type come from.
            contentvalues.put("account_name", "Phone contacts");
            contentvalues.put("account_type", "com.sonyericsson.localcontacts");
            contentvalues.put("group_visible", Integer.valueOf(1));
        } else
        {
            // The key becomes the account name and the value becomes the account type. If either
            // one is null or empty, the first branch is taken instead.
            contentvalues.put("account_name", accountInfo.key);
            contentvalues.put("account_type", accountInfo.value);
            contentvalues.put("group_visible", Integer.valueOf(1));
        }
    }
}
