/*
 * Inherits every operation unchanged from HW_Base_SMSDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

/**
 * 华为U8860处理类
 *
 */

public class HW_U8860_SMSDaoV2 extends HW_Base_SMSDaoV2 {

    public HW_U8860_SMSDaoV2(Context mContext) {
        super(mContext);
    }

}
