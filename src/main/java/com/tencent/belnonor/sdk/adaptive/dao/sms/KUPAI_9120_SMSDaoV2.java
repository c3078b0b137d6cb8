/*
 * Only forwards the context; all SMS handling is inherited from KUPAI_Base_SMSDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

/**
 * 酷派9120的短信
 *
 *
 */
public class KUPAI_9120_SMSDaoV2 extends KUPAI_Base_SMSDaoV2 {

    public KUPAI_9120_SMSDaoV2(Context context) {
        super(context);
    }

}
