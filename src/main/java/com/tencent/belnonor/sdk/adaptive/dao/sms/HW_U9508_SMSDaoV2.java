/*
 * Adds no behaviour; everything is inherited from HW_Base_SMSDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

/**
 * 华为U9508短信处理类
 *
 */
public class HW_U9508_SMSDaoV2 extends HW_Base_SMSDaoV2 {

    public HW_U9508_SMSDaoV2(Context mContext) {
        super(mContext);
    }

}
