// Stand-in for com.qq.e.tg.splash.TGSplashPreloader of the GDT ads SDK (not served by any
// registry): no ad is ever loaded, so every preload reports an error.
package com.qq.e.tg.splash;

import android.content.Context;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

public class TGSplashPreloader {

    public TGSplashPreloader(Context context, String appId, String positionId, LoadAdParams params) {
    }

    public void execute(SplashADPreloadListener listener) {
        if (listener != null) {
            listener.onError(new AdError(TGSplashAD.ERROR_NO_AD, "no ad"));
        }
    }
}
