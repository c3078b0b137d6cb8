/*
 * Inherits all SMS handling unchanged from HW_Base_SMSDaoV2; only the constructor is declared.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

/**
 * 华为 8950D 短信处理V2
 *
 */
public class HW_8950D_SMSDaoV2 extends HW_Base_SMSDaoV2 {

    public HW_8950D_SMSDaoV2(Context mContext) {
        super(mContext);
    }

}
