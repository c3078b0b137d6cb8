package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.bookmark;

import android.content.Context;

/**
 * Sumsung_GT_S5570
 */
public class Sumsung_GT_S5570_BookMarkDaoV2 extends SamSung_Base_BookMarkDaoV2 {

    /**
     * Adds only a constructor, so writes follow SamSung_Base_BookMarkDaoV2, including its
     * same-title delete.
     */
    public Sumsung_GT_S5570_BookMarkDaoV2(Context context) {
        super(context);
    }
}
