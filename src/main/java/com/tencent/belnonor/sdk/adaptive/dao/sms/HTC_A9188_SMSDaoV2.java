/*
 * Narrows the SMS rows that SYSSmsDaoV2 handles by overriding getSmsFilter and inherits everything
 * else.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * HTC A9188机型短信处理类
 *
 */

public class HTC_A9188_SMSDaoV2 extends SYSSmsDaoV2 {

    public HTC_A9188_SMSDaoV2(Context context) {
        super(context);
    }

    @Override
    protected String getSmsFilter() {
        // Excludes rows whose type is 3, 4, 5 or 6, or -2 or -1; no address is filtered here.
        return "type not in (6,5,4,3) AND type<>'-2' AND type<>'-1'";
    }

}
