/*
 * Defines no overrides, so all call-log access for this model runs through
 * Samsung_Base_CallLogDaoV2 unchanged; the constructor only passes the Context up.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import com.tencent.belnonor.sdk.adaptive.dao.calllog.Samsung_Base_CallLogDaoV2;
import android.content.Context;

/**
 * Samsung_GT_I8258_CallLogDaoV2.java 三星 GT-I8258 通话记录
 */

public class Samsung_GT_I8258_CallLogDaoV2 extends Samsung_Base_CallLogDaoV2 {

    public Samsung_GT_I8258_CallLogDaoV2(Context context) {
        super(context);
    }
}
