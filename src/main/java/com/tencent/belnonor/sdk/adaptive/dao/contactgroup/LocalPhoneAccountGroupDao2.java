/*
 * Writes every group row under the fixed account name Phone and type Local Phone Account, ignoring
 * any supplied account info.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class LocalPhoneAccountGroupDao2 extends SYSContactGroupDaoV2 {

    public LocalPhoneAccountGroupDao2(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        cv.put("account_name", "Phone");
        cv.put("account_type", "Local Phone Account");
        // Integer 0, so these groups are written as not visible.
        cv.put("group_visible", Integer.valueOf(0));
    }
}
