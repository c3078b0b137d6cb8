/*
 * Maps the titles Starred in Android and My Contacts to null and returns any other title
 * unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class NullFilterGroupDao extends SYSContactGroupDaoV2 {

    public NullFilterGroupDao(Context context)
    {
        super(context);
    }

    @Override
    protected String normalizeTitle(String title)
    {
        // Example: "Family" passes through, while "My Contacts" becomes null.
        if("Starred in Android".equals(title))
            return null;
        if("My Contacts".equals(title))
            return null;
        else
            return title;
    }
}
