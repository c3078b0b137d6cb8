/*
 * Overrides the membership check so that only an empty title counts as having membership.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class EmptyTitleGroupDao extends SYSContactGroupDaoV2 {

    public EmptyTitleGroupDao(Context context)
    {
        super(context);
    }

    @Override
    protected boolean hasMembership(String title)
    {
        // Example: "" yields true and "Friends" yields false.
        return title.equals("");
    }
}
