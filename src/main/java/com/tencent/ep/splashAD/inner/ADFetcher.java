/*
 * Fetches splash ad metadata for the configured ad id and routes the result. Ads marked isGdtAd
 * configure and may preload GDTSplashManager; other ads go to ADFileManager for download.
 * preloadAd loads at once and retries on an empty result. refreshAd waits five seconds before
 * loading and uses an eight-hour window against the stored preload time to decide whether GDT is
 * preloaded again. Both read the ad list keyed by SplashAdProxy.getAdId(), so the id must already
 * be set.
 */
package com.tencent.ep.splashAD.inner;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ep.splashAD.adpublic.SplashAdProxy;
import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdRequestBuilder;
import com.tencent.qqpim.discovery.AdRequestListener;

import java.util.List;

public class ADFetcher {
    public void preloadAd() {
        final AdActionHandler handler = new ADRequestBuilder().buildPreloadRequest();
        handler.setRequestListener(new AdRequestListener() {
            @Override
            public void onAdClicked(AdDisplayModel model) {

            }

            @Override
            public void onAdShown(AdDisplayModel model) {

            }

            @Override
            public void onRequestFinished(AdRequestBuilder builder) {
                AdActionHandler adActionHandler = (AdActionHandler) builder;
                List<AdDisplayModel> adModels = adActionHandler.getAdMap()
                        .get(SplashAdProxy.getAdId());
                // An empty result retries through loadAds 1.5 s later on the main thread. With the
                // counter starting at 2, at most two retries happen per fetcher, counted across
                // all preloadAd calls.
                if (adModels == null || adModels.size() == 0) {
                    ADLog.info("ADFetcher", "preload no ad");
                    if (remainingRetries > 0) {
                        remainingRetries--;
                        final Handler handle = new Handler(Looper.getMainLooper());
                        handle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.loadAds();
                            }
                        }, 1500);
                    }
                } else {
                    ADLog.info("ADFetcher", "preload get ad");
                    handleAds(adModels, false);
                }
            }
        });
        handler.preloadAds();
    }

    /**
     * Shared by every preloadAd call on this instance and never reset here, so once both retries
     * are spent, later empty results are not retried.
     */
    private int remainingRetries = 2;


    public void refreshAd(final boolean needjudgeGDTTime) {
        ADLog.info("ADFetcher", "[refreshAD] needjudgeGDTTime : " + needjudgeGDTTime);
        final AdActionHandler handler = new ADRequestBuilder().buildPreloadRequest();
        handler.setRequestListener(new AdRequestListener() {
            @Override
            public void onAdClicked(AdDisplayModel model) {

            }

            @Override
            public void onAdShown(AdDisplayModel model) {

            }

            @Override
            public void onRequestFinished(AdRequestBuilder builder) {
                AdActionHandler adActionHandler = (AdActionHandler) builder;
                List<AdDisplayModel> adModels = adActionHandler.getAdMap()
                        .get(SplashAdProxy.getAdId());
                if (adModels != null && adModels.size() > 0) {
                    if (needjudgeGDTTime) {
                        // 8 h = 28,800,000 ms. If the stored preload time is 3 h old, the ads are
                        // handled without a GDT preload; if it is 9 h old, the GDT preload runs.
                        long limit = 1000 * 60 * 60 * 8;
                        if (System.currentTimeMillis() - SplashPreferences.getInstance().getPreloadTime() < limit) {
                            handleAds(adModels, false);
                        } else {
                            handleAds(adModels, true);
                        }
                    } else {
                        handleAds(adModels, true);
                    }
                } else {
                    // With no ads the GDT preload still runs, but under the time check it runs
                    // only once the stored preload time is more than 8 h old.
                    if (needjudgeGDTTime) {
                        long limit = 1000 * 60 * 60 * 8;
                        if (System.currentTimeMillis() - SplashPreferences.getInstance().getPreloadTime() > limit) {
                            GDTSplashManager.getInstance().preload(true);
                        }
                    } else {
                        GDTSplashManager.getInstance().preload(true);
                    }
                }
            }
        });

        // loadAds is deferred 5 seconds on the main looper; the listener above handles the result
        // whenever it arrives.
        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.loadAds();
            }
        }, 5000);
    }

    /**
     * Only the first model decides the route. A GDT model with sdkType 3 re-initialises
     * GDTSplashManager with its ids and preloads when asked, and a GDT model of any other sdkType
     * does nothing. Anything else downloads the whole list, where downloadAds skips GDT entries
     * itself. Callers pass a non-empty list.
     */
    private void handleAds(List<AdDisplayModel> models, boolean preloadGDT) {
        AdDisplayModel model = models.get(0);
        if (model != null && model.isGdtAd) {
            ADLog.info("ADFetcher", "preload gdt ad : " + model.getSummary());
            if (model.sdkType == 3) {
                GDTSplashManager.init(model.sdkAppId, model.sdkPositionId, model.sdkExtra);
                if (preloadGDT) {
                    GDTSplashManager.getInstance().preload(false);
                }
            }
        } else {
            ADFileManager.getInstance().downloadAds(models);
        }
    }
}
