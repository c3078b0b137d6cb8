/*
 * Behaves exactly like KUPAI_Base_SMSDaoV2, only passing the context through its constructor.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

/**
 * 酷派8297短信备份类
 *
 */
public class Coolpad_8297_SMSDaoV2 extends KUPAI_Base_SMSDaoV2 {

    public Coolpad_8297_SMSDaoV2(Context ctx) {
        super(ctx);
    }

}
