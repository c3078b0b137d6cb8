/*
 * Adds nothing beyond a constructor; MIUI_Base_CallLogDaoV2 supplies all call-log queries for this
 * model unchanged.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import com.tencent.belnonor.sdk.adaptive.dao.calllog.MIUI_Base_CallLogDaoV2;
import android.content.Context;

/**
 * OPPO_X909T 通话记录
 */

public class OPPO_X909T_MIUI_CallLogDaoV2 extends MIUI_Base_CallLogDaoV2 {

    public OPPO_X909T_MIUI_CallLogDaoV2(Context context) {
        super(context);
    }

}
