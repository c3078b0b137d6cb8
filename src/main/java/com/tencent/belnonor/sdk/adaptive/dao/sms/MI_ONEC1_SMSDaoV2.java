/*
 * Overrides only the SMS selection filter of SYSSmsDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * 小米C1定制手机短信业务类
 *
 */
public class MI_ONEC1_SMSDaoV2 extends SYSSmsDaoV2 {

    public MI_ONEC1_SMSDaoV2(Context mContext) {
        super(mContext);
    }

    @Override
    protected String getSmsFilter() {
        // Excludes types 3 to 6 and rows addressed 'krobot_001'; null addresses also drop out
        // under <>.
        return "type not in (6,5,4,3) AND address<>'krobot_001'";
    }

}
