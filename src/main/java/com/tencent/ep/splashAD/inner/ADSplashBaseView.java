/*
 * Base view for a splash ad that counts down its display time. setMetaData stores the model and
 * listener, reports onADPresent and starts a self-rescheduling handler message. The message
 * reports the remaining time every 300 ms until the ad's duration has passed, then reports
 * onADDismissed. Subclasses can end early with stopTimer or dismissAd.
 */
package com.tencent.ep.splashAD.inner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.ep.splashAD.adpublic.LogoFloatView;
import com.tencent.ep.splashAD.adpublic.SplashAdActionListener;
import com.tencent.qqpim.discovery.AdDisplayModel;

import com.tencent.belnonor.R;

public abstract class ADSplashBaseView extends RelativeLayout {

    /**
     * Replaced by the model's displaySeconds in setMetaData.
     */
    private long durationMs = 5000;

    private long startTimeMs = 0;

    /**
     * Created without a Looper, so it runs on the looper of the thread that constructs the view.
     * Example: displaySeconds 3 gives ticks at about 3000, 2700 and 2400 ms left, and so on, then
     * dismissal once 3000 ms have passed.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                long cur = System.currentTimeMillis() - startTimeMs;
                if (cur >= durationMs) {
                    listener.onADDismissed();
                } else {
                    listener.onADTick(durationMs - cur);
                    tickHandler.sendMessageDelayed(tickHandler.obtainMessage(1), 300);
                }
            }
        }
    };

    public ADSplashBaseView(Context context) {
        super(context, null);
    }

    public ADSplashBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADSplashBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected SplashAdActionListener listener;
    protected AdDisplayModel model;

    public void setMetaData(AdDisplayModel ADData, SplashAdActionListener listener) {
        this.listener = listener;
        this.model = ADData;

        // A displaySeconds of 0 makes the first tick dismiss at once. Both the model and the
        // listener must be non-null.
        this.durationMs = ADData.displaySeconds * 1000L;
        listener.onADPresent();
        startTimeMs = System.currentTimeMillis();
        tickHandler.obtainMessage(1).sendToTarget();
    }

    protected LogoFloatView createLogoView(Activity ctx, View extra) {
        LogoFloatView logoView = (LogoFloatView) LayoutInflater.from(ctx).inflate(R.layout.layoutLogoFloat, null);
        logoView.setBottomView(extra);
        return logoView;
    }

    /**
     * Stops ticking without notifying the listener, unlike dismissAd.
     */
    protected void stopTimer() {
        tickHandler.removeCallbacksAndMessages(null);
    }

    protected void dismissAd() {
        tickHandler.removeCallbacksAndMessages(null);
        listener.onADDismissed();
    }

}
