// What the call-identification views show for a call: the portrait for a call without a portrait
// address and the colour of its mark, from the mark category table in NumberUtil.
package com.tencent.qqpim.apps.nummark;

import android.text.TextUtils;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.nummark.ui.CallIdentInfo;

public class NumMarkUtil {
    /**
     * Portrait drawable for a call that has no portrait address: a contact's is the default
     * portrait, a stranger's the icon of its mark.
     */
    public static int getPortraitResId(CallIdentInfo info) {
        if (info != null && TextUtils.isEmpty(info.realName) && info.markInfo instanceof NumberMarkInfo) {
            return NumberUtil.iconFor((NumberMarkInfo) info.markInfo);
        }
        return R.drawable.default_avatar;
    }

    /**
     * Colour resource of a mark; markInfo may be null when the number has no mark.
     */
    public static int getMarkColorRes(MarkInfo markInfo) {
        if (markInfo instanceof NumberMarkInfo) {
            return NumberUtil.markColorFor((NumberMarkInfo) markInfo);
        }
        return R.color.black;
    }
}
