/*
 * Adds nothing of its own: call-log access for this model comes entirely from
 * MIUI_Base_CallLogDaoV2.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import com.tencent.belnonor.sdk.adaptive.dao.calllog.MIUI_Base_CallLogDaoV2;
import android.content.Context;

/**
 * 红米 通话记录
 */

public class HONGMI_1SC_CallLogDaoV2 extends MIUI_Base_CallLogDaoV2 {

    public HONGMI_1SC_CallLogDaoV2(Context context) {
        super(context);
    }

}
