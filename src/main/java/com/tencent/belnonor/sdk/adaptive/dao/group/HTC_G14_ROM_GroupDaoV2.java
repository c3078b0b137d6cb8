/*
 * Adapts the shared contact-group DAO so that normalizeTitle maps the exact title My Contacts to
 * null and returns every other title, including null, unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * HTC G14 群组适配：读取时丢弃 "My Contacts" 系统组
 */
public class HTC_G14_ROM_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HTC_G14_ROM_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String name) {
        if ("My Contacts".equals(name)) {
            name = null;
        }
        return name;
    }

}
