/*
 * Defines no overrides, so this model's call-log access is exactly that of HTC_Base_CallLogDaoV2.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.dao.calllog.HTC_Base_CallLogDaoV2;

/**
 * HTC 801E 通话记录 
 */

public class HTC_801E_CallLogDaoV2 extends HTC_Base_CallLogDaoV2{

    public HTC_801E_CallLogDaoV2(Context context) {
        super(context);
    }
}
