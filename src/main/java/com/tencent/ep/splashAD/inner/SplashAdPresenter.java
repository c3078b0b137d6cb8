/*
 * Chooses and shows a splash ad from the discovery ad SDK's results. init stores the views and
 * listener and starts a load. fetchListener then walks the models for the SplashAdProxy ad id: it
 * skips those shown too recently or meant for another view id, and shows the first image or video
 * whose content is on disk. When no list comes back or no model can be shown, the CacheFallback is
 * asked to load from cache, and onNoAD goes out only if it returns false. Showing inflates an
 * image or video splash view on the UI thread; destroy, pauseVideo and resumeVideo act on those
 * views.
 */
package com.tencent.ep.splashAD.inner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.tencent.ep.splashAD.adpublic.ADSplashView;
import com.tencent.ep.splashAD.adpublic.ADVideoSplashView;
import com.tencent.ep.splashAD.adpublic.SplashAdActionListener;
import com.tencent.ep.splashAD.adpublic.SplashAdProxy;
import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdRequestBuilder;
import com.tencent.qqpim.discovery.AdRequestListener;
import com.tencent.belnonor.R;

import java.io.File;
import java.util.List;

public class SplashAdPresenter {

    /**
     * Set by init and handed on to whichever splash view ends up shown.
     */
    private ViewGroup container;
    private View bottomView;
    private View placeholderView;
    private Activity activity;

    /**
     * Each is created only when its kind of ad is shown and is null until then, which destroy and
     * the video controls check for.
     */
    private ADSplashView adSplashView;
    private ADVideoSplashView videoSplashView;

    private AdActionHandler adLoader;
    private SplashAdActionListener adListener;

    private CacheFallback cacheFallback;

    /**
     * Supplied by the caller; returning true means the cache supplied an ad, so no onNoAD is sent.
     * The argument is true for an empty result, otherwise the first model's useNoEffectiveItem.
     */
    public interface CacheFallback{
        boolean loadFromCache(boolean isUseNoEffectiveItem);
    }

    public SplashAdPresenter() {
    }

    public void destroy() {
        if (adSplashView != null) {
            adSplashView.stopTimer();
        }
        if (videoSplashView != null) {
            videoSplashView.stopTimer();
        }
    }

    public void init(Activity activity, ViewGroup container, View placeholderView, SplashAdActionListener adListener, View bottomView,CacheFallback cacheFallback) {
        this.cacheFallback = cacheFallback;
        this.activity = activity;
        this.container = container;
        this.placeholderView = placeholderView;
        this.bottomView = bottomView;
        this.adListener = adListener;

        // Builds the preload request and starts it; results arrive in fetchListener.
        adLoader = new ADRequestBuilder().buildPreloadRequest();
        adLoader.setRequestListener(fetchListener);
        adLoader.loadAds();
    }

    private AdRequestListener fetchListener = new AdRequestListener() {

        @Override
        public void onRequestFinished(AdRequestBuilder response) {
            AdActionHandler adLoader = (AdActionHandler) response;
            // Results are keyed by ad id, and only the list for SplashAdProxy's id is looked at.
            List<AdDisplayModel> displayModelList = (List) adLoader.getAdMap().get(SplashAdProxy.getAdId());
            if (displayModelList == null || displayModelList.size() == 0) {
                // An empty result asks the cache with true, and error 1000 is sent only if the
                // cache shows nothing.
                if(!cacheFallback.loadFromCache(true)){
                    adListener.onNoAD(new AdError(1000, "no ads in cache"));
                }
                return;
            }
            // Sent before any model is checked, so it fires even when no model is shown in the
            // end.
            adListener.onADFetch();
            for (AdDisplayModel displayModel : displayModelList) {
                // skip ads still inside their minimum interval
                int expired = displayModel.showIntervalSec * 1000;
                // For example, showIntervalSec 3600 gives 3600000 ms: a model last shown 1000000
                // ms ago is skipped, and one shown 4000000 ms ago passes.
                if (System.currentTimeMillis() - displayModel.lastShowTime < expired) {
                    continue;
                }
                // view ids 2 and 999 fit any view
                if (displayModel.viewId != 2 && displayModel.viewId != 999 &&adListener.getViewId() != displayModel.viewId) {
                    continue;
                }
                // Image ads need a bitmap that ADFileManager can load now; a null bitmap moves on
                // to the next model.
                if (AdTypeChecker.isImageType(displayModel.templateType)) {
                    Bitmap bitmap = ADFileManager.getInstance().loadImage(displayModel);
                    if (bitmap != null) {
                        showSplashImage(bitmap, displayModel);
                        return;
                    }
                    continue;
                }
                // Video ads are shown only when the ad file exists; the file itself is not passed
                // on, since the video view gets only the model.
                if (AdTypeChecker.isVideoType(displayModel.templateType)) {
                    File f = ADFileManager.getInstance().getAdFile(displayModel);
                    if (f != null && f.exists()) {
                        ADLog.debug("ADFileManager", "file.length : " + f.length());
                        ADLog.debug("ADFileManager", "f.path : " + f.getAbsolutePath());
                        showSplashVideo(displayModel);
                        return;
                    }
                    ADLog.debug("ADFileManager", "file not exist:");
                    continue;
                }
                // Special types choose by which URL is set, video first; with neither URL, or with
                // an image that will not load, the loop carries on.
                if (AdTypeChecker.isSpecialType(displayModel.templateType)) {
                    if (!TextUtils.isEmpty(displayModel.videoUrl)) {
                        File f = ADFileManager.getInstance().getAdFile(displayModel);
                        if (f != null && f.exists()) {
                            showSplashVideo(displayModel);
                            return;
                        }
                        continue;
                    } else if (!TextUtils.isEmpty(displayModel.imageUrl)) {
                        Bitmap bitmap = ADFileManager.getInstance().loadImage(displayModel);
                        if (bitmap != null) {
                            showSplashImage(bitmap, displayModel);
                            return;
                        }
                    }
                }
            }

            // Nothing was shown, so the first model's useNoEffectiveItem flag goes to the cache
            // fallback, and error 1001 is sent only if the cache shows nothing either.
            boolean isUseNoEffectiveItem=displayModelList.get(0).useNoEffectiveItem;
            if(!cacheFallback.loadFromCache(isUseNoEffectiveItem)){
                adListener.onNoAD(new AdError(1001, "no avaliable ad"));
            }
        }

        // Click and show events from the ad SDK become onADClicked and onADExposure on the
        // caller's listener.
        @Override
        public void onAdClicked(AdDisplayModel displayModel) {
            adListener.onADClicked();
        }

        @Override
        public void onAdShown(AdDisplayModel displayModel) {
            adListener.onADExposure();
        }

    };

    public void resumeVideo() {
        if (videoSplashView != null) {
            videoSplashView.resume();
        }
    }

    public void pauseVideo() {
        if (videoSplashView != null) {
            videoSplashView.pause();
        }
    }

    /**
     * Posts to the UI thread and tells the listener the template type as its display view id. It
     * then inflates the image splash view and hands it the model, loader, listener, container,
     * bitmap and bottom view.
     */
    private void showSplashImage(final Bitmap bitmap, final AdDisplayModel adDisplayModel) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adListener.setDisplayViewId(adDisplayModel.templateType);
                SplashAdPresenter.this.adSplashView = (ADSplashView) LayoutInflater.from(SplashAdPresenter.this.activity).inflate(R.layout.layoutSplashImage, null);
                SplashAdPresenter.this.adSplashView.setMetaData(
                        SplashAdPresenter.this.activity, adDisplayModel, adLoader,
                        SplashAdPresenter.this.adListener, SplashAdPresenter.this.container,
                        bitmap, bottomView);
            }
        });
    }

    /**
     * Same steps as showSplashImage, but with the video layout and no bitmap.
     */
    private void showSplashVideo(final AdDisplayModel adDisplayModel) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adListener.setDisplayViewId(adDisplayModel.templateType);
                SplashAdPresenter.this.videoSplashView = (ADVideoSplashView) LayoutInflater.from(SplashAdPresenter.this.activity).inflate(R.layout.layoutSplashVideo, null);
                SplashAdPresenter.this.videoSplashView.setMetaData(SplashAdPresenter.this.activity,
                        adDisplayModel, adLoader, SplashAdPresenter.this.adListener,
                        SplashAdPresenter.this.container, bottomView);
            }
        });

    }

}
