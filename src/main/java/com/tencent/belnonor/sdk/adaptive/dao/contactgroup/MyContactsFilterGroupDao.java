/*
 * Returns null for exactly "My Contacts" and passes every other title, including null, through
 * unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class MyContactsFilterGroupDao extends SYSContactGroupDaoV2 {
    public MyContactsFilterGroupDao(Context context) {
        super(context);
    }

    @Override
    protected String normalizeTitle(String title) {
        return "My Contacts".equals(title) ? null : title;
    }
}
