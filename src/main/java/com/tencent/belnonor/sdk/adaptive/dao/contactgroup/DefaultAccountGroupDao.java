/*
 * Writes every group row under the fixed account name default and type
 * com.android.contacts.default, ignoring any supplied account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class DefaultAccountGroupDao extends SYSContactGroupDaoV2 {

    public DefaultAccountGroupDao(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        cv.put("account_name", "default");
        cv.put("account_type", "com.android.contacts.default");
        // Stored as integer 0, so groups written here carry a hidden visibility flag.
        cv.put("group_visible", Integer.valueOf(0));
    }
}
