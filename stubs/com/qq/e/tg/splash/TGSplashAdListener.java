// Stand-in for com.qq.e.tg.splash.TGSplashAdListener of the GDT ads SDK (not served by any
// registry).
package com.qq.e.tg.splash;

import com.qq.e.comm.util.AdError;

public interface TGSplashAdListener {

    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADFetch();

    void onADSkip();
}
