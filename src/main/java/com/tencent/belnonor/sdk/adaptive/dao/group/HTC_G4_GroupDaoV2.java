/*
 * Adapts the shared contact-group DAO by mapping three titles that carry a System Group: prefix to
 * Chinese names. Every other title, including an unprefixed one such as plain Friends, is returned
 * unchanged, and nothing is nulled.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * HTC G4 群组适配：将带 "System Group: " 前缀的系统组名翻译为中文
 */
public class HTC_G4_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HTC_G4_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String name) {
        if ("System Group: Friends".equals(name)) {
            name = "好友";
        } else if ("System Group: Family".equals(name)) {
            name = "家人";
        } else if ("System Group: Coworkers".equals(name)) {
            name = "同事";
        }
        return name;
    }

}
