/*
 * Returns null for "Starred in Android" and "My Contacts" and passes any other title, null
 * included, through unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class StarredFilterGroupDao extends SYSContactGroupDaoV2 {
    public StarredFilterGroupDao(Context context) {
        super(context);
    }
    
    @Override
    protected String normalizeTitle(String title) {
        if ("Starred in Android".equals(title)) {
            return null;
        } else if ("My Contacts".equals(title)) {
            return null;
        }
        return title;
    }
}
