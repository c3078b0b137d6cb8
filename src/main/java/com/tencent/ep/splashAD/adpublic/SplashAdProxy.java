/*
 * Public entry point for splash ads: init sets up the app context, the file cache and the ad id
 * once, and creates the singleton whose fetchAndShow picks one of two display paths. When
 * GDTSplashManager is available and ads are enabled, it shows the ad directly; otherwise it builds
 * a SplashAdPresenter whose cache fallback can hand display over to GDTSplashManager's default
 * ids. Static state (instance, ad id, context, fetcher and last preload time) is shared by all
 * callers, so init must run before getInstance, preLoadAd or any ADFileManager use. Every
 * fetchAndShow also starts a delayed refresh through the shared ADFetcher.
 */
package com.tencent.ep.splashAD.adpublic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.TGDeviceInfo;
import com.tencent.ep.splashAD.inner.ADFetcher;
import com.tencent.ep.splashAD.inner.ADLog;
import com.tencent.ep.splashAD.inner.ADFileManager;
import com.tencent.ep.splashAD.inner.GDTSplashManager;
import com.tencent.ep.splashAD.inner.SplashAdPresenter;
import com.tencent.ep.splashAD.inner.SplashPreferences;
import com.tencent.qqpim.discovery.AdManager;

public class SplashAdProxy {
    private SplashAdPresenter disSplashAd;
    private static SplashAdProxy instance;
    private static int adId;
    /**
     * One fetcher serves init, preLoadAd and fetchAndShow, so its retry counter is shared across
     * all of them.
     */
    private static ADFetcher adFetcher = new ADFetcher();
    private static Context appContext;
    /**
     * Wall-clock millis of the last preLoadAd that got past the one-minute throttle; zero until
     * then.
     */
    private static long lastPreloadTime;

    public static synchronized SplashAdProxy getInstance() {
        if (instance == null) {
            throw new NullPointerException("please call init() firstly!!");
        }
        return instance;
    }

    private static final String TAG = "SplashADProxy";

    /**
     * Only the first call initialises; later calls just refresh the location, and their id and
     * default ids are ignored. appContext must be set before ADFileManager.init, which builds its
     * cache path from it. A non-positive id skips the initial preload.
     */
    public static synchronized void init(Context ctx, int id, String defaultDisID, String defaultDisPositionID) {
        Log.d(TAG, "init , ver : 1.5.1");
        ADLog.info(TAG, "init ADid : " + adId);
        if (instance == null) {
            appContext = ctx.getApplicationContext();
            ADFileManager.init();
            instance = new SplashAdProxy();

            adId = id;
            if (id > 0) {
                adFetcher.preloadAd();
            }

            GDTSplashManager.getInstance().setDefaultIds(defaultDisID, defaultDisPositionID);
        }
        // Runs on every init call; with null lat and lng it republishes the stored coordinates.
        updateLocation(ctx, null, null);
    }

    /**
     * A null lat or lng is read back from SplashPreferences and a non-null one is stored there, so
     * one coordinate can be updated alone. The device info is rebuilt rather than edited, carrying
     * over only the android id and build model from the previous one.
     */
    public static synchronized void updateLocation(Context ctx, String lat, String lng) {
        if (ctx == null) { //防呆
            return;
        }
        if (appContext == null) {
            appContext = ctx.getApplicationContext();
        }

        if (lat == null) {
            lat = SplashPreferences.getInstance().getLatitude();
        } else {
            SplashPreferences.getInstance().setLatitude(lat);
        }

        if (lng == null) {
            lng = SplashPreferences.getInstance().getLongitude();
        } else {
            SplashPreferences.getInstance().setLongitude(lng);
        }

        TGDeviceInfo old = GlobalSetting.getTGDeviceInfo();
        TGDeviceInfo newTGDeviceInfo;
        if (old != null) {
            newTGDeviceInfo = new TGDeviceInfo.DeviceInfoBuilder()
                    .androidId(old.getAndroidId())
                    .buildModel(old.getBuildModel())
                    .lat(lat)
                    .lng(lng)
                    .build();
        } else {
            newTGDeviceInfo = new TGDeviceInfo.DeviceInfoBuilder()
                    .lat(lat)
                    .lng(lng)
                    .build();
        }
        GlobalSetting.setTGDeviceInfo(newTGDeviceInfo);
    }

    public static synchronized void preLoadAd() {
        if (instance == null) {
            ADLog.info(TAG, "SplashADProxy preLoadGDTAD need init");
            return;
        }

        // Throttle of 60,000 ms: a call at t=0 s runs, one at t=30 s returns here, and one at t=60
        // s runs again.
        long limit = 1000 * 60;
        if (System.currentTimeMillis() - lastPreloadTime < limit) {
            return;
        }
        lastPreloadTime = System.currentTimeMillis();

        ADLog.info(TAG, "[preLoadGDTAD] start refreshAD");
        // Passing true makes ADFetcher check the stored preload time before it preloads GDT ads
        // again.
        adFetcher.refreshAd(true);

    }

    public static Context getAppContext() {
        return appContext;
    }

    public static synchronized int getAdId() {
        return adId;
    }

    public void fetchAndShow(final Activity ctx, final ViewGroup adContainer,
            final View skipView, final View logoView, final View extra,
            final SplashAdActionListener adListener) {
        if (GDTSplashManager.getInstance().isAvailable() && AdManager.getInstance().isAdEnabled()) {
            ADLog.info(TAG, "fetchAndShow use discovery TAN AD ");
            GDTSplashManager.getInstance().fetchAndShow(ctx, adContainer, skipView, adListener, logoView, extra);
        } else {
            ADLog.info(TAG, "fetchAndShow try dis AD ");

            disSplashAd = new SplashAdPresenter();
            // Returning true means display was handed to GDTSplashManager. False is returned for
            // VIP users, when ads are disabled, or when no default ids are set.
            disSplashAd.init(ctx, adContainer, skipView, adListener, logoView, new SplashAdPresenter.CacheFallback() {
                @Override
                public boolean loadFromCache(final boolean hasLogo) {
                    if (AdManager.getInstance().isVipUser()) {
                        ADLog.info(TAG, "fetchAndShow vip user  skip default AD");
                        return false;
                    }

                    if (!AdManager.getInstance().isAdEnabled()) {
                        ADLog.info(TAG, "fetchAndShow discovery ad closed  skip default AD");
                        return false;
                    }

                    if (GDTSplashManager.getInstance().hasDefaultIds()) {
                        ADLog.info(TAG, "fetchAndShow dis ad failed use default TAN AD ");
                        // A GDT preload is scheduled 5 seconds later on the main thread,
                        // independent of the fetch started below.
                        final Handler handle = new Handler(Looper.getMainLooper());
                        handle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GDTSplashManager.getInstance().preload(true);
                            }
                        }, 5000);
                        GDTSplashManager.getInstance().setBottomViewEnabled(hasLogo);

                        GDTSplashManager.getInstance()
                                .doFetchAndShow(ctx, adContainer, skipView, adListener, logoView, extra);
                        return true;
                    }
                    return false;
                }
            });
        }

        // Runs on both branches; the actual load happens 5 seconds later inside ADFetcher.
        adFetcher.refreshAd(false);
    }

    /**
     * Nulls the presenter, so pause and resume do nothing afterwards.
     */
    public void destroy() {
        GDTSplashManager.getInstance().clearAd();
        if (disSplashAd != null) {
            disSplashAd.destroy();
            disSplashAd = null;
        }
    }

    public void pause() {
        if (disSplashAd != null) {
            disSplashAd.resumeVideo();
        }
    }

    public void resume() {
        if (disSplashAd != null) {
            disSplashAd.pauseVideo();
        }
    }
}
