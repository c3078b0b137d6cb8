// Stand-in for com.qq.e.tg.splash.SplashADPreloadListener of the GDT ads SDK (not served by any
// registry).
package com.qq.e.tg.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADPreloadListener {

    void onError(AdError error);

    void onLoadSuccess();
}
