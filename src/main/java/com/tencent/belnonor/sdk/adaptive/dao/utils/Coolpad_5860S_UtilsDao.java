package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

/**
 * Only hands the context to KUPAI_Base_UtilsDao.
 */
public class Coolpad_5860S_UtilsDao extends KUPAI_Base_UtilsDao {
    public Coolpad_5860S_UtilsDao(Context context) {
        super(context);
    }

}
