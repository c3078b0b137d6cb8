/*
 * Overrides only title normalization. The three titles with a System Group: prefix become fixed
 * escaped titles regardless of locale, and every other title, null included, is returned
 * unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class SysGroupLocalizedDao extends SYSContactGroupDaoV2 {
    public SysGroupLocalizedDao(Context context) {
        super(context);
    }

    @Override
    protected String normalizeTitle(String originalTitle) {
        String title;
        if ("System Group: Friends".equals(originalTitle)) {
            title = "\u597d\u53cb";
        } else if ("System Group: Family".equals(originalTitle)) {
            title = "\u5bb6\u4eba";
        } else if ("System Group: Coworkers".equals(originalTitle)) {
            title = "\u540c\u4e8b";
        } else {
            title = originalTitle;
        }
        return title;
    }
}
