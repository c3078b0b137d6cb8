/*
 * Adds no behaviour of its own and inherits everything from KUPAI_Base_SMSDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

/**
 * 酷派5890
 *
 */
public class Coolpad_5890_SMSDaoV2 extends KUPAI_Base_SMSDaoV2 {

    public Coolpad_5890_SMSDaoV2(Context ctx) {
        super(ctx);
    }
    
}
