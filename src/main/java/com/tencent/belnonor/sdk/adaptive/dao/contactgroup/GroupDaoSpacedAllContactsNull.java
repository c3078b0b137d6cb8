/*
 * Reuses its superclass's group queries and only changes normalizeTitle, so '所有联系人' becomes null
 * and every other title, null included, passes through unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

/**
 * 分组名称“所有联系人”属于非法分组名称，应设置为null
 */
public class GroupDaoSpacedAllContactsNull extends GroupDaoExcludingHuaweiSimSpaced {
    public GroupDaoSpacedAllContactsNull(Context context) {
        super(context);
    }

    @Override
    protected String normalizeTitle(String title) {
        return ("所有联系人".equals(title)) ? null : title;
    }
}
