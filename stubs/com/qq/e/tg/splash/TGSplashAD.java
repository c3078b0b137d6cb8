// Stand-in for com.qq.e.tg.splash.TGSplashAD of the GDT ads SDK (not served by any registry): no ad
// is ever loaded, so each fetch ends in the listener's onNoAD, posted to the main thread.
package com.qq.e.tg.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

public class TGSplashAD {

    /** The error code of "no ad". */
    static final int ERROR_NO_AD = 5004;

    private final TGSplashAdListener listener;
    private LoadAdParams loadAdParams;
    private View adLogoView;

    public TGSplashAD(Activity activity, View skipContainer, String appId, String positionId,
                      TGSplashAdListener listener, int fetchDelay, View floatView) {
        this.listener = listener;
    }

    public void setLoadAdParams(LoadAdParams params) {
        this.loadAdParams = params;
    }

    public void setAdLogoView(View view) {
        this.adLogoView = view;
    }

    public void fetchAndShowIn(ViewGroup container) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(ERROR_NO_AD, "no ad"));
            }
        });
    }
}
