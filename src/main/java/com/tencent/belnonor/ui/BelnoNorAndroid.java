/*
 * Acts as the launcher entry activity. A MAIN launch shows a splash, either a fetched splash ad or
 * a static image followed by a timed jump, and then forwards to the first-run guide or the home
 * activity. Any intent whose action is missing or not MAIN is counted as a wake-up, reported and
 * closed at once. onCreate starts three strands: showSplash for the visible path, a handler
 * message that runs doTimeConsumingWork on a background executor, and a decor-view post that runs
 * initAfterLaunch and the config pull. Navigation ends in gotoMainUiAndFinishSelf or
 * gotoFirstGuide, both calling finish, with state kept mostly in SharedPrefsSettings keys and the
 * pendingGotoMain flag.
 */
package com.tencent.belnonor.ui;

import login.provider.CloudFileOperator;
import app.callback.ErrorCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.contactaccountfilter.ContactAccountFilterAndGetTimeReminder;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.apps.wifirecommand.WiFiRecommendUtils;
import com.tencent.belnonor.common.configfile.parse.splash.SplashExposureLimiter;
import com.tencent.qqpim.common.configfile.parse.splash.SplashMainUiEvent;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.sdk.utils.DeviceAdminUtil;
import com.tencent.qqpim.service.DaemonService;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.service.background.RecommendAppManager;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.jumpcontroller.JumpFuncModel;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.belnonor.ui.firstguid.FirstGuideActivity;
import com.tencent.belnonor.ui.syncinit.soft.categoryrcmd.RcmdCategory;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import account.AccountApiProvider;
import account.login2.UserIdentityProcessor;
import com.tencent.wscl.wslib.platform.ProcessUtils;
import app.launcher3.LauncherAliasManager;
import app.AppContext;
import app.shortcut.ActivityAliasManager;
import galrodor.server.GalroDorBusinessManager;
import configfile.pull.ConfigFilePuller;
import common.display.ScreenUtil;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import install.InstallReporter;
import executor.BackgroundExecutor;
import usagereport.UsageReporter;
import launchcheck.LaunchCheck;
import login.LoginHelper;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.postlogin.StartMainTaskF;
import app.util4.MainThread2;
import delayed.DelayedInitManager;
import app.report2.SyncDelegate;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import com.qq.e.comm.util.AdError;
import com.tencent.ep.splashAD.adpublic.AdViewConfig;
import com.tencent.ep.splashAD.adpublic.SplashAdActionListener;
import com.tencent.ep.splashAD.adpublic.SplashAdProxy;
import storage.StorageManager2;
import app.ui.util.BootTimeMonitor;
import app.notification.NotificationController;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.StartupTasks;
import app.version.VersionTracker;
import com.tencent.qqpim.AppInitializer;

/**
 * 闪屏及主界面入口Activity
 *
 */
public class BelnoNorAndroid extends Activity {

    /**
     * Compared with the "platform_id" extra in reportWakeupSource; a match enables the wake-up
     * report even when no "sdk_id" extra is present.
     */
    public static final String EP_BOOSTER = "epbooster";
    /**
     * Key read from the JSON in the "outer_extra_param" extra; a non-empty value there replaces
     * the default main reason sent in the wake-up reports.
     */
    public static final String KEY_MAIN_REASON_ID = "mainReason";

    private boolean enteredMain = false;
    
    /**
     * Bound to the main looper, so the what=1 message and the delayed JumpRunnable from showSplash
     * both run on the UI thread; the handler holds the activity only weakly.
     */
    private final Handler handler = new SplashHandler( Looper.getMainLooper(), this );
    /**
     * Set when the splash ad is clicked. It stops onADDismissed from navigating while the click
     * target is in front, and onResume performs the deferred jump when the user comes back.
     */
    private boolean pendingGotoMain = false;

    /**
     * Static nested class with a weak reference, so queued messages cannot keep a destroyed
     * activity reachable; a message arriving after the activity is collected is dropped.
     */
    private static final class SplashHandler extends Handler {
        private WeakReference<BelnoNorAndroid> activityRef;

        SplashHandler( Looper looper, BelnoNorAndroid activity ) {
            super( looper );
            activityRef = new WeakReference<BelnoNorAndroid>( activity );
        }

        @Override
        public void handleMessage( Message msg ) {
            BelnoNorAndroid activity = activityRef.get();
            if ( activity == null ) {
                return;
            }

            // Only what == 1 is handled, sent once from onCreate; any other code falls through and
            // is ignored.
            switch ( msg.what ) {
            case 1:
                activity.doTimeConsumingWork();
                break;
            }
        }
    }

    /**
     * 应用启动状态，正常从桌面启动时置为1
     */
    int launchState = 3;
    
    /**
     * Looked up in onCreate right after setContentView; showSplash uses them, so it must run after
     * that lookup.
     */
    private FrameLayout splashContainer;
    private View splashMain;
    private TextView skipView;
    private ImageView splashImage;

    private AtomicBoolean splashStarted = new AtomicBoolean(false);
    private AtomicBoolean splashFinished = new AtomicBoolean(false);
    private long splashDuration = 1500;
    /**
     * Delayed jump for the static splash path, created at most once by showSplash and posted on
     * handler.
     */
    private Runnable splashRunnable;
    private boolean canPostJump = true;
    /**
     * Handles a launch whose intent is null or not a MAIN action: it counts the wake-up with the
     * parsed channel id and action, sends the detailed source report, checks the login session in
     * timed mode, starts the config pull and lets LauncherAliasManager react, all before onCreate
     * finishes the activity.
     */
    private void reportAwaken( Intent intent ) {
        Logger.i( "BelnoNorAndroid", "reportAwaken" );
        int idInt = 0;
        String action = "";
        
        if ( intent != null ) {
            try {
                String id = intent.getStringExtra( "channel_id" );
                // A missing or empty channel_id keeps idInt at 0; a non-numeric value such as
                // "abc" throws inside parseInt, is logged and also leaves 0, while "12" gives 12.
                if ( !TextUtils.isEmpty( id ) ) {
                    idInt = Integer.parseInt( id );
                }
            } catch ( Exception e ) {
                Logger.e( "BelnoNorAndroid", e.toString() );
            }
            
            // getAction may return null; the emptiness check below turns null or "" into
            // ACTION_IS_EMPTY, so the string report always carries a value.
            action = intent.getAction();
        }
       
        Logger.i( "BelnoNorAndroid", "idInt=" + idInt );
        
        BgCmdAccessor.onAutoStartup( 42991616, idInt );
        
        if ( TextUtils.isEmpty( action ) ) {
            action = "ACTION_IS_EMPTY";
        }
        
        SoftUseUploadController.reportCount(36365, false);
        SoftUseUploadController.reportStringParams(33220, false, action );
        
        reportWakeupSource( intent );
        
        // true selects the timed-check counters in checkUserSession, separating wake-up checks
        // from the splash path, which passes false.
        checkUserSession( true );
        initOtherOutOfUIThread();
        LauncherAliasManager.getInstance().checkShowByAwaken();
        
        // 10 秒后在主线程执行
        Timer timer = new Timer();
        // The task cancels its own Timer when it fires, so the timer thread ends after this single
        // run; the config check is then handed to MainThread2 instead of running on the timer
        // thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timer.cancel();

                MainThread2.post( new Runnable() {

                    @Override
                    public void run() {
                        LauncherAliasManager.getInstance().ensureConfigLoaded();
                    }
                });
            }
        }, 10000);
        
    }
    
    /**
     * Reports only for intents carrying a non-empty "sdk_id" or a "platform_id" equal to
     * EP_BOOSTER; every other intent reports nothing here.
     */
    private void reportWakeupSource(Intent intent) {
        if (intent != null) {
            String sdkId = intent.getStringExtra("sdk_id");
            String plaformId = intent.getStringExtra("platform_id");
            String outerExtra = intent.getStringExtra("outer_extra_param");
            if (!StringUtil.isEmpty(sdkId) || EP_BOOSTER.equals(plaformId)) {
                String channelId = intent.getStringExtra("channel_id");
                
                // Default reason for the final report; only a non-empty "mainReason" in the outer
                // JSON replaces it.
                String mainReason = 44040192 + "";
                // Example: outer_extra_param {"guid":"g1","mainReason":"7"} sends "7" as both the
                // detail reason and the final reason; without "mainReason" the detail reports
                // carry "" while the final report keeps the default. Malformed JSON is swallowed,
                // and only the final report goes out.
                if (!StringUtil.isEmpty(outerExtra)) {
                    try {
                        JSONObject obj = new JSONObject(outerExtra);
                        String rid = obj.optString("guid");
                        String mainReasonId = "";
                        if (!TextUtils.isEmpty(obj.optString(KEY_MAIN_REASON_ID))) {
                            mainReasonId = obj.optString(KEY_MAIN_REASON_ID);
                            mainReason = mainReasonId;
                        }
                        
                        boolean mqqIsAlive = !obj.optBoolean("mqq_is_alive");
                        // IS_FIRST_START_UP defaults to true and is cleared right after the extra
                        // report below, so that report is sent at most once per install, by the
                        // first wake-up that reaches here with parseable JSON.
                        boolean isFirstRun = SharedPrefsSettings.getInstance().getBoolean("IS_FIRST_START_UP", true);
                        String mainRidString = mainReasonId;
                        SoftUseUploadController.reportStringParams(274033, false, mainRidString, channelId, mqqIsAlive ? "1" : "0", rid);

                        if (isFirstRun) {
                            SoftUseUploadController.reportStringParams(273284, false, mainRidString, channelId, mqqIsAlive ? "1" : "0", rid);
                            SharedPrefsSettings.getInstance().putBoolean("IS_FIRST_START_UP", false);
                        }
                    } catch (Exception e) {
                    }
                }
                
                // Sent whatever happened to the JSON. Concatenating with "" turns a missing
                // channel_id into the text "null" instead of a null argument.
                SoftUseUploadController.reportStringParams(261923, false, mainReason + "", channelId + "");
            }
        }
    }
    
    /**
     * Registers with EventBus before any early exit, so the unregister in onDestroy always has a
     * matching registration, even when a non-launcher intent finishes the activity at once.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        Logger.i( "TimeMonitorResult", "BelnoNorAndroid.onCreate" );
        super.onCreate(savedInstanceState);
        
        // Sent before any intent check, so every start of this activity, from the launcher or as a
        // wake-up, emits the broadcast.
        sendBroadcastToSDK();
        
        EventBus.getDefault().register( this );
        
        Intent intent = getIntent();
        
        // Consent-gated modules, including the splash ad module, are initialised before anything
        // can use them; showSplash and finish check the same flag before touching SplashAdProxy.
        if ( PrivacyDialogActivity.hasAllowed() ) {
            AppInitializer.initPrivacyModules(getApplication(), true);
        }
        
        // A null intent is treated as a wake-up: it is reported and the activity closes without a
        // layout being set.
        if ( intent == null ) {
            reportAwaken( intent );
            finish();
            return;
        }

        DaemonService.obtainIdByOuter( intent, "102" );

        String action = intent.getAction();
        if ( TextUtils.isEmpty( action ) ) {
            reportAwaken( intent );
            finish();
            return;
        }

        // Only the MAIN action continues to the splash; every other action takes the same
        // report-and-finish path. The launcher category is not required to continue, it only
        // decides the counter below.
        if ( !"android.intent.action.MAIN".equals( action ) ) {
            reportAwaken( intent );
            finish();
            return;
        }

        try {
            String simpleAction = StringUtil.nullToEmpty( action );
            if ( simpleAction.equals( "android.intent.action.MAIN" )
                    && intent.hasCategory( Intent.CATEGORY_LAUNCHER ) ) {
                SoftUseUploadController.reportCount(36719, false);
            }
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
        // Marks a normal launcher start; launchState keeps its initial 3 on every early-exit path
        // above.
        launchState = 1;
        
        try {
            // Inflation errors are caught and printed so they do not abort onCreate at this point.
            setContentView( R.layout.splash_layout );
        } catch ( Throwable e ) {
            e.printStackTrace();
        }
        
        splashContainer = (FrameLayout) findViewById( R.id.splash_container );
        splashMain = findViewById( R.id.splash_main );
        skipView = (TextView) findViewById(R.id.skip_view);
        
        // Order matters: showSplash needs the views just looked up, and the what=1 message queued
        // next runs doTimeConsumingWork after onCreate returns, since the handler shares this
        // thread's queue.
        showSplash();
        handler.sendEmptyMessage( 1 );
        
        // Posting through the decor view moves initAfterLaunch and the config pull out of
        // onCreate, so they run later from the UI thread's queue.
        getWindow().getDecorView().post(new Runnable() {
            
            @Override
            public void run() {
                initAfterLaunch();
                initOtherOutOfUIThread();
            }
        });
        
        boolean isUpdateFromOldVersion = VersionTracker.isUpdateFromOldVersion();
        Logger.i( "BelnoNorAndroid", "isUpdateFromOldVersion : " + isUpdateFromOldVersion );
        // On an upgrade both flags are set; JumpRunnable later reads U_F_N_U to decide whether the
        // first-run guide is needed.
        if ( isUpdateFromOldVersion ) {
            SharedPrefsSettings.getInstance().putBoolean( "H_R_S_I", true );
            SharedPrefsSettings.getInstance().putBoolean( "U_F_N_U", true );
        }

        // reportInstallDetail sees the upgrade flags set just above; the launch timestamp K_L_T_A
        // is stored after it.
        reportInstallDetail( isUpdateFromOldVersion );
        SharedPrefsSettings.getInstance().putLong( "K_L_T_A", System.currentTimeMillis() );
    }
    
    /**
     * Chooses between two splash modes. The ad mode needs a non-first run, no version upgrade, a
     * yes from SplashExposureLimiter.canShowSplash and privacy consent. In that mode the ad
     * callbacks drive navigation; otherwise a static path posts JumpRunnable after a delay.
     */
    private void showSplash() {
        // SOFT_IS_FIRST_RUN defaults to 1, so a missing key counts as a first run and forces the
        // static path.
        int isFirstRun = SharedPrefsSettings.getInstance().getInt( "SOFT_IS_FIRST_RUN", 1 );
        boolean isUpdateFromOldVersion = VersionTracker.isUpdateFromOldVersion();

        final boolean isSplashShown = SharedPrefsSettings.getInstance().getBoolean("SPLASH_SHOWN_FOR_8", false);
        
        if (isFirstRun != 1 && !isUpdateFromOldVersion 
                && SplashExposureLimiter.canShowSplash() && PrivacyDialogActivity.hasAllowed()) {
            // INVISIBLE keeps the skip view's layout space before it is handed to fetchAndShow.
            // The top margin is the status bar height plus ScreenUtil.dpToPx(16), and the right
            // margin is ScreenUtil.dpToPx(7), so the button sits below the status bar.
            skipView.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) skipView.getLayoutParams();
            marginLayoutParams.setMargins(0, 
                    ScreenUtil.getStatusBarHeight(this) + ScreenUtil.dpToPx(16), 
                    ScreenUtil.dpToPx(7), 0);

            // splashMain is passed along with the container and is made visible in onADPresent,
            // beneath the ad.
            SplashAdProxy.getInstance().fetchAndShow(this, splashContainer, skipView, splashMain, null, new SplashAdActionListener() {

                @Override
                public void onADSkip() {
                    // Skip and no-ad both go straight to the home path, so a failed fetch does not
                    // leave the user on an empty splash.
                    gotoMainUiAndFinishSelf();
                }

                @Override
                public void onNoAD(AdError error) {
                    gotoMainUiAndFinishSelf();
                }

                @Override
                public void onADExposure() {
                    // Each exposure is recorded with SplashExposureLimiter, the same class whose
                    // canShowSplash gates this branch.
                    SplashExposureLimiter.recordExposure();
                }

                @Override
                public void onADPresent() {
                    // 在主线程显示底部的主界面
                    MainThread2.post( new Runnable() {

                        @Override
                        public void run() {
                            splashMain.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onADDismissed() {
                    
                    // After a click pendingGotoMain is true, so the dismissal does nothing and
                    // onResume performs the jump once the user returns.
                    if (!pendingGotoMain) {
                        gotoMainUiAndFinishSelf();
                    }
                }

                @Override
                public void onADClicked() {
                    // Only sets the flag; navigation waits for onResume.
                    pendingGotoMain = true;
                }

                // The remaining callbacks are required by the listener interface and do nothing
                // here; getViewId reports 0.
                @Override
                public void onADTick(long millisUntilFinished) {
                }

                @Override
                public void onADFetch() {
                }

                @Override
                public int getViewId() {
                    return 0;
                }

                @Override
                public void setViewId(int viewId) {
                }

                @Override
                public void setViewConfig(AdViewConfig viewConfig) {
                }

                @Override
                public void setJumpUrl(String jumpUrl) {
                }

                @Override
                public void setDisplayViewId(int displayViewId) {
                }

                @Override
                public void setClickUrl(String url) {
                }
            });
        } else {
            // Static path. The splash_8 image is shown only while SPLASH_SHOWN_FOR_8 is false, and
            // the flag is then set, so it appears once per install; later static launches show the
            // layout as inflated.
            boolean hasShown = false;
            if( !isSplashShown) {
                if (splashImage == null) {
                    splashImage = (ImageView) findViewById(R.id.splash_layout_root);
                }
                
                splashImage.setImageResource(R.drawable.splash_8);
               
                SharedPrefsSettings.getInstance().putBoolean("SPLASH_SHOWN_FOR_8", true);
                hasShown = true;
            }
            
            // The runnable is built at most once; on a repeat call the copy already posted is
            // removed before reposting, so only one jump is pending.
            if (splashRunnable == null && canPostJump) {
                splashRunnable = new JumpRunnable(isFirstRun == 1);
            } else {
                handler.removeCallbacks(splashRunnable);
            }

            // Delay example: the launch that first shows splash_8 waits 2500 ms, and every other
            // static launch waits 1000 ms.
            handler.postDelayed( splashRunnable, hasShown ? 2500: 1000);
        }
    }

    /**
     * Picks the target of the static splash when its delay expires. firstSoftRun is captured from
     * SOFT_IS_FIRST_RUN when showSplash ran, while the upgrade and consent state are read again at
     * run time.
     */
    private final class JumpRunnable implements Runnable {

        final boolean firstSoftRun;

        JumpRunnable(boolean aFirstSoftRun) {
            firstSoftRun = aFirstSoftRun;
        }

        @Override
        public void run() {
            // U_F_N_U is written true by onCreate on an upgrade launch and is read here with false
            // as the default.
            boolean isUpdateFromOldVersion = SharedPrefsSettings.getInstance().getBoolean("U_F_N_U", false);
            boolean hasCheckedFlag = PrivacyDialogActivity.hasAllowed();
            // The guide is needed when the upgrade flag from onCreate is absent and the privacy
            // consent has never been given.
            boolean needGuide = !isUpdateFromOldVersion && !hasCheckedFlag;
            // Example: a later launch with no upgrade, U_F_N_U unset and consent never given makes
            // needGuide true, so the guide opens; once consent is given, the same launch goes to
            // the home path.
            if (firstSoftRun || VersionTracker.isUpdateFromOldVersion() || needGuide) {
                gotoFirstGuide();
            } else {
                gotoMainUiAndFinishSelf();
            }
        }
    }

    /**
     * 上报安装详情（首次安装或升级覆盖安装）
     * 
     * @param inIsUpdateFromOldVersion 是否为升级
     */
    private static void reportInstallDetail( boolean inIsUpdateFromOldVersion ) {
        
        // K_W_F_T_F_U defaults to true and is forced back to true on each upgrade, so the block
        // below runs on the first launch after install and after every upgrade, and then the flag
        // is cleared.
        if ( inIsUpdateFromOldVersion ) {
            SharedPrefsSettings.getInstance().putBoolean( "K_W_F_T_F_U", true );
        }

        boolean isFirstRunWithVersionUpdate = SharedPrefsSettings.getInstance().getBoolean( "K_W_F_T_F_U", true );

        Logger.i( BelnoNorAndroid.class.getSimpleName(), "reportInstallDetail isUpdateFromOldVersion=" + inIsUpdateFromOldVersion + " isFirstRun=" + isFirstRunWithVersionUpdate );

        // Trace: a fresh install reads true, sends 34922 and clears the flag. An upgrade sends
        // 34923 plus InstallReporter.report(true, true) and clears it. Any later ordinary launch
        // reads false and calls InstallReporter.report(false, false), so a fresh install's first
        // launch skips InstallReporter.
        if ( isFirstRunWithVersionUpdate ) {
            if ( inIsUpdateFromOldVersion ) {
                // 升级覆盖安装
                SoftUseUploadController.reportCount(34923, false);
                
                InstallReporter.report(isFirstRunWithVersionUpdate, inIsUpdateFromOldVersion);
            } else {
                SoftUseUploadController.reportCount(34922, false);
            }
            SharedPrefsSettings.getInstance().putBoolean( "K_W_F_T_F_U", false );
        } else {
            InstallReporter.report(isFirstRunWithVersionUpdate, inIsUpdateFromOldVersion);
        }
    }

    /**
     * 闪屏界面显示后执行的初始化工作
     */
    private void initAfterLaunch() {
        
        // false selects the splash-path counters, as opposed to the timed counters used by
        // reportAwaken.
        checkUserSession( false );
        
        BackgroundServiceClient.getInstance().noticeAppStart2();

        SoftUseUploadController.reportCount(30463, false);
        Logger.i( "BelnoNorAndroid", "_EMID_BelnoNor_Push_Enter_App_Initiative 闪屏启动" );
        SharedPrefsSettings.getInstance().putLong( "U_A_I_T_A_T_E", System.currentTimeMillis() );
        
        PerfStatsDelegate.pauseTiming();

        // Each data or network step is checked against consent on its own; without consent the
        // ungated steps still run, such as the backup list request, the startup tasks, the 4113
        // command, LaunchCheck and the flag resets.
        if (PrivacyDialogActivity.hasAllowed()) {
            BackgroundServiceClient.getInstance().uploadChannelData2();
        }
        
        DelayedInitManager.getInstance().start();
        
        SoftBackupManager.getInstance().requestBackupList();
        
        if (PrivacyDialogActivity.hasAllowed()) {
            GalroDorBusinessManager.getInstance().startGalroDorService();
        }
        
        if (PrivacyDialogActivity.hasAllowed()) {
            RecommendAppManager.getInstance().loadRecommendApps();
        }
       
        // The callback ignores both outcomes; the call only starts the fetch.
        SoftBackupManager.getInstance().fetchData(new SoftBackupManager.SoftBackupCallback() {

            @Override
            public void onEmpty() {
            }

            @Override
            public void onLoaded(List<RcmdCategory> categoryInfoList) {
            }
        });

        // Command 4129 and the JumpFuncModel set-up are limited to the main process; in any other
        // process this block is skipped.
        if (ProcessUtils.isMainProcess(AppContext.context)) {
            if (PrivacyDialogActivity.hasAllowed()) {
                BgCmdAccessor.sendCommandWithParam(4129, (Parcelable) null);
            }

            JumpFuncModel.refreshMainClassNames();

            JumpFuncModel.init(AppContext.context);
        }

        StartupTasks.scheduleStartupTasks();
        
        if (PrivacyDialogActivity.hasAllowed()) {
            AutoBackupManager.requestBackup(false);
        }
        
        // An intent with extra "value" = 1 goes with command 4113 on every launch, whether or not
        // consent has been given.
        Intent intent = new Intent();
        intent.putExtra("value",1);
        BgCmdAccessor.sendCommandWithParam(4113, intent);

        LaunchCheck.run();
        
        DeviceAdminUtil.reportAdminActive( this );
        
        // These preference flags and the counter are reset on every splash launch, so what they
        // track starts over each time the app is opened from the launcher.
        SharedPrefsSettings.getInstance().putBoolean( "h_s_s_b_e_a", false );
        
        SharedPrefsSettings.getInstance().putBoolean( "H_S_S_W_W_D", false );
        SharedPrefsSettings.getInstance().putInt( "H_S_N_S_W_W_D", 0 );

        SharedPrefsSettings.getInstance().putBoolean( "S_B_D_T_I", false );
        SharedPrefsSettings.getInstance().putBoolean( "S_B_N_R_H_D", false );

        WiFiRecommendUtils.clearRecommendDismissed();
        
        if (PrivacyDialogActivity.hasAllowed()) {
            StorageManager2.getInstance().refreshStorageInfo(null);
        }
    }

    /**
     * Returns the "launchParam" extra only for a MAIN intent, and "" otherwise. Bundle.getString
     * returns null for an absent key, so callers get null or ""; TextUtils.isEmpty in
     * gotoMainUiAndFinishSelf covers both.
     */
    private String getLaunchParam() {

        String lauchParam = "";
        if (getIntent() != null && "android.intent.action.MAIN".equals(getIntent().getAction())) {
            Bundle extras = getIntent().getExtras();
            if (null != extras) {
                lauchParam = extras.getString("launchParam");
            }
        }
        return lauchParam;
    }
    
    //检查用户Session状态
    private void checkUserSession(final boolean isTimeCheck) {
        
        // Only a logged-in account is verified; otherwise the cloud login state is just set to
        // false. Verification runs on BackgroundExecutor as two independent async checks:
        // verifyLoginKey only feeds counters, while the identity lookup by device guid is what
        // changes state.
        if (AccountApiProvider.getAccount().isLogined()) {
            if (isTimeCheck) {
                SoftUseUploadController.reportCount(37272, false); 
            } else {
                SoftUseUploadController.reportCount(37265, false); 
            }
            
            BackgroundExecutor.getInstance().execute(new Runnable() {
                
                @Override
                public void run() {
                    SoftUseUploadController.reportCount(37266, false); 
                    CloudFileOperator.getInstance().verifyLoginKey(new ErrorCallback() {
                        
                        @Override
                        public void onError(int retCode) {
                            // 0, -2 and any other code each map to their own counter; this
                            // callback changes nothing else.
                            switch (retCode) {
                            case 0:
                                SoftUseUploadController.reportCount(37267, false); 
                                break;
                            case -2:
                                SoftUseUploadController.reportCount(37269, false); 
                                break;
                            default:
                                SoftUseUploadController.reportCount(37268, false); 
                                break;
                            }
                        }
                    });
                    
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        
                        @Override
                        public void onGuid(String guid) {
                            
                            // Result 0 marks the key valid and the login state true. Result 2,
                            // which the log names an expired login key, marks it invalid, sets the
                            // login state false and clears the stored key to "". Other results
                            // leave the state unchanged.
                            UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {

                                @Override
                                public void onResult(int result) {
                                    switch(result){
                                    case 0:
                                        
                                        CloudFileOperator.getInstance().setLoginKeyValid(true);
                                        if (isTimeCheck) {
                                            SoftUseUploadController.reportCount(37270, false); 
                                        } else {
                                            SoftUseUploadController.reportCount(37263, false); 
                                        }
                                        
                                        CloudFileOperator.getInstance().updateLoginState(true);
                                        
                                        break;
                                        
                                    case 2:
                                        
                                        CloudFileOperator.getInstance().setLoginKeyValid(false);
                                        if (isTimeCheck) {
                                            SoftUseUploadController.reportCount(37271, false); 
                                        } else {
                                            SoftUseUploadController.reportCount(37264, false); 
                                        }
                                        CloudFileOperator.getInstance().updateLoginState(false);
                                        AccountApiProvider.getAccount().setLoginKey("");
                                        Logger.i("BelnoNorAndroid", "RESULT_LOGINKEY_EXPIRED setLoginKey null");
                                        
                                        break;
                                        
                                    default:
                                        break;
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } else {
            
            CloudFileOperator.getInstance().updateLoginState(false);
        }
    }
    
    /**
     * Called from both the launcher path and reportAwaken, so configs are pulled on every start;
     * the three loads run one after another inside a single background task.
     */
    private void initOtherOutOfUIThread() {
        Logger.i("BelnoNorAndroid_CLOUD_CONFIG", "initOtherOutOfUIThread");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {

                Logger.i("BelnoNorAndroid_CLOUD_CONFIG", "initOtherOutOfUIThread run");
                ConfigFilePuller.pullAllConfigFiles();
                GalroDorBusinessManager.getInstance().getCommonGalroDor2();
                GoldScoreManager.getInstance().loadData((GoldScoreManager.DataCallback) null);
                
            } 
        });
    }
    
    /*
     * 比较耗时的工作，在线程中运行
     */
    private void doTimeConsumingWork() {

        // Reached through the what=1 handler message from onCreate, and runs on
        // BackgroundExecutor. Contact work is done only when ContactPermissionHelper reports the
        // permission as checked.
        BackgroundExecutor.getInstance().execute( new Runnable() {

            @Override
            public void run() {
                
                if (ContactPermissionHelper.isContactPermissionChecked()) {
                    ContactPermissionCheckUtil.checkContactAggregationNeededAsync();
                    // The granted flag is reset to false right after the aggregation check is
                    // started, and the account filter fetch is queued on a further background
                    // task.
                    ContactPermissionCheckUtil.setHasCheckedAndBeenGranted(false);
                    
                    fetchContactAccountFilter();
                }

                BackgroundServiceClient.getInstance().requestLoadLocalSoft2();
                
                checkAppOps();
                
                // The controller's handler needs a Looper thread (see NotificationController).
                runOnUiThread(() -> NotificationController.getInstance().requestRefresh());
                
                // Three independent ROM checks, each adding its own counter; a device can match
                // any or all of them.
                if(MiuiJumpUtil.isMiuiVersion()) {
                    SoftUseUploadController.reportCount(30209, false);
                }

                if (MiuiJumpUtil.isMiuiAccountExist()) {
                    SoftUseUploadController.reportCount(30220, false);
                }

                if (MiuiJumpUtil.isRomInfoMatch()) {
                    SoftUseUploadController.reportCount(30219, false);
                }

                SoftUseUploadController.reportCount(30021, false);
                
                SyncDelegate.notifyEnabled(AccountApiProvider.getAccount().isLogined()); // 登录状态

                // 埋点统计安装以来的天数
                long firstInstallTime = SharedPrefsSettings.getInstance().getLong( "F_IS_T_T", 0L );
                Logger.i( "awind", "FIRST_INSTALL_TIME:" + firstInstallTime );
                // Zero means no install time was recorded, and nothing is sent. Example: an
                // install time 3 days and 5 hours ago gives (3*86400000 + 18000000) / 86400000 =
                // 3, because the int cast drops the partial day.
                if (firstInstallTime > 0) {
                    SoftUseUploadController.reportStringParams(36009, false, String.valueOf((int) ((System.currentTimeMillis() - firstInstallTime) / (24 * 60 * 60 * 1000l))));
                }
                
                SharedPrefsSettings.getInstance().putBoolean( "M_E_E_C_C_T_H_S_S_W_L_I_N_I_A", false );
                
            }
        } );
    }

    //再次进入当前app
    @Override
    protected void onRestart(){

        // When the activity comes back from the stopped state, the splash is not shown again: the
        // target is rebuilt from SOFT_IS_FIRST_RUN and the upgrade state, started, and the
        // activity finishes.
        super.onRestart();

        int firstRunState = SharedPrefsSettings.getInstance().getInt("SOFT_IS_FIRST_RUN", 1 );
        
        Intent intent = buildJumpIntent(firstRunState == 1, VersionTracker.isUpdateFromOldVersion());

        // buildJumpIntent always sets an explicit class, so getComponent is non-null; a
        // MiuiVersionActivity target is opened through MiuiJumpUtil with its permission title.
        if (intent.getComponent().getClassName().equals(MiuiVersionActivity.class.getName())) {
            MiuiJumpUtil.jumpFromContext((Context) this, intent, getString(R.string.miui_permission_default_title));
        } else {
            startActivity(intent);
        }
        finish();
    }

    /**
     * Every exit path goes through finish, so the splash ad module is released whichever way the
     * activity closes. The module is set up only after consent (initPrivacyModules), so the same
     * gate applies here.
     */
    @Override
    public void finish() {
        if ( PrivacyDialogActivity.hasAllowed() ) {
            SplashAdProxy.getInstance().destroy();
        }
        super.finish();
    }

    /**
     * 根据是否首次运行或升级，构造跳转界面的Intent
     * @param aFirstSoftRun 是否为第一次启动
     * @param isUpgradeFromOldVerion 是否为升级
     * @return 跳转的Intent
     */
    private Intent buildJumpIntent(boolean aFirstSoftRun, boolean isUpgradeFromOldVerion) {
        Intent intent;

        // A first run or an upgrade opens the guide with both flags as extras; otherwise the home
        // class from MiuiJumpUtil opens without animation, after the one-time contact permission
        // check.
        if (aFirstSoftRun || isUpgradeFromOldVerion) {
            intent = new Intent(this, FirstGuideActivity.class);
            intent.putExtra("FIRST_RUN_FIRST_GUIDE", true);

            intent.putExtra("IS_UPDATE_FROM_OLD_VERSION", isUpgradeFromOldVerion);
        } else {
            ContactPermissionHelper.checkContactPermissionOnce(this);
            intent = new Intent(this, MiuiJumpUtil.getHomeActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        return intent;
    }

    /**
     * 获取通讯录帐号过滤信息
     *
     */
    private void fetchContactAccountFilter() {

        // The sync fetch runs on a background task with the application context; h_g_f_a_f_s is
        // set only when the fetch reports success and is never cleared here.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                if (ContactAccountFilterAndGetTimeReminder.getContactAccountFilterSync(BelnoNorAndroid.this.getApplicationContext())) {
                    // 获取到通讯录帐号过滤信息
                    SharedPrefsSettings.getInstance().putBoolean("h_g_f_a_f_s", true);
                }
            };
        });
    }
    
    /**
     * Delivered on the main thread by EventBus; the isFinishing and isDestroyed guard keeps a late
     * event from starting the home activity again after another path has already finished this
     * one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SplashMainUiEvent arg0) {
        
        if (!isFinishing() && !isDestroyed()) {
            gotoMainUiAndFinishSelf();
        }
    }

    /**
     * 默认情况下跳转主界面
     */
    private void gotoMainUiAndFinishSelf() {
        // A MiuiVersionActivity home target goes through MiuiJumpUtil.jumpFromContext. Otherwise a
        // launchParam JSON with a non-empty "wechaturl" is routed through JumpRouter instead of
        // starting home. Any JSON error falls back to starting home, including a missing
        // "wechaturl" key, because getString throws on it.
        Logger.e("BelnoNorAndroid", "gotoMainUiAndFinishSelf");
        SoftUseUploadController.reportCount(33706, false);

        Intent intent;
        // The contact permission check runs before the target is chosen, on every path through
        // this method.
        ContactPermissionHelper.checkContactPermissionOnce(this);
                
        intent = new Intent(this, MiuiJumpUtil.getHomeActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        if (intent.getComponent().getClassName().equals(MiuiVersionActivity.class.getName())) {
            MiuiJumpUtil.jumpFromContext((Context) this, intent, getString(R.string.miui_permission_default_title));
        } else {

            String wechatUrl = getLaunchParam();

            if (!TextUtils.isEmpty(wechatUrl)) {
                try {
                    JSONObject obj = new JSONObject(wechatUrl);
                    String url = obj.getString("wechaturl");
                    if (!TextUtils.isEmpty(url)) {

                        JumpRouter.jumpToWxUrl(url, "fromwechaturl");
                    }
                    Log.i("BelnoNorAndroid", "onCreate: " + obj.toString());
                } catch (JSONException e) {

                    //降级的方案
                    e.printStackTrace();
                    startActivity(intent);
                }
            } else {

                //降级的方案
                startActivity(intent);
            }
        }

        //登录请求操作
        if (!SharedPrefsSettings.getInstance().getBoolean("A_A", true)) {
            // Reached only when A_A, which defaults to true, has been set false; the login flow
            // then starts with StartMainTaskF as its continuation before the splash closes.
            Bundle bundle = new Bundle();
            bundle.putString("login_jump_src", "login_jump_src_guide_page");
            LoginHelper.getInstance().login(this, bundle, new StartMainTaskF());
        } 
        
        // finish
        finish();
    }
    
    /**
     * 查找申请了全部短信权限的系统应用并记录其包名
     */
    private void checkAppOps() {
        // The SDK level is tested here and again inside AppOpsChecker.check; the package scan
        // itself runs on BackgroundExecutor.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (PlatformInfo.getSdkVersion() >= 19) {
                    new AppOpsChecker().check();
                }
            }
        });
    }
    
    /**
     * Opens FirstGuideActivity with FIRST_RUN_FIRST_GUIDE true and the current upgrade state, then
     * finishes; JumpRunnable is its only caller.
     */
    private void gotoFirstGuide() {
        SoftUseUploadController.reportCount(33707, false);

        Intent intent = new Intent(this, FirstGuideActivity.class);
        intent.putExtra("FIRST_RUN_FIRST_GUIDE", true);
        intent.putExtra("IS_UPDATE_FROM_OLD_VERSION", VersionTracker.isUpdateFromOldVersion());

        if (intent.getComponent().getClassName().equals(MiuiVersionActivity.class.getName())) {
            MiuiJumpUtil.jumpFromContext((Context) this, intent, getString(R.string.miui_permission_default_title));
        } else {
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the top of onCreate, which happens on every path.
        EventBus.getDefault().unregister( this );
    }

    @Override
    protected void onResume() {
        super.onResume();

        SoftUseUploadController.reportCount(33690, false); 
        BootTimeMonitor.recordTimestamp( "start_app_monitor" );

        UsageReporter.reportUsage( BelnoNorAndroid.class.getSimpleName() );
        
        // A set KEY_IS_NON_BAIKE_PUSH_BADGE_SPIRIT_SHOW flag disables all activity aliases and is
        // then cleared, so the disable and its report run once for each time the flag is set.
        if (SharedPrefsSettings.getInstance().getBoolean("KEY_IS_NON_BAIKE_PUSH_BADGE_SPIRIT_SHOW", false)) {
            ActivityAliasManager.disableAllAliases(AppContext.context);
            SharedPrefsSettings.getInstance().putBoolean("KEY_IS_NON_BAIKE_PUSH_BADGE_SPIRIT_SHOW", false);
            SoftUseUploadController.reportStringParams(37649, false, PlatformInfo.getModel(), PlatformInfo.getManufacturer(), String.valueOf(android.os.Build.VERSION.SDK_INT) );
        }
        SoftUseUploadController.reportStringParams(37647, false, LauncherAliasManager.getCurrentAliasName(), PlatformInfo.getModel(), PlatformInfo.getManufacturer(), String.valueOf(android.os.Build.VERSION.SDK_INT) );
        SoftUseUploadController.reportStringParams(37745, false, LauncherAliasManager.getCurrentAliasName(), PlatformInfo.getModel(), PlatformInfo.getManufacturer(), String.valueOf(android.os.Build.VERSION.SDK_INT) );
        // Any alias other than DefaultAliasActivity adds an extra counter.
        if (!"com.tencent.belnonor.ui.DefaultAliasActivity".equals(LauncherAliasManager.getCurrentAliasName())) {
            SoftUseUploadController.reportCount(37748, false);
        }
        
        // Completes a jump deferred by an ad click; gotoMainUiAndFinishSelf ends by finishing the
        // activity.
        if (pendingGotoMain) {
            gotoMainUiAndFinishSelf();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.e( "BelnoNorAndroid", "on Stop" );
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
        // Runs on every focus gain, not only the first, so uploadBootTime is called again each
        // time focus returns.
        if ( hasFocus ) {
            BootTimeMonitor.uploadBootTime( "start_app_monitor" );
        }
        super.onWindowFocusChanged( hasFocus );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Back is swallowed so the user cannot leave the splash that way; the activity closes
        // through the jump paths and their finish call.
        if ( KeyEvent.KEYCODE_BACK == keyCode ) {// 屏蔽返回键
            return true;
        }
        return super.onKeyDown( keyCode, event );
    }

    // 向SDK发送唤醒广播
    private void sendBroadcastToSDK() {
        // Sends the wake broadcast with this package name as the "cf.package" extra; any exception
        // is printed, so a failed send does not stop onCreate.
        Logger.i("BelnoNorAndroid", "sendBroadcastToSDK");
        try {
            Intent intent = new Intent();
            intent.putExtra("cf.package", AppContext.context.getPackageName());
            intent.setAction("com.tencent.kc.cf.wake");
            AppContext.context.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * super is not called, so the framework records no view state for this activity, and a
     * recreated instance starts from its defaults.
     */
    @Override
    protected void onSaveInstanceState(Bundle paramBundle) {
        // 不保存界面状态
    }
    
    /**
     * Runs from checkAppOps on a background thread and stores one package name under D_S_F_A_4_4;
     * once a name is stored, later calls skip the scan.
     */
    private class AppOpsChecker {

        /**
         * 查找申请了全部短信权限的系统应用并记录其包名
         */
        void check() {
            try {
                String settingAppops = SharedPrefsSettings.getInstance().getString("D_S_F_A_4_4", "");
                // This runs only while no package has been recorded and the consent is given.
                // Otherwise pkgList stays null and nothing is scanned.
                if (TextUtils.isEmpty(settingAppops) &&
                        PlatformInfo.getSdkVersion() >= 19) {
                    List<PackageInfo> pkgList = null;
                    if (PrivacyDialogActivity.hasAllowed()) {
                        pkgList = PackageQueryUtil.getInstalledPackages(BelnoNorAndroid.this.getApplicationContext(), PackageManager.GET_PERMISSIONS);
                    }

                    if (pkgList != null) {
                        for (PackageInfo pkg : pkgList) {
                            String[] permissions = pkg.requestedPermissions;
                            // FLAG_SYSTEM is a single bit, so the masked value is 0 for non-system
                            // apps; those apps, and packages that request no permissions, are
                            // skipped.
                            if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
                                    || permissions == null) {
                                continue;
                            } else {
                                // count grows by one for each requested entry that matches any of
                                // the five SMS and MMS permissions; reaching 5, as when each one
                                // is requested once, records the package.
                                int count = 0;
                                for (int index = 0; index < permissions.length; index++) {
                                    String permission = permissions[index];
                                    if ("android.permission.READ_SMS".equals(permission)
                                            || "android.permission.RECEIVE_SMS"
                                                    .equals(permission)
                                            || "android.permission.SEND_SMS"
                                                    .equals(permission)
                                            || "android.permission.WRITE_SMS"
                                                    .equals(permission)
                                            || "android.permission.RECEIVE_MMS"
                                                    .equals(permission)) {
                                        count++;
                                    }
                                }

                                if (count == 5) {
                                    // The key is overwritten for each qualifying package, so after
                                    // the loop it holds the last match in list order.
                                    SharedPrefsSettings.getInstance().putString("D_S_F_A_4_4", pkg.packageName);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
