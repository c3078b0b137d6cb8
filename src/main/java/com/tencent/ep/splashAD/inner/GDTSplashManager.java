/*
 * Shows a splash ad through the TGSplashAD SDK. The ad settings live in static fields: app id,
 * position id, timeout, login data and the hot-start flags. init, showSplash or preload set them,
 * and every fetch reads them. fetchAndShow first makes sure the SDK manager is initialized, on a
 * background InitThread when needed, and then moves to the UI thread for doFetchAndShow, which
 * builds the TGSplashAD with a fresh LogoFloatView and a SplashListenerWrapper. The wrapper posts
 * each SDK callback to the activity's UI thread, forwards it to the caller's listener and reports
 * most of them through reportAd. Only one ad is held at a time, so clearAd must reset it before
 * another fetchAndShow goes ahead.
 */
package com.tencent.ep.splashAD.inner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.constants.LoginType;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.cfg.MultiProcessFlag;
import com.qq.e.tg.splash.SplashADPreloadListener;
import com.qq.e.tg.splash.SplashOrder;
import com.qq.e.tg.splash.TGSplashAD;
import com.qq.e.tg.splash.TGSplashAdListener;
import com.qq.e.tg.splash.TGSplashPreloader;
import com.tencent.ep.splashAD.adpublic.LogoFloatView;
import com.tencent.ep.splashAD.adpublic.SplashAdActionListener;
import com.tencent.ep.splashAD.adpublic.SplashAdProxy;
import com.tencent.qqpim.discovery.AdManager;
import com.tencent.qqpim.discovery.internal.protocol.GDTSDKReportItem;
import com.tencent.belnonor.R;

public class GDTSplashManager {

    /**
     * Copied into every LoadAdParams by buildLoadAdParams; stays false until the first
     * doFetchAndShow finishes, then true for every later fetch in this process.
     */
    private static boolean hotStart = false;

    // set once a preload has run; later preloads are sent as hot starts
    private static boolean preloaded = false;

    /**
     * Login fields copied as they are into every LoadAdParams by buildLoadAdParams.
     */
    private static LoginType loginType;
    private static String loginAppId;
    private static String loginOpenid;

    /**
     * Created lazily by getInstance and then reused.
     */
    private static GDTSplashManager instance;

    /**
     * Shared by all instances and read when a fetch, preload, InitThread or report runs; init,
     * showSplash and preload(true) overwrite it.
     */
    static String appId;
    private static String positionId;
    private static int timeout;
    /**
     * True when the current ids came from setDefaultIds; it makes isAvailable return false and
     * changes the message sent with report state 10.
     */
    private static boolean useDefaultId = false;

    /**
     * Set by setDefaultIds; while these are null, showSplash and preload(true) copy nulls into the
     * static ids, and preload then stops at its appId check.
     */
    private String defaultAppId = null;
    private String defaultPositionId = null;

    /**
     * The ad in flight; while it is non-null, fetchAndShow returns at once until clearAd resets it
     * on the main looper.
     */
    private TGSplashAD splashAD;
    /**
     * Inflated again by each doFetchAndShow and handed to the SDK; onADFetch marks it as video or
     * not.
     */
    private LogoFloatView logoView;

    /**
     * When false, doFetchAndShow does not attach the bottom view to the logo view.
     */
    private boolean bottomViewEnabled=true;

    private GDTSplashManager() {
    }

    public static GDTSplashManager getInstance() {
        if (instance == null) {
            instance = new GDTSplashManager();
        }
        return instance;
    }

    /**
     * Stores the caller's ids and timeout for the next fetch and clears useDefaultId, so
     * isAvailable becomes true once appId is non-null.
     */
    public static synchronized void init(String appId, String positionId, int timeout) {
        GDTSplashManager.appId = appId;
        GDTSplashManager.positionId = positionId;
        GDTSplashManager.timeout = timeout;
        useDefaultId = false;
    }

    /**
     * Builds fresh params from the static hot-start and login fields; preload then replaces the
     * hot-start value with its own preloaded flag.
     */
    private static LoadAdParams buildLoadAdParams() {
        LoadAdParams params = new LoadAdParams();
        params.setHotStart(hotStart);
        params.setLoginType(loginType);
        params.setLoginAppId(loginAppId);
        params.setLoginOpenid(loginOpenid);
        return params;
    }

    /**
     * Replaces the static config with the default ids and a timeout of 1500 before fetching, so
     * ids set by init are lost until init is called again.
     */
    public void showSplash(Activity activity, ViewGroup container, View placeholderView, SplashAdActionListener listener, View bottomView, View adLogoView) {
        GDTSplashManager.appId = this.defaultAppId;
        GDTSplashManager.positionId = this.defaultPositionId;
        GDTSplashManager.timeout = 1500;
        GDTSplashManager.useDefaultId = true;
        fetchAndShow(activity, container, placeholderView, listener, bottomView, adLogoView);
    }

    public void setDefaultIds(String appId, String positionId) {
        defaultAppId = appId;
        defaultPositionId = positionId;
    }

    public void fetchAndShow(final Activity activity, final ViewGroup container, final View placeholderView, final SplashAdActionListener listener, final View bottomView, final View adLogoView) {
        // Blocks a second ad while one is held; clearAd's reset runs later on the main looper, so
        // a call made right after clearAd can still hit this check.
        if (splashAD != null) {
            ADLog.debug("GDTSplashManager", "[GDT] fetchAndShow::duplicate splash, please relese old one");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resets the listener's display view id to 0 on the UI thread before any ad is
                // chosen.
                listener.setDisplayViewId(0);
            }
        });

        // 当前配置为跨进程GDT开屏
        MultiProcessFlag.setMultiProcess(true);

        // Both branches end in doFetchAndShow on the UI thread; only the SDK initialization runs
        // off it.
        if (!GDTADManager.getInstance().isInitialized()) {
            new InitThread(activity, container, placeholderView, listener, bottomView, adLogoView).start();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doFetchAndShow(activity, container, placeholderView, listener, bottomView, adLogoView);
                }
            });
        }

    }

    /**
     * Carries the fetch arguments across the thread change: it initializes the SDK manager with
     * the application context and the static appId, then posts doFetchAndShow to the UI thread.
     */
    private class InitThread extends Thread {

        final Activity activity;
        final ViewGroup container;
        final View placeholderView;
        final SplashAdActionListener listener;
        final View bottomView;
        final View adLogoView;

        InitThread(Activity activity, ViewGroup container, View placeholderView, SplashAdActionListener listener, View bottomView, View adLogoView) {
            this.activity = activity;
            this.container = container;
            this.placeholderView = placeholderView;
            this.listener = listener;
            this.bottomView = bottomView;
            this.adLogoView=adLogoView;
        }

        @Override
        public void run() {
            // Reads appId when the thread runs, not when it was created.
            GDTADManager.getInstance().initWith(SplashAdProxy.getInstance().getAppContext(), GDTSplashManager.appId);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doFetchAndShow(activity, container, placeholderView, listener, bottomView, adLogoView);
                }
            });
        }
    }

    public void setBottomViewEnabled(boolean enabled){
        bottomViewEnabled=enabled;
    }

    /**
     * Runs each SDK callback on the activity's UI thread. It sends reports for present (1),
     * exposure (4), click (6), dismiss (8) and no-ad (9), each with the current static ids. Tick,
     * fetch and skip are forwarded without a report.
     */
    private class SplashListenerWrapper implements TGSplashAdListener {

        private Activity activity;
        private TGSplashAdListener delegate;

        private SplashListenerWrapper(Activity activity, TGSplashAdListener delegate) {
            this.delegate = delegate;
            this.activity = activity;
        }

        @Override
        public void onADPresent() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    delegate.onADPresent();
                    reportAd(1, true, "", positionId, appId, SplashAdProxy.getAdId());
                }
            });
        }

        @Override
        public void onADClicked() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    delegate.onADClicked();
                    reportAd(6, true, "", positionId, appId, SplashAdProxy.getAdId());
                }
            });
        }

        @Override
        public void onADTick(final long millisUntilFinished) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    delegate.onADTick(millisUntilFinished);
                }
            });
        }

        @Override
        public void onADExposure() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    delegate.onADExposure();
                    reportAd(4, true, "", positionId, appId, SplashAdProxy.getAdId());
                }
            });
        }

        @Override
        public void onADDismissed() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    delegate.onADDismissed();
                    reportAd(8, true, "", positionId, appId, SplashAdProxy.getAdId());
                }
            });
        }

        @Override
        public void onNoAD(final AdError e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    delegate.onNoAD(e);
                    // The only report with isSuccess false; it carries the SDK's error message.
                    reportAd(9, false, e.getErrorMsg(), positionId, appId, SplashAdProxy.getAdId());
                }
            });
        }

        @Override
        public void onADFetch() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    delegate.onADFetch();
                    // clearAd may have nulled logoView before this posted task runs, hence the
                    // check.
                    if (GDTSplashManager.this.logoView != null) {
                        // Builds a SplashOrder for the app id to learn whether the fetched ad is a
                        // video, then passes that to the logo view.
                        SplashOrder order = new SplashOrder(activity, appId);
                        boolean isVideo = order.isVideoAd();
                        GDTSplashManager.this.logoView.setVideo(isVideo);
                        ADLog.info("GDTSplashManager","[GDT] onADFetch , isVideo : "+isVideo);
                    }
                }
            });
        }

        @Override
        public void onADSkip() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    delegate.onADSkip();
                }
            });
        }

    }

    /**
     * Updates useDefaultId in every case; with useDefault true it also switches the static config
     * to the default ids and a 1500 timeout. It then starts the SDK preload on a new thread,
     * unless appId is still null.
     */
    public void preload(final boolean useDefault) {
        useDefaultId = useDefault;
        if (useDefault) {
            GDTSplashManager.appId = this.defaultAppId;
            GDTSplashManager.positionId = this.defaultPositionId;
            GDTSplashManager.timeout = 1500;
        }
        if (GDTSplashManager.appId == null) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                // Initializes the SDK manager on this worker thread if no fetch or earlier preload
                // has done it.
                if (!GDTADManager.getInstance().isInitialized()) {
                    GDTADManager.getInstance().initWith(SplashAdProxy.getInstance().getAppContext(), GDTSplashManager.appId);
                }
                LoadAdParams loadAdParams = buildLoadAdParams();
                // The first preload goes out as a cold start and later ones as hot starts,
                // whatever the hotStart field says.
                loadAdParams.setHotStart(preloaded);
                new TGSplashPreloader(SplashAdProxy.getAppContext(), GDTSplashManager.appId, GDTSplashManager.positionId, loadAdParams)
                        .execute(new SplashADPreloadListener() {

                            @Override
                            public void onError(AdError adError) {
                                ADLog.info("GDTSplashManager", "TGSplashPreloader preload error : " + adError.getErrorMsg() + " ,useDefaultID : " + useDefault);
                            }

                            @Override
                            public void onLoadSuccess() {
                                ADLog.info("GDTSplashManager", "TGSplashPreloader preload onLoadSuccess ，useDefaultID ： " + useDefault);
                                // Records when the load succeeded;
                                // SplashPreferences.getPreloadTime returns it.
                                SplashPreferences.getInstance().setPreloadTime((System.currentTimeMillis()));
                            }

                        });

                // Set on this thread once execute has been called, whatever the preload's outcome,
                // so the next preload is sent as a hot start even if this one failed.
                preloaded = true;
            }
        }.start();
    }

    /**
     * True only for ids set through init or preload(false); default ids count as unavailable even
     * when they are set.
     */
    public boolean isAvailable() {
        if(useDefaultId)
            return false;
        else
            return appId != null;
    }

    public boolean hasDefaultIds() {
        return defaultAppId != null && defaultPositionId != null;
    }

    /**
     * Resets through the main looper rather than inline, so the reset runs only after tasks
     * already queued there.
     */
    public void clearAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                splashAD = null;
                logoView=null;
            }
        });
    }

    /**
     * Must run on the UI thread because it inflates views. It builds the logo view and the
     * TGSplashAD from the static config, starts fetchAndShowIn, sends report state 10 and marks
     * later loads as hot starts.
     */
    public void doFetchAndShow(Activity activity, ViewGroup container, View placeholderView, TGSplashAdListener listener, View bottomView, View adLogoView) {
        // When the caller passes no logo view, the SDK gets a blank View instead.
        if (adLogoView == null) {
            adLogoView = new View(activity);
        }

        logoView = (LogoFloatView) LayoutInflater.from(activity).inflate(R.layout.layoutLogoFloat, null);

        if(bottomViewEnabled){
            logoView.setBottomView(bottomView);
        }

        SplashListenerWrapper splashListenerWrapper = new SplashListenerWrapper(activity, listener);
        splashAD = new TGSplashAD(activity, placeholderView, appId, positionId, splashListenerWrapper, timeout, logoView);
        LoadAdParams params = buildLoadAdParams();
        splashAD.setLoadAdParams(params);
        splashAD.setAdLogoView(adLogoView);
        splashAD.fetchAndShowIn(container);
        // The report message separates default ids from ids set by init or preload(false).
        String msg = "";
        if (useDefaultId) {
            msg = "default GDT ID";
        } else {
            msg = "dis GDT ID";
        }
        reportAd(10, true, msg, positionId, appId, SplashAdProxy.getAdId());
        // Set after the first show request, so every later buildLoadAdParams marks its load as a
        // hot start.
        hotStart = true;
    }

    /**
     * Packs one event into a GDTSDKReportItem and hands it to AdManager. It stores the time in
     * whole seconds (12345678 ms becomes 12345), the int positionId as a string (every caller here
     * passes SplashAdProxy.getAdId) and a fixed sdkType of 3.
     */
    protected void reportAd(int reportState, boolean isSuccess, String errMsg, String gdtPositionId, String appId, int positionId) {
        GDTSDKReportItem item = new GDTSDKReportItem();
        item.adPullTimestamp = System.currentTimeMillis() / 1000;
        item.gdtPositionId = gdtPositionId;
        item.positionId = "" + positionId;
        item.appId = appId;
        item.reportState = reportState;
        item.isSuccess = isSuccess;
        item.errMsg = errMsg;
        item.sdkType = 3;
        AdManager.getInstance().report(item);
    }
}
