/*
 * Changes only the SMS selection filter inherited from SYSSmsDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * MI2 QDT14短信处理类
 *
 */
public class MI_2_QDT14_SMSDaoV2 extends SYSSmsDaoV2 {

    public MI_2_QDT14_SMSDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSmsFilter() {
        // Drops types 3 to 6 and the 'WAPPush' sender; null addresses fail <> and are dropped too.
        return "type not in (6,5,4,3) AND address<>'WAPPush'";
    }
}
