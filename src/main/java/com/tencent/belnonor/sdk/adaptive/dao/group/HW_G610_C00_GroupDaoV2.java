/*
 * Inherits every query from HW_Base_FilterSIMGroup_GroupDaoV2 and overrides only title handling,
 * turning "所有联系人" into null and passing other titles through.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

/**
 * 华为 G610_C00分组备份&amp;恢复
 */
public class HW_G610_C00_GroupDaoV2 extends HW_Base_FilterSIMGroup_GroupDaoV2 {

    public HW_G610_C00_GroupDaoV2(Context context) {
        super(context);
    }

     @Override
    protected final String normalizeTitle(String title) {
        if ("所有联系人".equals(title)) {
            return null;
        }
        return title;
    }
}
