/*
 * Rewrites the default English group titles Friends, Family, Coworkers and ICE into Chinese
 * display names for the shared contact-group DAO. All other titles, and null, are returned
 * unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Samsung_Base_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_Base_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String extGroupName) {
        // There is no locale check, so the Chinese names are returned even on an English device;
        // for example, 'Family' becomes the Chinese title under every language.
        if ("Friends".equals(extGroupName)) {
            extGroupName = "好友";
        } else if ("Family".equals(extGroupName)) {
            extGroupName = "家人";
        } else if ("Coworkers".equals(extGroupName)) {
            extGroupName = "同事";
        } else if ("ICE".equals(extGroupName)) {
            extGroupName = "ICE-紧急联系人";
        }
        return extGroupName;
    }
}
