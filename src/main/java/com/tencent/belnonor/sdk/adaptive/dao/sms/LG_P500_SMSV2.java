/*
 * Blanks the address in the values passed through postProcessValues and leaves the rest of
 * SYSSmsDaoV2 intact.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * LG_P500短信备份类
 *
 *
 */
public class LG_P500_SMSV2 extends SYSSmsDaoV2 {

    public LG_P500_SMSV2(Context ctx) {
        super(ctx);
    }

    // 信息整合时存入address(即发件人电话)的为空字段
    @Override
    protected ContentValues postProcessValues(ContentValues fb) {
        // put replaces any existing address; the same instance is changed and then returned.
        fb.put("address", "");
        return fb;
    }
}
