/*
 * Adds no behaviour. The single-type import makes the superclass the same-named class from another
 * package, not the one here.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.dao.calllog.HTC_Base_CallLogDaoV2;

public class HTC_T329t_CallLogDaoV2 extends HTC_Base_CallLogDaoV2 {
    public HTC_T329t_CallLogDaoV2(Context context) {
        super(context);
    }
}
