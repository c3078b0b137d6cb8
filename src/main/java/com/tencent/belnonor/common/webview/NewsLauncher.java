/*
 * Chooses which news web view screen opens for a bundle: the transition-animation screen or the
 * plain one.
 */
package com.tencent.belnonor.common.webview;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

public class NewsLauncher {

    public static void launch(Context context, Bundle bundle) {
        // The animated screen opens when the animation flag is set on API 21 or newer, or whenever
        // a vote item is present, whatever the API level.
        if ((bundle.getBoolean("KEY_TRASINTION_ANIM", false) && Build.VERSION.SDK_INT >= 21) || (bundle.getParcelable("KEY_VOTE_ITEM") != null)) {
            NewsWebViewActivity.jumpToMe(context, bundle);
        } else {
            NewsNormalWebViewActivity.jumpToMe(context, bundle);
        }
    }
}
