// Stand-in for the splash ad SDK (ads are not rebuilt): it preloads and shows no ad.
package app.splash.adapter;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ep.splashAD.adpublic.SplashAdProxy;

import app.AppContext;
import app.view2.BannerView2;
import app.view2.ViewLifecycle;

/**
 * Stand-in for the splash ad SDK behind BannerView2. The ad ids come from the ad platform account,
 * which this build has none of, so init passes none and no ad is preloaded at start; attach shows
 * no ad.
 */
public class SplashAdAdapter implements BannerView2 {
    private Activity activity;
    private FrameLayout rootView;
    private TextView adContainer;
    private ViewLifecycle viewLifecycle;

    @Override
    public void init() {
        SplashAdProxy.init(AppContext.context, 0, "", "");
    }

    @Override
    public void show() {
        SplashAdProxy.preLoadAd();
    }

    @Override
    public void attach(Activity activity, FrameLayout rootView, TextView adContainer, ViewLifecycle viewLifecycle) {
        this.activity = activity;
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.viewLifecycle = viewLifecycle;
    }

    @Override
    public void hide() {
        activity = null;
        rootView = null;
        adContainer = null;
        viewLifecycle = null;
    }
}
