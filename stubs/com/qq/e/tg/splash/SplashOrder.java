// Stand-in for com.qq.e.tg.splash.SplashOrder of the GDT ads SDK (not served by any registry): the
// fetched splash ad; the stand-in fetches none.
package com.qq.e.tg.splash;

import android.content.Context;

public class SplashOrder {

    public SplashOrder(Context context, String appId) {
    }

    /** No ad is fetched, so none is a video. */
    public boolean isVideoAd() {
        return false;
    }
}
