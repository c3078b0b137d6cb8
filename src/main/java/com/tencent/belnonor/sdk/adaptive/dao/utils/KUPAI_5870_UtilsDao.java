package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

/**
 * Inherits isFilterEnabled() returning true; the constructor only hands the context on.
 */
public class KUPAI_5870_UtilsDao extends KUPAI_Base_UtilsDao {
    public KUPAI_5870_UtilsDao(Context context) {
        super(context);
    }
    
}
