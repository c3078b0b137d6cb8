/*
 * Adds nothing to KUPAI_Base_UtilsDao; the constructor only forwards the context.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

public class Coolpad_5890_UtilsDao extends KUPAI_Base_UtilsDao {
    public Coolpad_5890_UtilsDao(Context context) {
        super(context);
    }

}
