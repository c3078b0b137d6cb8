/*
 * Writes every group row under the fixed account name Phone with a fixed account type, whatever
 * account was supplied.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class PhoneAccountGroupDao2 extends SYSContactGroupDaoV2 {

    public PhoneAccountGroupDao2(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        // Only the two account columns are written; group_visible is not set.
        cv.put("account_name", "Phone");
        cv.put("account_type", "longcheer");
    }
}
