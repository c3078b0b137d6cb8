/*
 * Writes every group row under the fixed LocalGroups account name and type, ignoring any supplied
 * account info.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class LocalGroupsMotorolaDao extends SYSContactGroupDaoV2 {

    public LocalGroupsMotorolaDao(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        cv.put("account_name", "LocalGroups");
        cv.put("account_type", "com.motorola.contacts.LocalGroups");
        // Integer 1 marks each such group as visible.
        cv.put("group_visible", Integer.valueOf(1));
    }
}
