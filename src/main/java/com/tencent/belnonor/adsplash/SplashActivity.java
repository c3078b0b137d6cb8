/*
 * Shows a full-screen splash ad and closes itself when the ad ends or when none can be shown.
 * onCreate makes the status bar transparent, inflates the splash layout and a separate ad view,
 * and hands the container, the skip label and the ad view to the shared SplashAdProxy singleton.
 * The proxy reports progress through the listener. The skip label stays invisible until the ad is
 * presented, and both dismissal and a load error finish the activity. The activity's pause, resume
 * and destroy callbacks are forwarded to the same proxy, so the ad follows the screen's lifecycle.
 */
package com.tencent.belnonor.adsplash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import com.tencent.ep.splashAD.adpublic.AdViewConfig;
import com.tencent.ep.splashAD.adpublic.SplashAdActionListener;
import com.tencent.ep.splashAD.adpublic.SplashAdProxy;
import com.tencent.ep.splashAD.inner.ADLog;

public class SplashActivity extends Activity {
    private FrameLayout adContainer;
    private TextView skipText;

    // 透明状态栏
    public static void makeStatusBarTransparent(Activity activity) {
        ADLog.debug = true;
        // The branch is chosen by API level: below 19 the window is left alone, 19 and 20 only get
        // the translucent-status flag, and 21 or later get a fully transparent status bar color.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        Window window = activity.getWindow();
        // On 21 and later the translucent flag has to be cleared and the window must draw the
        // system bar backgrounds itself, otherwise setStatusBarColor has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // The layout flags are OR-ed into the current visibility so that flags set elsewhere
            // are kept. LAYOUT_FULLSCREEN lets the content extend under the status bar, and
            // LAYOUT_STABLE keeps the insets steady as the bars show and hide.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | flag);
            // 设置透明
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because requesting a window feature after content
        // has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SplashResources.LayoutRes.splashLayout);
        makeStatusBarTransparent(this);
        adContainer = findViewById(SplashResources.IdRes.adContainerId);
        skipText = findViewById(SplashResources.IdRes.skipTextId);
        // The label is hidden until onADPresent, so no skip control appears before there is an ad
        // to skip.
        skipText.setVisibility(View.INVISIBLE);
        // The view is inflated with no parent, so its root layout attributes are not applied here
        // and it reaches the proxy detached.
        View adView = LayoutInflater.from(this).inflate(SplashResources.LayoutRes.adViewLayout, null);

        // Most of the listener's callbacks only log. onADDismissed and onNoAD finish the activity,
        // and onADPresent reveals the skip label.
        SplashAdProxy.getInstance().fetchAndShow(this, adContainer, skipText, adView, null, new SplashAdActionListener() {
            @Override
            public void setViewId(int viewid) {
                Log.d("TAG_SplashActivity", "onInnerADJump  viewID : " + viewid);
            }

            @Override
            public void setDisplayViewId(int i) {
                Log.d("TAG_SplashActivity", "onADPrepare adstyleID : " + i);
            }

            @Override
            public void setJumpUrl(String url) {
                Log.d("TAG_SplashActivity", "onFestvalADJump  url : " + url);

            }

            @Override
            public void setClickUrl(String url) {
                Log.d("TAG_SplashActivity", "onMinprogramADJump  path : " + url);
            }

            @Override
            public void setViewConfig(AdViewConfig config) {
                Log.d("TAG_SplashActivity", "onFestvalADLoaded  " + config.toString());
            }

            @Override
            public int getViewId() {
                return 0;
            }

            @Override
            public void onADDismissed() {
                Log.d("TAG_SplashActivity", "onADDismissed");
                // Finishing here is what moves the user off the splash screen once the ad is done.
                finish();
            }

            @Override
            public void onNoAD(AdError error) {
                Log.d("TAG_SplashActivity", "adError : " + error.getErrorMsg());
                // A failed or empty fetch also finishes the activity, so the user is not left on a
                // blank splash.
                finish();
            }

            @Override
            public void onADPresent() {
                skipText.setVisibility(View.VISIBLE);
                Log.d("TAG_SplashActivity", "onADPresent");
            }

            @Override
            public void onADClicked() {
                Log.d("TAG_SplashActivity", "onADClicked");
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.d("TAG_SplashActivity", "onADTick : " + millisUntilFinished);
            }

            @Override
            public void onADExposure() {
                Log.d("TAG_SplashActivity", "onADExposure");
            }

            @Override
            public void onADFetch() {
                Log.d("TAG_SplashActivity", "onADFetch");
            }

            @Override
            public void onADSkip() {
                Log.d("TAG_SplashActivity", "onADSkip");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared proxy is told when the screen goes away, just as resume and pause below keep
        // it in step with the visible screen.
        SplashAdProxy.getInstance().destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SplashAdProxy.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SplashAdProxy.getInstance().pause();
    }
}
