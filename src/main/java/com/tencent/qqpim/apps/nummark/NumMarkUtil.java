// Stands in for com.tencent.qqpim.apps.nummark.NumMarkUtil of the number-marking engine (a
// phone-number marking database with a cloud lookup, which no registry serves). The stand-in engine
// marks no number, so every call gets the default portrait and every mark the colour of an
// unmarked number (neither the red nor the orange of a warning).
package com.tencent.qqpim.apps.nummark;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.nummark.ui.CallIdentInfo;

public class NumMarkUtil {
    /**
     * Portrait drawable for a call that has no portrait address.
     */
    public static int getPortraitResId(CallIdentInfo info) {
        return R.drawable.default_avatar;
    }

    /**
     * Colour resource of a mark; markInfo may be null when the number has no mark.
     */
    public static int getMarkColorRes(MarkInfo markInfo) {
        return R.color.black;
    }
}
