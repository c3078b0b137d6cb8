/*
 * Rewrites the three titles with the "System Group:" prefix to Chinese labels for Friends, Family
 * and Coworkers, whatever the locale. Other titles, null included, are returned unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class SystemGroupLocalizedDao extends SYSContactGroupDaoV2 {
    public SystemGroupLocalizedDao(Context context) {
        super(context);
    }

    @Override
    protected String normalizeTitle(String title) {
        String result = title;
        if ("System Group: Friends".equals(result)) {
            result = "好友";
        } else if ("System Group: Family".equals(result)) {
            result = "家人";
        } else if ("System Group: Coworkers".equals(result)) {
            result = "同事";
        }
        return result;
    }
}
