/*
 * Rewrites the three titles that carry the "System Group:" prefix to Chinese labels for Friends,
 * Family and Coworkers, whatever the device language. Any other title, null included, is returned
 * unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.Context;

public class ChineseSystemGroupDao extends SYSContactGroupDaoV2 {
    public ChineseSystemGroupDao(Context context) {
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
