/*
 * Behaves exactly as KUPAI_Base_UtilsDao; the constructor only forwards its context.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

public class KUPAI_9120_UtilsDao extends KUPAI_Base_UtilsDao {
    public KUPAI_9120_UtilsDao(Context context) {
        super(context);
    }
    
}
