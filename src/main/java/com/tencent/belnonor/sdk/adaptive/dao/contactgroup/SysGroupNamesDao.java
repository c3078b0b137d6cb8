/*
 * Maps group titles to display names without filtering or locale checks. Three titles with a
 * System Group: prefix, plus Frequent Contacts and the Favorite_ marker, each get a fixed escaped
 * title.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class SysGroupNamesDao extends SYSContactGroupDaoV2 {
    public SysGroupNamesDao(Context context) {
        super(context);
    }

    @Override
    protected String normalizeTitle(String title) {
        if ("System Group: Friends".equals(title)) {
            return "\u597d\u53cb";
        } else if ("System Group: Family".equals(title)) {
            return "\u5bb6\u4eba";
        } else if ("System Group: Coworkers".equals(title)) {
            return "\u540c\u4e8b";
        } else if ("Frequent Contacts".equals(title)) {
            return "\u7ecf\u5e38\u8054\u7cfb";
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(title)) {
            return "\u6536\u85cf\u5939";
        }

        return title;
    }
}
