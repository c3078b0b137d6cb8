/*
 * Only forwards the Context, so all call-log access for this model follows MIUI_Base_CallLogDaoV2
 * unchanged.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import com.tencent.belnonor.sdk.adaptive.dao.calllog.MIUI_Base_CallLogDaoV2;
import android.content.Context;

/**
 * ZTE U819 机型主备
 */

public class ZTE_U819_MIUI_CallLogDaoV2 extends MIUI_Base_CallLogDaoV2 {

    public ZTE_U819_MIUI_CallLogDaoV2(Context context) {
        super(context);
    }

}
