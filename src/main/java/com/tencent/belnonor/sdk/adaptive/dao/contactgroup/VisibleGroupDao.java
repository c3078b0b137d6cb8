/*
 * Sets only group_visible on each written group row and leaves the account columns unset.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class VisibleGroupDao extends SYSContactGroupDaoV2 {

    public VisibleGroupDao(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        // Stored as the string "1", not an integer.
        cv.put("group_visible", "1");
    }
}
