/*
 * Adds nothing to KUPAI_Base_UtilsDao; the constructor simply forwards the context.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

public class KUPAI_9070_UtilsDao extends KUPAI_Base_UtilsDao {
    public KUPAI_9070_UtilsDao(Context context) {
        super(context);
    }
    
}
