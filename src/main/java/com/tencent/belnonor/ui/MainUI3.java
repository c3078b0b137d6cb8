/*
 * Runs the app's main sync screen. A two-page pager holds the drawer layout on page 0 and the main
 * framework view on page 1, and a state manager turns numbered showMessage codes into UI states.
 * onCreate builds the sync access layer and the UI, heavier setup is deferred until after the
 * first frame, and onDestroy releases caches and services and flushes reports. Sync progress
 * arrives through the listener callbacks and is reposted to syncHandler. A sync ends when the 8216
 * message held by handleEstateSyncAllFinished is paired with syncFinish, which picks the result
 * page. Local and server contact counts are gathered on background threads and come back as
 * initHandler messages 1 and 2.
 */
package com.tencent.belnonor.ui;

import account.AccountApiProvider;
import protocol.AccountInfo2;
import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.obterel.recommend.RecommendCache;
import app.callback.ErrorCallback;
import galrodor.server.GalroDorBusinessManager;
import sync.SyncManager;
import account.login2.UserIdentityProcessor;
import account.login2.ContactRecordCounter;
import dao.DaoFactory;
import com.tencent.belnonor.apps.newsv2.ui.IxreRixTimer;
import healthcheck.DoctorUtil;
import app.pelnevio.PelneVioUtil;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import app.contact.merge.MergeCountLoader;
import app.obterel.loader.RecoverDataManager;
import app.model3.CollectResult;
import callback2.OnMergeContactLoadListener;
import com.tencent.belnonor.apps.obterel.notification.ObterelNotifier;
import com.tencent.qqpim.perf.PerfTracker;
import app.startup.task.ObterelInstallTask;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;
import operation.OperationReporter;
import app.reddot.ContactCleanupRedDot;
import app.reddot.RedDotManager;
import app.syvatra.SyvaTraManager;
import app.syvatra.SyvaTraScene;
import common.display.ScreenUtil;
import app.obterel.loader.ObterelLoadManager;
import app.util4.ServiceStarter;
import app.ui.util.StartupTasks;
import app.report2.SyncDelegate;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import app.config.strategy.ConfigStrategyFactory;
import app.config.strategy.MainRecommendStrategy;
import sync2.SeqNoHolder;
import app.config4.ProtocolConfig;
import doctor.stats.RunningState;
import executor.BackgroundExecutor;
import app.ui.util.ErrorDialogs;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.SettingsLauncher;
import app.ui.util.SmsPermissionHelper;
import app.ui.util.DeviceCompat;
import app.alarm2.AlarmController;
import app.alarm2.NotificationScheduler;
import app.ui.util.SyncInitUtil;
import app.ui.util.UiTaskManager;
import app.ui.util.UpdateHelper;
import app.elmezo.ReportManager;
import usagereport.UsageReporter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qqpim.AppInitializer;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenRedDotHandler;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.bradefen.BradeFenHandleActivity;
import com.tencent.belnonor.apps.permissioncenter.PermissionTipsHelper;
import com.tencent.belnonor.apps.permissioncenter.PermissionInfo;
import com.tencent.belnonor.apps.permissioncenter.PermissionRetainActivity;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.belnonor.apps.syvatra.ui.SyvaTraActivity;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.NoScrollViewPager;
import com.tencent.belnonor.apps.obterel.install.ui.InstallDialogHelper;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.common.galrodor.business.permissiongoonsync.GalroDorPermissionGoOnSyncObsv;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdSwitch;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.dao.sms.SYSSmsDao;
import com.tencent.belnonor.permission.taiji.PermissionUploadInfo;
import com.tencent.belnonor.permission.taiji.ui.CheckAccessibilityManager;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.sdk.adaptive.core.DaoManager;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.qqpim.service.BelnoNorBackgroundService;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.accesslayer.BusinessLogicListener;
import com.tencent.belnonor.ui.accesslayer.ContactCountListener;
import com.tencent.belnonor.ui.accesslayer.CustomDialogListener;
import com.tencent.belnonor.ui.accesslayer.LoginSyncCallback;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.accesslayer.SoftLogicPresenter;
import com.tencent.belnonor.ui.accesslayer.SyncAccessInitializer;
import com.tencent.belnonor.ui.accesslayer.SyncAccessLayer;
import com.tencent.belnonor.ui.accesslayer.SyncOldVersionMainUpload;
import com.tencent.belnonor.ui.accesslayer.SyncPageActions;
import com.tencent.belnonor.ui.accesslayer.SyncProgressListener;
import com.tencent.belnonor.ui.accesslayer.SyncViewActions;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.MainUIFramework;
import com.tencent.belnonor.ui.components.SyncButton;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.belnonor.ui.synccontact.SyncContactRecommender;
import com.tencent.belnonor.ui.synccontact.SyncContactResultActivity;
import com.tencent.belnonor.ui.utils.shortcut.ShortcutChecker;
import app.shortcut.ActivityAliasManager;
import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 软件主界面
 */
public final class MainUI3 extends PimBaseFragmentActivity
        implements IGetRecordNumObserver, BusinessLogicListener, CustomDialogListener, SyncProgressListener, LoginSyncCallback, SyncPageActions, ContactCountListener, OnMergeContactLoadListener {

    private final static String TAG = "MainUI3";

    /**
     * Taken in onCreate. onWindowFocusChanged logs resumeTime minus this value, so a create at
     * 1000 ms and focus at 1450 ms logs 450.
     */
    private long createTime;
    private long resumeTime;
    /**
     * Timestamps logged when the local count (checkLocalContactChange) and the server count
     * (initHandler message 2) arrive. Each is only stamped while isForeground is true.
     */
    private long localContactTime;
    private long netContactTime;
    /**
     * Set by loadMainRecommend. RecommendCallback unregisters it and sets the field back to null
     * after the first positive status, so the activity then holds no strategy.
     */
    private MainRecommendStrategy mainRecommend;
    // 已提示过再按一次退出
    private boolean exitTipShown;
    // 等待界面回调后处理的同步结束消息
    private PMessage pendingSyncMessage;
    /**
     * Values passed to syncFinish. jumpToResult and the deferred jump in onResume map them to
     * result-page stage codes such as 99990 to 99993. jumpToResult overwrites syncStage with 99993
     * whenever syncSuccess is true.
     */
    private int syncStage;
    private int syncServerStage;
    private int syncExtraCode;
    private boolean syncSuccess;

    // 同步接入层
    private SyncAccessLayer syncAccessLayer;

    // 主界面框架
    private MainUIFramework mainUIFrameLayout;
    // 弹出框对话公用类
    private SyncDialogHelper dialogHelper;

    /**
     * Created lazily in onStart on supported devices and kept across restarts. The SMS dialog's
     * button uses it, and that dialog is only built after this field is set.
     */
    private SmsPermissionHelper smsRecoverManager;

    // UI状态管理器
    private SyncViewActions mainUIStateManager;

    // 通知类型
    private byte isClickNotification;
    // 结果code
    private int resultCode;
    // 结果子code
    private int resultSubCode;
    // 产线包名
    private String productPackage;

    // Activity fragment的切换
    private NoScrollViewPager viewPager;
    /**
     * Fixed two-entry list. Index 0 is the inflated drawer layout and index 1 is
     * mainUIFrameLayout, matching currentPage values and the setCurrentItem calls in turnToDrawer
     * and turnToMain.
     */
    private List<View> pageViews;
    /**
     * Looked up by id in initViewPager. It receives activity result 103 when an account is logged
     * in, and onPageShown when the pager settles on page 0.
     */
    private MoreDataSyncActivityV2 drawerFragment;
    // 透明蒙版
    private View scrollMask;

    // 界面已进入onStop
    private boolean isStopped = false;
    // 回到前台时需要跳转到同步结果页
    private boolean pendingResultJump = false;
    /**
     * Reset to false on every resume. While it is false, each initHandler message 1 that carries a
     * CollectResult also queues message 7, the background permission check.
     */
    private boolean permissionChecked = false;
    // 上次按返回键的时间,用于实现按两次返回退出
    private long lastBackPressTime = 0;
    /**
     * Set when onResume consumes the N_A_E flag. The next handleBtnSync reports 30201 once and
     * clears it.
     */
    private boolean newAppExposed = false;
    /**
     * Only tells the first resume apart. The notification-source report runs when it is 0, after
     * which it becomes 1 and the report is skipped.
     */
    private int resumeCount = 0;
    /**
     * Counts requestResync calls since the last result page. It is passed to
     * SyncContactResultActivity and reset to 0 after each jump, whether immediate or deferred to
     * onResume.
     */
    private int resyncCount = 0;

    /**
     * Both handlers are built during field initialisation, so they use the looper of the thread
     * constructing the activity, the main thread. They hold the activity only through a
     * WeakReference. initHandler carries count, deferred-init and timer messages; syncHandler
     * carries sync progress.
     */
    private final Handler initHandler = new InitMessageHandler(this);
    private final Handler syncHandler = new SyncMessageHandler(this);

    // 主界面的页面
    private int currentPage = 1;

    /**
     * Only read in onResume. When the intent carries SYNC_INIT and this is true, paging is locked
     * again right after being unlocked, and the flag is cleared so it happens once.
     */
    private boolean syncInitPending = false;
    /**
     * Read from the FIRST_RUN_FIRST_GUIDE extra in runDeferredInit. When true and animation is
     * supported, the guide view is made visible and animated 200 ms later through message 8.
     */
    private boolean firstRunGuide = false;

    /**
     * Starts true and is set false in onStop. It gates the focus-time log and the count-arrival
     * timestamps.
     */
    private boolean isForeground = true;

    // 软件是否更新标志,为了保证同步问题,使用MainUI3.class加锁
    private boolean softUpdateHandled = false;

    // 后台指令的消息监听
    private final MessageListener backgroundCallback = new MessageListener() {
        @Override
        public void onMessage(Message message) {
            // Only arg1 1001 is handled. The listener is registered for type 8213 in
            // runDeferredInit. Taking the class lock together with softUpdateHandled lets at most
            // one update prompt through per activity instance, until initSyncController clears the
            // flag again.
            int msgType = message.arg1;
            if (msgType != 1001) {
                return;
            }

            synchronized (MainUI3.class) {
                if (!softUpdateHandled) {
                    softUpdateHandled = true;
                    SoftUpdateGalroDor softCmd = (SoftUpdateGalroDor) message.obj;
                    showSoftUpdate(softCmd);
                }
            }
        }
    };

    /**
     * Instance flag, so initPrivacyModules runs at most once per activity instance, from onCreate.
     */
    private boolean appInitDone = false;
    // 是否已显示过权限保留页
    private boolean permissionRetainShown = false;
    // 通话记录备份中
    private boolean callLogBackuping = false;

    public List<Long> spendTimeUploads = new ArrayList<Long>();

    /**
     * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS. The system puts the cause in the
     * "reason" extra, and only the home-key reason triggers the install reminder. Other reasons,
     * such as the recent-apps key, are ignored.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // 表示按了home键,程序到了后台
                    ObterelNotifier.getInstance().notifyInstallReminder(true);
                }
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 判断是否是启动退出操作
        try {
            // An exit request finishes the activity before any setup. onDestroy then runs with
            // syncAccessLayer, mainUIStateManager, dialogHelper and mainUIFrameLayout still null,
            // and its null checks cover those fields.
            if (getIntent().getBooleanExtra(BelnoNorHomeActivity.EXTRA_EXIT_APP, false)) {
                finish();
                return;
            }
        } catch (Exception e) {
            FileLog.logError(this.toString(), e.toString());
        }

        createTime = System.currentTimeMillis();

        if (!appInitDone) {
            AppInitializer.initPrivacyModules(getApplication(), true);
            appInitDone = true;
        }

        FileLog.logInfo(TAG, "onCreate");

        // 初始同步接入层
        initSyncController();

        // 初始化UI
        initUI();

        // 延后初始化，放到首帧之后
        getWindow().getDecorView().post(() -> initHandler.post(this::runDeferredInit));

        // 注册Home键广播
        try {
            // Registration is wrapped so a failure here is only printed. The unregister call in
            // onDestroy is wrapped as well, since unregisterReceiver throws
            // IllegalArgumentException for a receiver that was never registered, as happens after
            // the early exit above.
            IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, homeKeyFilter);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        UsageReporter.reportUsage(MainUI3.class.getSimpleName());
    }

    /**
     * Only shows InstallDialogHelper's download reminder. runDeferredInit calls it; it is not part
     * of the login-return path.
     */
    private void doctorDetectLoginReturnNeedSync2() {
        InstallDialogHelper.showDownloadReminder(this);
    }

    /**
     * 初始化同步控制器
     */
    private void initSyncController() {
        // Cleared under the same class lock that backgroundCallback takes, so each controller
        // setup allows one fresh update prompt.
        synchronized (MainUI3.class) {
            softUpdateHandled = false;
        }

        // 接入层初始化
        syncAccessLayer = new SyncAccessLayer(this, this);
        syncAccessLayer.setSyncCallback(this);
        syncAccessLayer.setLoginCallback(this);

        if (!MiuiJumpUtil.isNormalShow()) {
            MiuiJumpUtil.setNormalShow(true);
        }

        // Sends background command 4126 with no parameter, then schedules the startup task batch.
        // Both run before initUI builds any view.
        BgCmdAccessor.sendCommandWithParam(4126, null);
        StartupTasks.scheduleStartupTasks();
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        // 初始化状态栏颜色
        setStatusBarColor(R.color.status_bar_bg);
        // The layout must be set before initViewPager, which finds the pager and the drawer
        // fragment inside it.
        setContentView(R.layout.main);

        FileLog.logInfo(TAG, "initUI");

        // 初始化ViewPage
        initViewPager();
        // 先切换到主页面
        turnToMain();
        // 需要时候才切换到抽屉
        Intent intent = getIntent();
        // Page extra 0 opens the drawer; any other value, default 1, stays on the main page.
        // turnToDrawer runs here before mainUIStateManager exists, so its null check matters on
        // this path.
        int turnToPageId = intent.getIntExtra("page", 1);
        if (0 == turnToPageId) {
            // 切换到抽屉页面
            turnToDrawer();
        }
        // 实例化主界面UI状态管理器
        mainUIStateManager = new MainUIState(mainUIFrameLayout, this);
        // State 1 is the first state shown after the manager is constructed. States are plain
        // integer codes interpreted by MainUIState.
        mainUIStateManager.showMessage(1);
        // 实例化弹出框对话公用类
        dialogHelper = new SyncDialogHelper(this, this);
        // Needs dialogHelper, so it must stay after the helper is built. It may show the
        // account-conflict dialog for a restore_contact request and stores productPackage, which
        // request 512 reads later.
        handleRestoreBundle();
    }

    private void loadMainRecommend() {
        // The factory may return null, and then no red-dot listener is attached.
        mainRecommend = ConfigStrategyFactory.getMainRecommendStrategy();
        if (mainRecommend != null) {
            FileLog.logInfo(TAG, "mainRecommend != null");

            mainRecommend.setListener(new RecommendCallback(this));
        }
    }

    /**
     * onWindowFocusChanged是onResume后回调的方法,整个界面可见的回调，所以可以调整各部分的height.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, gain or loss, so the sizes below are reapplied each time.
        // resumeTime is only stamped on gaining focus while isForeground is true.
        boolean visible = isForeground;
        if (visible && hasFocus) {
            resumeTime = System.currentTimeMillis();
            FileLog.logInfo(TAG, "From Create to  Resume : " + Long.toString(resumeTime - createTime));
        }
        FileLog.logInfo(TAG, "check time : onWindowFocusChanged " + hasFocus);
        int mainUIFrameLayoutHeight = mainUIFrameLayout.getHeight();
        FileLog.logDebug(TAG, "mainUIFrameLayoutHeight = " + mainUIFrameLayoutHeight);
        ImageView mainUICloudView = mainUIFrameLayout.findViewById(R.id.main_ui_blue_bolt);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainUICloudView.getLayoutParams();
        // The bolt image, the progress frame and the bottom button row each get a quarter of the
        // frame height. For a frame 1600 px high each becomes 400 px.
        layoutParams.height = mainUIFrameLayoutHeight / 4;
        mainUICloudView.setLayoutParams(layoutParams);

        FrameLayout progressBarLayout = mainUIFrameLayout.findViewById(R.id.mainui_progress_flayout);
        FrameLayout.LayoutParams progressBarLayoutParams = (FrameLayout.LayoutParams) progressBarLayout.getLayoutParams();
        progressBarLayoutParams.height = mainUIFrameLayoutHeight / 4;
        progressBarLayout.setLayoutParams(progressBarLayoutParams);

        // 处理按钮部分
        SyncButton syncBtn = mainUIFrameLayout.findViewById(R.id.mainui_sync_btn);
        FrameLayout.LayoutParams syncBtnLayoutParams = (FrameLayout.LayoutParams) syncBtn.getLayoutParams();
        syncBtnLayoutParams.bottomMargin = 0;
        syncBtnLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // The sync button is right-aligned and vertically centred, with a right margin of screen
        // width shifted right by 4, that is width / 16. A 1080 px screen gives 67 px.
        syncBtnLayoutParams.rightMargin = ScreenUtil.getScreenWidth() >> 4;
        syncBtn.setLayoutParams(syncBtnLayoutParams);

        LinearLayout segmentLayout = mainUIFrameLayout.findViewById(R.id.mainui_buttom_llayout);
        FrameLayout.LayoutParams segmentLayoutLayoutParams = (FrameLayout.LayoutParams) segmentLayout.getLayoutParams();
        segmentLayoutLayoutParams.height = mainUIFrameLayoutHeight / 4;
        segmentLayout.setLayoutParams(segmentLayoutLayoutParams);
    }

    private void runDeferredInit() {
        // Runs once after the first frame, posted from onCreate. It stores a timestamp under
        // L_E_F_P_T, reads the first-run and permission-deny intent signals and binds the
        // background service. It then reports stored settings, refreshes red dots and
        // recommendations, and queues install, gallery and app-check work.
        PerfTracker.begin(TAG);
        SharedPrefsSettings.getInstance().putLong("L_E_F_P_T", System.currentTimeMillis());
        PerfStatsDelegate.pauseTiming();
        GalroDorBusinessManager.getInstance().getCommonGalroDor2();
        Intent intent = getIntent();
        if (intent != null) {
            // The guide animation is message 8, sent 200 ms after the guide view becomes visible.
            firstRunGuide = intent.getBooleanExtra("FIRST_RUN_FIRST_GUIDE", false);
            if (firstRunGuide && PlatformInfo.isAnimationSupported()) {
                mainUIFrameLayout.setGuideVisible();
                initHandler.sendEmptyMessageDelayed(8, 200L);
            }
            // An intent whose action is PERMISSION_DENY opens the contact-permission dialog at
            // once, before the service is bound.
            if ("PERMISSION_DENY".equals(intent.getAction())) {
                showContactPermissionDialog();
            }
        }
        // Recreated if missing, with only the sync callback set, before bindBackgroundService is
        // called on it.
        if (syncAccessLayer == null) {
            syncAccessLayer = new SyncAccessLayer(this, this);
            syncAccessLayer.setSyncCallback(this);
        }
        syncAccessLayer.bindBackgroundService();
        // LAST_SHUT_DOWN_SUC is forced to false at each start. Only the double-back exit in
        // onBackPressed sets it to true, so it stays true only when the previous run ended through
        // that path.
        if (SharedPrefsSettings.getInstance().getBoolean("LAST_SHUT_DOWN_SUC", true)) {
            SharedPrefsSettings.getInstance().putBoolean("LAST_SHUT_DOWN_SUC", false);
        }
        if (ConfigFacade.isDebugSwitch()) {
            ToastUtil.showToastByResId(R.string.str_debug_tip, 1);
        }
        DaoManager.getInstance();
        registerWeChat();
        SettingsStore settings = SharedPrefsSettings.getInstance();
        // Each stored flag is reported as 0 when it is true or unset, and 1 when false. The N_B_S
        // report is repeated in onDestroy.
        if (settings.getBoolean("N_B_S", true)) {
            SoftUseUploadController.reportPair(30714, 0);
        } else {
            SoftUseUploadController.reportPair(30714, 1);
        }
        if (settings.getBoolean("N_B_CL", true)) {
            SoftUseUploadController.reportPair(31109, 0);
        } else {
            SoftUseUploadController.reportPair(31109, 1);
        }
        refreshMainState();
        AlarmController.getInstance().setLastNoticeTime2();
        // The multi-number check runs only when ContactPermissionHelper reports the permission
        // check as done. The same condition gates the async cleanup scan in refreshMainState.
        if (ContactPermissionHelper.isContactPermissionChecked()) {
            DoctorUtil.checkMultiPhoneNumber();
        }
        PelbeRenRedDotHandler.setRedDotFromLocalRecord(AppContext.context);
        PerfTracker.endAndReset(TAG);
        // Type 8213 delivers the messages that backgroundCallback filters on arg1 1001, whose obj
        // is cast to SoftUpdateGalroDor.
        BackgroundServiceClient.getInstance().addListenerForType(backgroundCallback, 8213);
        doctorDetectLoginReturnNeedSync2();
        checkGalleryAccess();
        // requestCheckCurrentApp2 runs on the background executor, off the UI thread, so startup
        // does not wait for it.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BackgroundServiceClient.getInstance().requestCheckCurrentApp2();
            }
        });
        DownloadCenter.getInstance().refreshNetworkState();
        postDeferredWork();
        resetDownloadCenterRedDot();
    }

    private void resetDownloadCenterRedDot() {
        // Disables every activity alias on each start. If K_SC_R_F_D_S is set, it reports 34843,
        // clears that flag and stores the time under K_L_T_S_S_RD_F_D. A set
        // HAD_SET_DOWNLOAD_CENTER_RED_DOT is then also cleared, with report 35319.
        ActivityAliasManager.disableAllAliases(AppContext.context);
        if (SharedPrefsSettings.getInstance().getBoolean("K_SC_R_F_D_S", false)) {
            SoftUseUploadController.reportCount(34843, false);
            SharedPrefsSettings.getInstance().putBoolean("K_SC_R_F_D_S", false);
            SharedPrefsSettings.getInstance().putLong("K_L_T_S_S_RD_F_D", System.currentTimeMillis());
            if (SharedPrefsSettings.getInstance().getBoolean("HAD_SET_DOWNLOAD_CENTER_RED_DOT", false)) {
                SharedPrefsSettings.getInstance().putBoolean("HAD_SET_DOWNLOAD_CENTER_RED_DOT", false);
                SoftUseUploadController.reportCount(35319, false);
            }
        }
    }

    private void postDeferredWork() {
        // The install task is posted to initHandler, so it runs after runDeferredInit returns, on
        // the same thread.
        initHandler.post(new ObterelInstallTask(this));
    }

    private void checkGalleryAccess() {
        FileLog.logInfo(TAG, "checkGallery");
        // Sends background task 56 with no argument.
        BgCmdAccessor.sendTask(56, null);
    }

    private void showSoftUpdate(SoftUpdateGalroDor softCmd) {
        // Drops the prompt once the activity is finishing. Otherwise the version from the command
        // is saved before the update UI is shown.
        if (isFinishing()) {
            return;
        }

        UpdateHelper updateHelper = new UpdateHelper();
        updateHelper.saveVersion(softCmd);
        updateHelper.showUpdate(this, softCmd);
    }

    private void refreshMainState() {
        // Order: first the red dot from the stored flag, then the cleanup scan, which may set the
        // flag and redraw the dot, then the recommendation listener.
        checkCloudRedDot();
        if (ContactPermissionHelper.isContactPermissionChecked()) {
            checkContactPermissionAsync();
        }
        loadMainRecommend();
    }

    private void checkContactPermissionAsync() {
        new ContactCleanupRedDot().start(true, new ContactCleanupRedDot.FinishCallback() {
            @Override
            public void onFinished(boolean hasNew) {
                // The dot is set only when the version code stored under C_M_L_M_V (default 0 when
                // never stored) differs from the installed one and the scan found something new.
                if (SharedPrefsSettings.getInstance().getInt("C_M_L_M_V", 0) != DeviceInfoFacade.getVersionCode(getApplicationContext())
                        && hasNew) {
                    RedDotManager.getInstance().setMainLeftRedDot(true);
                }
                // The redraw is skipped while UiTaskManager reports normal task 22.
                if (UiTaskManager.getNormalTask() != 22) {
                    checkCloudRedDot();
                }
            }
        });
    }

    private void handleLocalContactNum(Message message) {
        // Handles both what=1 messages from checkLocalContactChange. Without a CollectResult it
        // only sets the local count and shows state 3. With one it also sets the added, deleted
        // and changed counts and shows state 2. After onDestroy nulls the manager, both are
        // ignored.
        if (mainUIStateManager != null) {
            int localContactNum = message.arg1;
            mainUIStateManager.setLocalContactNum(localContactNum);
            if (message.obj != null) {
                CollectResult result = (CollectResult) message.obj;
                List<String> addedList = result.getAddIds();
                int deletedNum = 0;
                int addedNum;
                if (addedList == null) {
                    addedNum = 0;
                } else {
                    addedNum = result.getAddIds().size();
                }
                if (result.getDeleteIds() != null) {
                    deletedNum = result.getDeleteIds().size();
                }
                int changeCount = result.getExceptionCount();
                mainUIStateManager.setAddedNum(addedNum);
                mainUIStateManager.setDeletedNum(deletedNum);
                mainUIStateManager.setChangedNum(changeCount);
                // Changed entries take priority over adds and deletes. With 3 added, 2 deleted and
                // 0 changed it reports problem 109 with 5. With 1 changed it reports 107 with 1
                // and ignores the 5. With all three at 0 no problem is updated here.
                if (changeCount > 0) {
                    PelbeRenProblemHandler.updateProblem(107, true, changeCount);
                } else if (addedNum > 0 || deletedNum > 0) {
                    PelbeRenProblemHandler.updateProblem(109, true, addedNum + deletedNum);
                }
                mainUIStateManager.showMessage(2);
            } else {
                mainUIStateManager.showMessage(3);
            }
        }
    }

    private Dialog createSmsPermissionDialog(int messageId, int buttonId) {
        // A cancelable dialog built with DialogManager under MainUI3.class, the same key onDestroy
        // passes to dismissAll.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, MainUI3.class);
        builder.setTitleRes(R.string.str_sms_request_permission_title).setMessageRes(messageId).setMaxHeight(R.drawable.sms_dialog_img)
                .setCancelable(true)
                .setPositiveButtonRes(buttonId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // API 19 is the level where Android added the default SMS app role, so
                        // restoring the default app is only attempted from there. The dialog is
                        // dismissed either way.
                        if (PlatformInfo.getSdkVersion() >= 19) {
                            smsRecoverManager.restoreDefaultSmsApp();
                        }
                        dialog.dismiss();
                    }
                });
        return builder.create(8);
    }

    @Override
    public void onResume() {
        super.onResume();
        FileLog.logInfo("MAIN EXPOSED", "_EMID_BELNONOR_MainUI_Exposed");
        SoftUseUploadController.reportCount(33598, false);
        CheckAccessibilityManager.cancel();
        // Order matters. Paging is unlocked first. Then come the SyvaTra or permission-retain
        // page, the first-resume reports and the held result jump. A running sync stops the method
        // with state 4, which skips the dirty-task check, the red dot, state 5 and the
        // pack-contacts sync trigger.
        mainUIStateManager.start();
        permissionChecked = false;
        FileLog.logInfo(TAG, "heinz onResume");
        // SYNC_INIT together with syncInitPending locks paging again right after the unlock above,
        // and only once.
        boolean syncInit = getIntent() != null ? getIntent().getBooleanExtra("SYNC_INIT", false) : false;
        scrollPageEnable();
        if (syncInit && syncInitPending) {
            FileLog.logInfo(TAG, "isfromInit");
            noScrollPage();
            syncInitPending = false;
        }
        // Skipped when the screen came from doctor detect. A due SyvaTra page opens directly, or 3
        // s later through message 9 in the sync-success scene. Otherwise, in that scene, the
        // permission-retain page opens once with request 12346 if the built info requires it.
        boolean showSyvaTra = SyvaTraManager.getInstance().shouldShowSyvaTra();
        if (!MainUIState.isJumpFromDoctorDetect()) {
            if (showSyvaTra) {
                permissionRetainShown = true;
                if (SyvaTraManager.getInstance().getScene() == SyvaTraScene.SYNC_CONTACT_SUCCESS) {
                    initHandler.sendEmptyMessageDelayed(9, 3000L);
                } else {
                    startActivity(new Intent(this, SyvaTraActivity.class));
                }
            } else if (!permissionRetainShown && SyvaTraManager.getInstance().getScene() != null
                    && SyvaTraManager.getInstance().getScene() == SyvaTraScene.SYNC_CONTACT_SUCCESS) {
                PermissionInfo info = PermissionTipsHelper.buildPermissionInfo(PermissionInfo.Source.MAIN_SYNC_SUCCESS);
                if (info.retainRequired) {
                    permissionRetainShown = true;
                    PermissionRetainActivity.jump(this, info, 12346);
                }
            }
        }
        // On the first resume isClickNotification already holds the value handleIntent read in
        // onStart, which runs before onResume. Types 1 and 2 are reported 1 s later; other values
        // report nothing.
        if (resumeCount == 0) {
            switch (isClickNotification) {
                case 1:
                    initHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoftUseUploadController.reportCount(30198, false);
                        }
                    }, 1000L);
                    break;
                case 2:
                    initHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoftUseUploadController.reportCount(30441, false);
                        }
                    }, 1000L);
                    break;
                default:
                    break;
            }
            resumeCount++;
        }
        // A sync that finished while stopped left pendingResultJump and the mapped codes set, as
        // done in syncAllFinished. The result page opens now and resyncCount restarts at 0.
        if (isStopped) {
            isStopped = false;
            if (pendingResultJump) {
                pendingResultJump = false;
                SyncContactResultActivity.jumpToMe(this, resultCode, resultSubCode, syncStage, 0,
                        mainUIStateManager.getCloudContactNum(), ContactRecordCounter.getServerCallLogNum(), syncServerStage,
                        syncExtraCode, false, -1, resyncCount);
                resyncCount = 0;
            }
        }
        if (mainUIStateManager.isSyncing()) {
            mainUIStateManager.showMessage(4);
            return;
        }
        // Reached only when no sync is running.
        if (syncAccessLayer != null) {
            syncAccessLayer.handleDirtyTask(false);
        }
        // N_A_E is consumed once: report 30200 is sent 1 s later and newAppExposed remembers it,
        // so the next sync press reports 30201.
        if (SharedPrefsSettings.getInstance().getBoolean("N_A_E", false)) {
            SharedPrefsSettings.getInstance().putBoolean("N_A_E", false);
            initHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SoftUseUploadController.reportCount(30200, false);
                }
            }, 1000L);
            newAppExposed = true;
        }
        checkCloudRedDot();
        FileLog.logInfo(TAG, "check time : MainUI onResume setState(IMainUIState.ON_RESUME_NOT_SYNCING");
        mainUIStateManager.showMessage(5);
        Intent intent = getIntent();
        if (intent != null) {
            // Refreshed from the current intent at the end of each idle resume, after the
            // first-resume report has already used the older value.
            isClickNotification = intent.getByteExtra("NOTIFICATION_TYPE", (byte) 0);
            String jumpFrom = intent.getStringExtra("jump_from_pack_contacts");
            // Clearing the intent stops this sync trigger from firing again on the next resume.
            // The later getIntent readers in onStart, onResume and handleRestoreBundle check for
            // null.
            if (jumpFrom != null && jumpFrom.equals("sync")) {
                setIntent(null);
                handleBtnSync();
            }
        }
        Log.i("showRedEnvelop", "MainUi onResume: ");
    }

    private void checkContactPermissionInBackground() {
        // Called from initHandler message 7. The check itself is posted to initHandler, and
        // PermissionCheckCallback re-reads read and write denial and reports on the UI thread.
        if (ContactPermissionHelper.isContactPermissionChecked()) {
            initHandler.post(new Runnable() {
                @Override
                public void run() {
                    FileLog.logInfo(TAG, "check time : ContactPermissionCheck");
                    ContactPermissionCheckUtil.checkContactPermissionDenyInBackgroundOld(new ContactPermissionCheckUtil.ContactDenyCallback() {
                        @Override
                        public void onResult(boolean denied) {
                            new PermissionCheckCallback().onResult(denied);
                        }
                    }, true);
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the new extras visible to later getIntent readers, such as onStart,
        // onResume and handleRestoreBundle.
        setIntent(intent);
        FileLog.logInfo(TAG, "onNewIntent: " + Integer.toString(getIntent().getIntExtra("page", 4)));
        try {
            if (intent.getBooleanExtra(BelnoNorHomeActivity.EXTRA_EXIT_APP, false)) {
                finish();
                return;
            }
        } catch (Exception e) {
            FileLog.logError(this.toString(), e.toString());
        }
        isClickNotification = intent.getByteExtra("NOTIFICATION_TYPE", (byte) 0);
        Intent newIntent = getIntent();
        // The force-update extras call finish, but the rest of this method still runs with the new
        // intent.
        if (isForceUpdateCancel(newIntent)) {
            finish();
        } else if (isForceUpdateOk(newIntent)) {
            finish();
        }
        // Any page extra other than 0 (default 1) returns to the main page. 0 leaves the pager
        // where it is.
        if (newIntent.getIntExtra("page", 1) != 0) {
            turnToMain();
        }
        boolean syncInit = newIntent.getBooleanExtra("SYNC_INIT", false);
        FileLog.logInfo(TAG, "onNewIntent,SYNC_INIT=" + syncInit);
        // Without SYNC_INIT, the moon box mask is shown at most once, recorded under
        // V_M_G_M_SYNC_INIT. It is never shown while getSoftRcmdSwitch2 returns true, and that
        // check comes first.
        if (!syncInit) {
            if (SoftRcmdSwitch.getSoftRcmdSwitch2()) {
                FileLog.logInfo(TAG, "hide soft entry");
            } else if (!SharedPrefsSettings.getInstance().getBoolean("V_M_G_M_SYNC_INIT", false)) {
                FileLog.logInfo(TAG, "heinz VIEWD_MOONBOX_GUIDE_MASK_SYNC_INIT=false");
                SharedPrefsSettings.getInstance().putBoolean("V_M_G_M_SYNC_INIT", true);
                SoftUseUploadController.reportCount(31655, false);
                mainUIFrameLayout.showMoonBoxMask();
            }
        }
    }

    private boolean isForceUpdateCancel(Intent intent) {
        // Both helpers treat a null intent as false, so onStart may call them after onResume has
        // cleared the intent.
        return intent != null && intent.getBooleanExtra("exit_app_force_update_cancel", false);
    }

    private boolean isForceUpdateOk(Intent intent) {
        return intent != null && intent.getBooleanExtra("exit_app_force_update_ok", false);
    }

    @Override
    public void onStart() {
        super.onStart();
        FileLog.logInfo(TAG, "onStart()");
        // The SMS dialog comes first. Then the state manager is cancelled, the force-update extras
        // exit, and, unless a sync is running, handleIntent runs along with a 1 s delayed
        // login-state and reset notice.
        if (DeviceCompat.isDeviceSupported(this)) {
            // Built once, then reused on each start.
            if (smsRecoverManager == null) {
                smsRecoverManager = new SmsPermissionHelper(this);
            }
            if (smsRecoverManager.isDefaultSmsApp()) {
                Dialog dialog = createSmsPermissionDialog(R.string.str_sms_recover_permission_wording,
                        R.string.str_sms_recover_permission_confirm);
                if (!isFinishing() && dialog != null) {
                    dialog.show();
                }
            }
        }
        mainUIStateManager.cancel();
        Intent intent = getIntent();
        if (isForceUpdateCancel(intent)) {
            finish();
            return;
        }
        if (isForceUpdateOk(intent)) {
            finish();
            return;
        }
        if (mainUIStateManager.isSyncing()) {
            return;
        }
        // Skipped while syncing, so the notification type and product source are read from the
        // intent only when idle.
        handleIntent(getIntent());
        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SyncDelegate.notifyEnabled(AccountApiProvider.getAccount().isLogined());
                SyncDelegate.notifyReset();
                BackgroundServiceClient.getInstance().requestUploadCurrentApp2();
            }
        }, 1000L);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        FileLog.logInfo(TAG, "onRestart()");
        // Hides the first-run guide when the activity comes back from stopped.
        mainUIFrameLayout.setGuideGone();
    }

    @Override
    public void onPause() {
        super.onPause();
        FileLog.logInfo(TAG, "onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        FileLog.logInfo(TAG, "onStop()");
        isForeground = false;
        // isStopped makes jumpToResult return early and syncAllFinished record pendingResultJump
        // instead. Message 9 is dropped so the SyvaTra page cannot open while the screen is
        // hidden.
        isStopped = true;
        initHandler.removeMessages(9);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLog.logInfo(TAG, "onDestroy()");
        checkAccessibilityService();
        SyvaTraManager.getInstance().resetScene();
        BelnoNorOperationObject object = new BelnoNorOperationObject();
        object.action = BelnoNorOperationObject.OperationAction.UPLOAD;
        OperationReporter.report(7, object);
        DialogManager.dismissAll(MainUI3.class);
        AlarmController.getInstance().resetAlarms();
        ObterelLoadManager.getInstance().release();
        UiTaskManager.removeTask();
        if (mainUIFrameLayout != null) {
            mainUIFrameLayout.release();
        }
        SyncContactRecommender.getInstance().reset();
        MergeCountLoader.reset();
        if (syncAccessLayer != null) {
            // Paused before release, then nulled; backupCallLog and runDeferredInit rebuild the
            // layer when they find null.
            syncAccessLayer.pauseSync();
            syncAccessLayer.release();
            syncAccessLayer = null;
        }
        if (mainUIStateManager != null) {
            mainUIStateManager.release();
            mainUIStateManager = null;
        }
        if (dialogHelper != null) {
            dialogHelper.release();
            dialogHelper = null;
        }
        // Empties initHandler's queue, including delayed report runnables, so no queued message or
        // task runs against released objects.
        initHandler.removeCallbacksAndMessages(null);
        RecoverDataManager.getInstance().reset();
        BackgroundServiceClient.getInstance().requestReleaseSoftInitCache2();
        BackgroundServiceClient.getInstance().requestReleaseLocalSoft2();
        // The update-cache release is requested only after the privacy dialog has been accepted,
        // like the other hasAllowed gates in this class.
        if (PrivacyDialogActivity.hasAllowed()) {
            BackgroundServiceClient.getInstance().requestReleaseUpdateSoftCache2();
        }
        RecommendCache.getInstance().clear();
        DownloadCenter.getInstance().resumeAll();
        stopService(new Intent(AppContext.context, BelnoNorBackgroundService.class));
        // The same N_B_S report as in runDeferredInit: 0 when the flag is true or unset, 1 when
        // false.
        if (SharedPrefsSettings.getInstance().getBoolean("N_B_S", true)) {
            SoftUseUploadController.reportPair(30714, 0);
        } else {
            SoftUseUploadController.reportPair(30714, 1);
        }
        SoftUseUploadManager.uploadImmediately();
        ReportManager.getInstance().flush();
        ObteRelUsageReporter.clearObteRel();
        BackgroundServiceClient.getInstance().noticeAppExit2();
        SyncAccessInitializer.initModules();
        // DAO type 4 is cast to SYSSmsDao. Its number-to-name cache is cleared only when a DAO is
        // returned.
        SYSSmsDao dao = (SYSSmsDao) DaoFactory.createDao(4);
        if (dao != null) {
            dao.clearPhoneNumberToNameCache();
        }
        ShortcutChecker.getInstance().resumePollingCheck();
        BackgroundServiceClient.getInstance().addListener(backgroundCallback);
        // INSTALL_SUCCESS_ITEMS is reset to an empty list when PelneVioUtil is not offline-ready;
        // otherwise it is kept.
        if (!PelneVioUtil.isOfflineReady()) {
            SharedPrefsSettings.getInstance().putStringList("INSTALL_SUCCESS_ITEMS", new ArrayList());
        }
        try {
            unregisterReceiver(homeKeyReceiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void checkAccessibilityService() {
        // The API 16 check matches the TargetApi annotation. The service start runs on the
        // background executor, and any Throwable from it is printed and not rethrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(AppContext.context, PermissionAccessibility.class);
                        intent.setAction("ACTION_CHECK_SERVICE_ALIVE");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ServiceStarter.startServiceSafely(AppContext.context, intent);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        FileLog.logInfo(TAG, "onActivityResult() " + requestCode);
        // Request codes started in this class are 1 from onCreatePimPwd, 1001 from
        // startBradeFenHandleActivity, 12345 from the exit retain page in onBackPressed and 18
        // from the server details screen.
        switch (requestCode) {
            case 103:
                // Forwarded to the drawer fragment only for a logged-in account.
                if (AccountApiProvider.getAccount().isLogined() && drawerFragment != null) {
                    drawerFragment.onActivityResult(requestCode, responseCode, data);
                }
                break;
            case 512:
                // In the doctor-detect flow the activity finishes once UiTaskManager has no normal
                // task, and the flag is cleared. Separately, a productPackage from the restore
                // bundle equal to the fixed string always finishes.
                if (MainUIState.isJumpFromDoctorDetect()) {
                    if (UiTaskManager.getNormalTask() == 0) {
                        FileLog.logInfo(TAG, "REQUEST_CODE_FOR_CONTACT_SYNC_RESULT");
                        MainUIState.setJumpFromDoctorDetect(false);
                        finish();
                    }
                } else if (handleRestoreBundle()) {
                    finish();
                }
                if ("com.tencent.mobileqq".equals(productPackage)) {
                    finish();
                }
                break;
            case 1001:
                if (responseCode == 1002) {
                    FileLog.logInfo(TAG, "EXCEPTION_CONTACT_FROM_MAINUI_RESULT_OK");
                } else if (responseCode == 1003) {
                    FileLog.logInfo(TAG, "EXCEPTION_CONTACT_FROM_MAINUI_RESULT_CANCEL");
                }
                FileLog.logInfo(TAG, "calling refreshContactsCount() from onActivityResult");
                FileLog.logInfo(TAG,
                        "check time : refreshContactsCount onActivityResult: case EXCEPTION_CONTACT_FROM_MAINUI_REQUEST");
                refreshContactsCount();
                break;
            case 12345:
                // Cancelling the retain page opened by the first back press exits the app.
                if (responseCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            case 0:
                // OK re-runs the dirty-task check. Any other result only re-enables the top bar's
                // left view in the doctor flow.
                if (responseCode == RESULT_OK) {
                    if (syncAccessLayer != null) {
                        syncAccessLayer.handleDirtyTask(false);
                    }
                    break;
                }
                if (MainUIState.isJumpFromDoctorDetect()) {
                    ((AndroidLTopbar) mainUIFrameLayout.findViewById(R.id.mainui_top_bar)).setLeftViewEnable(true);
                }
                break;
            case 1:
                // The password step succeeded, so identity checking is turned off and
                // doHandleBtnSync starts the sync, skipping handleBtnSync's permission and
                // deletion checks. Cancel shows state 6, removes the UI task and re-enables the
                // top bar in the doctor flow.
                if (responseCode == RESULT_OK) {
                    UserIdentityProcessor.getInstance().setCheckPim(false);
                    doHandleBtnSync();
                    break;
                }
                if (responseCode == RESULT_CANCELED) {
                    FileLog.logInfo(TAG, "onActivityResult():REQUEST_CODE_FOR_PIM_PWD,RESULT_CANCELED");
                    mainUIStateManager.showMessage(6);
                    FileLog.logError(TAG, "clear removeTask \u8fd9\u91cc");
                    UiTaskManager.removeTask();
                    if (MainUIState.isJumpFromDoctorDetect()) {
                        ((AndroidLTopbar) mainUIFrameLayout.findViewById(R.id.mainui_top_bar)).setLeftViewEnable(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        FileLog.logInfo(TAG, "test_backpressed onBackPressed()");
        // Back is ignored during a sync and closes the drawer first. Otherwise exiting takes two
        // presses within 2 s: presses at 10000 and 11500 ms finish the activity, while presses at
        // 10000 and 13000 ms only show the toast again and restamp the time.
        if (mainUIStateManager.isSyncing()) {
            return;
        }
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            turnToMain();
            return;
        }
        boolean canExit = !isFinishing();
        // From doctor detect, back finishes at once with both flags cleared. canExit becomes
        // false, so no exit prompt is shown.
        if (MainUIState.isJumpFromDoctorDetect()) {
            MainUIState.setSyncFlag(false);
            MainUIState.setJumpFromDoctorDetect(false);
            IxreRixTimer.reportTime();
            finish();
            canExit = false;
        }
        mainUIFrameLayout.setGuideGone();
        if (canExit) {
            if (dialogHelper == null) {
                dialogHelper = new SyncDialogHelper(this, this);
            }
            if (!isFinishing()) {
                // First press only. It may show the install dialog or open the permission-retain
                // page (request 12345) instead of the plain toast. After the retain page opens,
                // control falls through to the 2 s check with lastBackPressTime still 0, so the
                // toast also shows and the time is stamped.
                if (lastBackPressTime == 0L) {
                    if (exitTipShown) {
                        Toast.makeText(this, getString(R.string.mainui_click_again_to_exit), Toast.LENGTH_SHORT).show();
                        lastBackPressTime = System.currentTimeMillis();
                        return;
                    }
                    PermissionInfo info = PermissionTipsHelper.buildPermissionInfo(PermissionInfo.Source.EXIT_APP);
                    if (InstallDialogHelper.shouldShowInstallDialog()) {
                        exitTipShown = true;
                        InstallDialogHelper.showInstallDialogIfFinished(this);
                        lastBackPressTime = System.currentTimeMillis();
                        return;
                    } else {
                        if (!info.retainRequired || permissionRetainShown) {
                            exitTipShown = true;
                            Toast.makeText(this, getString(R.string.mainui_click_again_to_exit), Toast.LENGTH_SHORT).show();
                            lastBackPressTime = System.currentTimeMillis();
                            return;
                        }
                        exitTipShown = true;
                        permissionRetainShown = true;
                        PermissionRetainActivity.jump(this, info, 12345);
                    }
                }
                if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                    Toast.makeText(this, getString(R.string.mainui_click_again_to_exit), Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    // Marks a clean shutdown. runDeferredInit sets it back to false on the next
                    // start.
                    SharedPrefsSettings.getInstance().putBoolean("LAST_SHUT_DOWN_SUC", true);
                    IxreRixTimer.reportTime();
                    ObterelNotifier.getInstance().notifyInstallReminder(true);
                    finish();
                }
            }
        }
    }

    private void handleIntent(Intent intent) {
        // onResume can clear the intent with setIntent(null) before a later onStart, so a null
        // intent is expected here.
        if (intent == null) {
            FileLog.logInfo(TAG, "handleIntent():intent == null");
            return;
        }
        isClickNotification = intent.getByteExtra("NOTIFICATION_TYPE", (byte) 0);
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        byte product = extras.getByte("product");
        String productPackageName = extras.getString("product_package");
        // Bundle.getByte returns 0 for a missing key, so an absent product counts as not 1. Only
        // byte 1 or the fixed product_package string sets the MainUIState sync flag; any other
        // source only reports when the transfer package extra matches its fixed string.
        if (1 != product && (productPackageName == null || !"com.tencent.qqpimsecure".equals(productPackageName))) {
            String transferPackageName = extras.getString("qqtransfer_productPackage");
            if (!TextUtils.isEmpty(transferPackageName) && transferPackageName.equals("com.tencent.transfer")) {
                FileLog.logDebug(TAG, "mainui3 jump from qqtransfer");
                FileLog.logDebug(TAG, "mainui3 qqtransferPackageName = " + transferPackageName);
                SoftUseUploadController.reportCount(30495, false);
            }
            return;
        }
        FileLog.logDebug(TAG, "INTENT_PRODUCT_QQSECURE");
        MainUIState.setSyncFlag(true);
        SoftUseUploadController.reportCount(30077, false);
    }

    private void handlePimMessage(PMessage message) {
        if (message == null) {
            return;
        }
        // Runs from syncHandler message 1. 8192 starts a sync: cached recommendations are
        // delivered, paging is locked, running and syncing are set, and the screen stays on until
        // syncAllFinished clears the flag. 8195 and 8210 carry progress in arg1. 8216 is the
        // finish that waits for syncFinish, and 8227 updates the frame.
        switch (message.msgId) {
            case 8192:
                SyncContactRecommender.getInstance().deliverCached();
                FileLog.logInfo(TAG, "ISyncMsgDef.ESTATE_SYNC_ALL_BEGIN");
                noScrollPage();
                RunningState.setRunning(true);
                mainUIStateManager.setSyncing(true);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 8195:
                mainUIStateManager.setProgress(13, message.arg1);
                break;
            case 8209:
                mainUIStateManager.showMessage(15);
                break;
            case 8210:
                mainUIStateManager.setProgress(14, message.arg1);
                break;
            case 8211:
                mainUIStateManager.showMessage(16);
                break;
            case 8216:
                handleEstateSyncAllFinished(message);
                break;
            case 8217:
                mainUIStateManager.showMessage(21);
                break;
            case 8224:
                mainUIStateManager.showMessage(20);
                break;
            case 8227:
                // Posted with runOnUiThread, and skipped if the frame has been released.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mainUIFrameLayout != null) {
                            mainUIFrameLayout.setUIFinishForCallback();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void handleEstateSyncAllFinished(PMessage message) {
        FileLog.logInfo(TAG, "handleEstateSyncAllFinished()");
        RunningState.setRunning(false);
        uploadSyncResult(message);
        boolean success = true;
        List results;
        // The message is held for syncFinish unless the first result has encoding 1. When it is
        // not held, pendingSyncMessage keeps its previous value, which is null after any completed
        // syncAllFinished.
        if (message.obj1 != null) {
            results = (List) message.obj1;
            if (results.size() > 0) {
                if (((ProtocolConfig) results.get(0)).getEncoding() == 1) {
                    FileLog.logInfo(TAG, "ISyncDef.SUB_SYNC_DATA_CALLLOG_BIG_BUTTON");
                } else {
                    FileLog.logInfo(TAG, "ISyncDef.SUB_SYNC_DATA_UNKNOW");
                    pendingSyncMessage = message;
                }
            } else {
                FileLog.logInfo(TAG, "pmsg.obj1.size() == 0");
                pendingSyncMessage = message;
            }
        } else {
            FileLog.logInfo(TAG, "pmsg.obj1 == null");
            pendingSyncMessage = message;
            results = null;
        }
        // Success means a non-null first result with state 0. An empty or missing list, a null
        // first entry, or any other state, including 9, counts as failure.
        if (results != null && results.size() > 0) {
            ProtocolConfig result = (ProtocolConfig) results.get(0);
            if (result != null) {
                int code = result.getState();
                if (code == 0) {
                    FileLog.logInfo(TAG, "ISyncDef.SYNC_ERR_TYPE_SUCCEED");
                } else {
                    if (code == 9) {
                        FileLog.logInfo(TAG, "ISyncDef.SYNC_ERR_TYPE_SERVER_ENDSYNC");
                    }
                    success = false;
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        // A call-log backup started by backupCallLog consumes this finish: the flag is cleared and
        // onVirtualSyncFinished is not called. doHandleBtnSync clears the flag before a normal
        // sync, so its finish is shown.
        if (!callLogBackuping) {
            FileLog.logInfo(TAG, "mIsCallLogBackuping false");
            mainUIFrameLayout.onVirtualSyncFinished(success);
        } else {
            FileLog.logInfo(TAG, "mIsCallLogBackuping true");
            callLogBackuping = false;
        }
    }

    private void uploadSyncResult(PMessage message) {
        try {
            // Only a first result of version 1 is uploaded, with retries as the error code, state
            // as the success code and protocol id as the sync type. A failed cast inside the try
            // is caught and only printed.
            if (message != null && message.msgId == 8216 && message.obj1 != null) {
                List results = (List) message.obj1;
                if (results.size() > 0) {
                    ProtocolConfig result = (ProtocolConfig) results.get(0);
                    if (result != null && result.getVersion() == 1) {
                        SyncOldVersionMainUpload upload = new SyncOldVersionMainUpload();
                        upload.setErrorCode(result.getRetries());
                        upload.setSuccessCode(result.getState());
                        upload.setSyncType(result.getProtocolId());
                        upload.upload();
                        FileLog.logInfo(TAG, " SYNC RESULT UPLOAD : " + upload.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void syncFinish(boolean success, int stage, int serverStage, int extraCode) {
        // Second half of the finish handshake. It stores the stage values that jumpToResult and
        // the deferred jump read, then processes the message held from 8216.
        syncSuccess = success;
        syncStage = stage;
        syncServerStage = serverStage;
        syncExtraCode = extraCode;
        syncAllFinished(pendingSyncMessage);
    }

    /**
     * The keep-screen-on flag, the background finish notice and UiTaskManager.removeTask run before
     * the null check. They are therefore undone even when no result message is held.
     */
    private void syncAllFinished(PMessage message) {
        FileLog.logInfo(TAG, "syncAllFinished()");
        BackgroundServiceClient.getInstance().noticeContactSchedule2();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UiTaskManager.removeTask();
        if (MainUIState.isJumpFromDoctorDetect()) {
            mainUIFrameLayout.setTopbarLeftButtonEnable(true);
        }
        if (message == null) {
            return;
        }
        List results;
        if (message.obj1 != null) {
            results = (List) message.obj1;
        } else {
            results = null;
        }
        // A held message with no result list shows the locked dialog, clears the held message and
        // stops.
        if (results == null) {
            Dialog dialog = dialogHelper.buildLockedDialog();
            if (dialog != null && !isFinishing()) {
                dialog.show();
            }
            pendingSyncMessage = null;
            return;
        }
        int size = results.size();
        // Each result runs the whole chain below. With several entries, the result-page logic runs
        // once per entry and the pending-jump fields keep the last entry's values. A null entry or
        // a released dialogHelper aborts the loop and skips the reports after it.
        for (int index = 0; index < size; index++) {
            ProtocolConfig result = (ProtocolConfig) results.get(index);
            if (result == null) {
                FileLog.logError(TAG, "syncAllFinished():result == null");
                pendingSyncMessage = null;
                return;
            }
            if (dialogHelper == null) {
                pendingSyncMessage = null;
                return;
            }
            dialogHelper.setHost(result);
            int code = result.getState();
            FileLog.logInfo(TAG, "resultCode = " + code);
            if (code == 0) {
                handleSuccessResult(result);
            } else {
                UseStateTracker.getInstance().handleResult(result.getProtocolId(), result.getRetries());
            }
            int syncDataType = result.getVersion();
            FileLog.logInfo(TAG, "syncDataType = " + syncDataType);
            // Version 16 results leave the stored LAST_SYNC_CONTACT_NUM and the server add and
            // modify counts unchanged.
            if (code == 0 && syncDataType != 16) {
                SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", mainUIStateManager.getLocalContactNum());
            }
            if (syncDataType != 16) {
                mainUIStateManager.setServerAddNum(0);
                mainUIStateManager.setServerModifyNum(0);
            }
            mainUIStateManager.showMessage(17);
            FileLog.logInfo(TAG, "check time : refreshContactsCount syncAllFinished()");
            refreshContactsCount();
            FileLog.logInfo(TAG, "syncAllFinished");
            scrollPageEnable();
            jumpToResult(code, result);
            onSyncNotify();
            // jumpToResult returned early while stopped, so the page is deferred to onResume with
            // mapped codes. Success with a known stage becomes 99991 with the stage as sub code.
            // Stage 99993 becomes 99993 with the server stage as sub code. Other cases keep the
            // code and retries.
            if (!isFinishing() && isStopped) {
                pendingResultJump = true;
                resultCode = code;
                resultSubCode = result.getRetries();
                if (resultCode == 0) {
                    if (SoftLogicPresenter.isKnownResultCode(syncStage)) {
                        resultCode = 99991;
                        resultSubCode = syncStage;
                    } else if (syncStage == 99993) {
                        resultCode = 99993;
                        resultSubCode = syncServerStage;
                    } else if (syncStage == 99992) {
                        syncStage = 99992;
                    }
                }
            }
        }
        pendingSyncMessage = null;
        SoftUseUploadManager.uploadImmediately();
        ReportManager.getInstance().flush();
        // After the loop, the local count is stored as the baseline under
        // LAST_CONTACT_CHANGE_NOTICE_LOCAL_NUM, and problem 109 is cleared.
        SharedPrefsSettings.getInstance().putInt("LAST_CONTACT_CHANGE_NOTICE_LOCAL_NUM", mainUIStateManager.getLocalContactNum());
        PelbeRenProblemHandler.updateProblem(109, false, 0);
    }

    private void handleSuccessResult(ProtocolConfig result) {
        // Reports an added sync operation and finishes use-state tracking for the protocol. For
        // results other than version 16, it copies channel into the cloud count, in both the state
        // manager and ContactRecordCounter, and ack count into the local count.
        BelnoNorOperationObject object = new BelnoNorOperationObject();
        object.kind = BelnoNorOperationObject.OperationKind.SYNC;
        object.action = BelnoNorOperationObject.OperationAction.ADD;
        OperationReporter.report(7, object);
        UseStateTracker.getInstance().finishWithCode(result.getProtocolId());
        SyncInitUtil.markFastSyncTested(true);
        // First-sync mode ends here only when one count was still empty. For example, local 0 and
        // cloud 120 ends it with report 30097; with both counts positive it stays on.
        if (SyncInitUtil.isNeedRunInitSync() && result.getVersion() != 16
                && (mainUIStateManager.getLocalContactNum() <= 0 || mainUIStateManager.getCloudContactNum() <= 0)) {
            SoftUseUploadController.reportCount(30097, false);
            FileLog.logInfo(TAG, "handleSuccessResult() true");
            SyncInitUtil.setNeedRunInitSync(false);
        }
        FileLog.logInfo(TAG, "result.getChannel()=" + result.getChannel());
        if (result.getVersion() != 16) {
            mainUIStateManager.setCloudContactNum(result.getChannel());
            FileLog.logInfo(TAG, "result.getChannel()=" + result.getChannel());
            ContactRecordCounter.setServerContactNum(result.getChannel());
        }
        if (result.getVersion() != 16) {
            mainUIStateManager.setLocalContactNum(result.getAckCount());
        }
    }

    private void jumpToResult(int syncResultCode, ProtocolConfig result) {
        // Returns while stopped; syncAllFinished then records the jump for onResume.
        if (isStopped) {
            return;
        }
        // A successful syncFinish rewrites syncStage to 99993 before the checks below, so the
        // 99990 branch can only be taken when syncSuccess is false.
        if (syncSuccess) {
            syncStage = 99993;
        }
        int syncErrCode = result.getRetries();
        int stage = result.getSessionId();
        FileLog.logInfo(TAG, "resultCode:syncErrCode:syncStage = " + syncResultCode + ":" + syncErrCode + ":" + stage);
        int activityResult = 513;
        if (syncResultCode == 0) {
            if (syncStage == 99990) {
                FileLog.logInfo(TAG, "SOFT_BACK_NO_NEED \u4e0d\u9700\u8981\u540c\u6b65\u8f6f\u4ef6");
                if (!MainUIState.isJumpFromDoctorDetect()) {
                    SyncContactResultActivity.jumpToMe(this, 0, syncErrCode, 99990, 0,
                            mainUIStateManager.getCloudContactNum(), ContactRecordCounter.getServerCallLogNum(),
                            syncServerStage, syncExtraCode, false, stage, resyncCount);
                }
            } else if (SoftLogicPresenter.isKnownResultCode(syncStage)) {
                FileLog.logInfo(TAG, "SOFT_BACK_FAIL \u8f6f\u4ef6\u540c\u6b65\u5931\u8d25");
                if (!MainUIState.isJumpFromDoctorDetect()) {
                    SyncContactResultActivity.jumpToMe(this, 0, syncErrCode, 99991, syncStage,
                            mainUIStateManager.getCloudContactNum(), ContactRecordCounter.getServerCallLogNum(),
                            syncServerStage, syncExtraCode, false, stage, resyncCount);
                }
            } else if (syncStage == 99993) {
                FileLog.logInfo(TAG, "SOFT_BACK_NEED_GUIDE");
                if (!MainUIState.isJumpFromDoctorDetect()) {
                    SyncContactResultActivity.jumpToMe(this, 0, syncErrCode, 99993, 0,
                            mainUIStateManager.getCloudContactNum(), ContactRecordCounter.getServerCallLogNum(),
                            syncServerStage, syncExtraCode, false, stage, resyncCount);
                }
            } else {
                // Plain success. The first time (V_M_G_M unset, getSoftRcmdSwitch2 false), the
                // moon box light is shown instead of a result page, and outside the doctor flow
                // the SyvaTra scene is set for onResume. Later successes open the result page with
                // stage 99992.
                boolean softEntryHidden = SoftRcmdSwitch.getSoftRcmdSwitch2();
                if (!SharedPrefsSettings.getInstance().getBoolean("V_M_G_M", false) && !softEntryHidden) {
                    SharedPrefsSettings.getInstance().putBoolean("V_M_G_M", true);
                    mainUIFrameLayout.showMoonBoxLight();
                    if (!MainUIState.isJumpFromDoctorDetect()) {
                        SyvaTraManager.getInstance().setScene(SyvaTraScene.SYNC_CONTACT_SUCCESS);
                    }
                } else if (!MainUIState.isJumpFromDoctorDetect()) {
                    SyncContactResultActivity.jumpToMe(this, 0, syncErrCode, 99992, 0,
                            mainUIStateManager.getCloudContactNum(), ContactRecordCounter.getServerCallLogNum(),
                            syncServerStage, syncExtraCode, false, stage, resyncCount);
                }
            }
        } else {
            FileLog.logInfo(TAG, "sync contact failure");
            if (!MainUIState.isJumpFromDoctorDetect()) {
                // The page receives the mapped stage (99991 for a known code) and also the stage
                // before mapping.
                int originalStage = syncStage;
                if (SoftLogicPresenter.isKnownResultCode(syncStage)) {
                    syncStage = 99991;
                }
                SyncContactResultActivity.jumpToMe(this, syncResultCode, syncErrCode, syncStage, originalStage,
                        mainUIStateManager.getCloudContactNum(), ContactRecordCounter.getServerCallLogNum(),
                        syncServerStage, syncExtraCode, false, stage, resyncCount);
            } else {
                activityResult = 514;
            }
        }
        resyncCount = 0;
        // When started from the doctor-detect flow, no result page is shown. The caller gets 513
        // for success or 514 for failure through setResult and UiTaskManager, and this activity
        // finishes.
        if (MainUIState.isJumpFromDoctorDetect()) {
            FileLog.logInfo(TAG, "come from doctorDetect");
            MainUIState.setJumpFromDoctorDetect(false);
            UiTaskManager.setExtraTask(activityResult);
            setResult(activityResult);
            finish();
        }
    }

    private void onSyncNotify() {
        NotificationScheduler.clearNoticeState();
    }

    private void onCreatePimPwd() {
        FileLog.logInfo(TAG, "onCreatePimPwd()");
        if (isFinishing()) {
            return;
        }
        // The result returns as request 1 in onActivityResult: OK starts the sync, cancel shows
        // state 6.
        Intent intent = new Intent();
        intent.setClass(this, PimPwdDialogActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void showCustomDialog(int id, int extra) {
        // State 19 is shown before any id, including ids not listed. Id 1 is a network error
        // dialog whose button opens settings, 2 asks for the password, 3 shows the local-changed
        // dialog, and 4, 6, 7 and 8 use ErrorDialogs, with extra passed only to 8.
        FileLog.logInfo(TAG, "showCustomDialog id = " + id);
        mainUIStateManager.showMessage(19);
        switch (id) {
            case 1: {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, MainUI3.class);
                builder.setMessageRes(R.string.dialog_net_access_err).setTitleRes(R.string.str_warmtip_title)
                        .setIconRes(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingsLauncher.openSettings(MainUI3.this);
                            }
                        });
                builder.create(1).show();
                break;
            }
            case 2:
                onCreatePimPwd();
                break;
            case 3:
                showSyncDialog();
                break;
            case 4:
                ErrorDialogs.showServiceMaintain(this);
                break;
            case 6:
                ErrorDialogs.showVersionLimit(this);
                break;
            case 7:
                ErrorDialogs.showArgumentError(this);
                break;
            case 8:
                ErrorDialogs.showUnknownError(this, extra);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBusinessLogicEvent(int event) {
        // 1 starts a contact operation, 2 a login sync, 3 the sync without handleBtnSync's checks,
        // and 4 re-enables the top bar in the doctor flow.
        switch (event) {
            case 1:
                syncAccessLayer.startContactOperation();
                break;
            case 2:
                syncAccessLayer.startLoginSync(false);
                break;
            case 3:
                doHandleBtnSync();
                break;
            case 4:
                if (MainUIState.isJumpFromDoctorDetect()) {
                    ((AndroidLTopbar) mainUIFrameLayout.findViewById(R.id.mainui_top_bar)).setLeftViewEnable(true);
                }
                break;
            default:
                break;
        }
    }

    private void showSyncDialog() {
        // Nothing is shown after onDestroy has released dialogHelper, or when the builder returns
        // null.
        if (dialogHelper == null) {
            return;
        }
        Dialog dialog = dialogHelper.buildLocalChangedDialog();
        if (dialog != null) {
            dialog.show();
        }
    }

    private void showContactPermissionDialog() {
        // P_G_O_S picks the dialog. When true, a second button lets the sync continue through
        // doHandleBtnSync without permission. Otherwise there is a single guidance button. Each
        // guidance button pauses use-state tracking and calls PermissionEntrance.handle33003Error.
        SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(1, 1), false);
        boolean goOnSync;
        // The flag is read while holding the GalroDorPermissionGoOnSyncObsv class monitor.
        synchronized (GalroDorPermissionGoOnSyncObsv.class) {
            goOnSync = SharedPrefsSettings.getInstance().getBoolean("P_G_O_S", false);
        }
        Dialog dialog = goOnSync
                ? dialogHelper.buildTwoButtonDialog(getString(R.string.contact_permission_tips),
                getString(R.string.contact_authority_guidance_dialog_button),
                getString(R.string.contact_permission_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        UseStateTracker.getInstance().onPause();
                        PermissionEntrance.handle33003Error(dialogHelper.activity, dialogHelper.solutionCallback, 1, 1);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        doHandleBtnSync();
                    }
                })
                : dialogHelper.buildPermissionDialog(getString(R.string.contact_permission_authorize_tips_content),
                getString(R.string.contact_authority_guidance_dialog_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        UseStateTracker.getInstance().onPause();
                        PermissionEntrance.handle33003Error(dialogHelper.activity, dialogHelper.solutionCallback, 1, 1);
                    }
                });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public final void handleBtnSync() {
        // Entry point for a sync request. It cancels a pending SyvaTra page (message 9), resets
        // the sequence number to -1, locks paging, and reports the notification source and the
        // new-app exposure at most once each.
        initHandler.removeMessages(9);
        SeqNoHolder.setSeqNo(-1);
        FileLog.logInfo(TAG, "handleBtnSync");
        noScrollPage();
        switch (isClickNotification) {
            case 1:
                SoftUseUploadController.reportCount(30442, false);
                break;
            case 2:
                SoftUseUploadController.reportCount(30199, false);
                break;
            default:
                break;
        }
        isClickNotification = 0;
        if (newAppExposed) {
            SoftUseUploadController.reportCount(30201, false);
            newAppExposed = false;
        }
        // Denial is read from cache. With permission, a sync that is not the first and has local
        // contacts goes through the deletion check. A first sync, or an empty local book, goes
        // straight to doHandleBtnSync.
        boolean deny = ContactPermissionCheckUtil.checkContactPermisionDenyByCache();
        FileLog.logInfo(TAG, "deny = " + deny);
        if (deny) {
            SoftUseUploadController.reportCount(30163, false);
            SoftUseUploadController.reportCount(31244, false);
            showContactPermissionDialog();
            if (MainUIState.isJumpFromDoctorDetect()) {
                mainUIFrameLayout.setTopbarLeftButtonEnable(true);
            }
        } else if (!SyncInitUtil.isNeedRunInitSync() && mainUIStateManager.getLocalContactNum() > 0) {
            checkDeleteBeforeSync();
        } else {
            doHandleBtnSync();
        }
    }

    @Override
    public void loginReturnNeedSync() {
        // Two background tasks. One collects local changes into the state manager's added, deleted
        // and changed counts. The other sends initHandler message 5, which calls handleBtnSync on
        // the handler's thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo(TAG, "loginReturnNeedSync() checkDataChange");
                AccountInfo2 accountInfo = getAccountInfo();
                FileLog.logInfo(TAG, "calling from loginReturnNeedSync");
                CollectResult result = StatisticsFactory.getStatisticsUtil()
                        .syncCollectLocalDataChange(1, accountInfo.account, true, true);
                if (mainUIStateManager == null) {
                    return;
                }
                if (result.getAddIds() != null) {
                    mainUIStateManager.setAddedNum(result.getAddIds().size());
                }
                if (result.getDeleteIds() != null) {
                    mainUIStateManager.setDeletedNum(result.getDeleteIds().size());
                }
                mainUIStateManager.setChangedNum(result.getExceptionCount());
            }
        });
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo(TAG, "loginReturnNeedSync() HANDLER_NEED_SYNC_AFTER_LOGIN");
                initHandler.sendEmptyMessage(5);
            }
        });
    }

    private void checkDeleteBeforeSync() {
        // Asks for confirmation when 10 or more contacts were deleted and more than 2 remain. 12
        // deleted of 50 shows the dialog with report 30190; 9 deleted syncs directly. A null
        // dialog or a finishing activity shows nothing and starts no sync.
        if (mainUIStateManager.isSyncing()) {
            return;
        }
        if (mainUIStateManager.getDeletedNum() >= 10 && mainUIStateManager.getLocalContactNum() > 2) {
            Dialog dialog = dialogHelper.buildContinueSyncDialog();
            if (dialog != null && !isFinishing()) {
                SoftUseUploadController.reportCount(30190, false);
                dialog.show();
            }
        } else {
            doHandleBtnSync();
        }
    }

    private void doHandleBtnSync() {
        FileLog.logInfo(TAG, "doHandleBtnSync()");
        // Clears the backup flag so this sync's finish reaches onVirtualSyncFinished. Command 4129
        // is sent only after privacy consent.
        callLogBackuping = false;
        if (PrivacyDialogActivity.hasAllowed()) {
            BgCmdAccessor.sendCommandWithParam(4129, null);
        }
        noScrollPage();
        boolean firstSync = SyncInitUtil.isNeedRunInitSync();
        int serverContactNum = ContactRecordCounter.getServerContactNum();
        // This check applies only when it is not the first sync. ContactRecordCounter reports -1
        // when the count is unknown, and -1 also counts as empty here. So 0 local contacts with an
        // unknown server count shows the no-data dialog.
        if (mainUIStateManager.getLocalContactNum() <= 0 && serverContactNum <= 0 && !firstSync) {
            UseStateTracker.getInstance().onStop();
            showNoDataDialog();
            AndroidLTopbar topbar = (AndroidLTopbar) mainUIFrameLayout.findViewById(R.id.mainui_top_bar);
            if (MainUIState.isJumpFromDoctorDetect()) {
                topbar.setLeftViewEnable(true);
            }
        } else {
            // startLoginSync(false) is the same call used for business event 2.
            syncAccessLayer.startLoginSync(false);
        }
    }

    private void showNoDataDialog() {
        Dialog dialog = dialogHelper.buildNoContactDialog();
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public final void startSettingActivity() {
        // Opens DoctorDetectNewActivity after sending two reports.
        SoftUseUploadController.reportCount(30281, false);
        SoftUseUploadController.reportCount(30561, false);
        startActivity(new Intent().setClass(this, DoctorDetectNewActivity.class));
    }

    public final void startTimeMachineRecycleActivity() {
        Intent intent = new Intent();
        intent.setClass(this, TimemachineAndRecycleFragmentActivity.class);
        startActivity(intent);
    }

    @Override
    public void startLocalContactChangedDetailsActivity() {
        Intent intent = new Intent();
        // Both detail screens receive the local and cloud counts, and FROM_LOCAL selects the side.
        // The server variant below is started for result with request 18.
        intent.putExtra("FROM_LOCAL", true);
        intent.putExtra("LOCAL_CONTACT_NUM", mainUIStateManager.getLocalContactNum());
        intent.putExtra("CLOUD_CONTACT_NUM", mainUIStateManager.getCloudContactNum());
        intent.setClass(this, ContactChangedDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void startBradeFenHandleActivity() {
        FileLog.logInfo(TAG, "startBradeFenHandleActivity()");
        Intent intent = new Intent();
        intent.putExtra("jump_from_mainui", true);
        intent.setClass(this, BradeFenHandleActivity.class);
        // The result returns as request 1001, which refreshes both contact counts.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void startServerContactChangedDetailsActivity() {
        Intent intent = new Intent();
        intent.putExtra("FROM_LOCAL", false);
        intent.putExtra("LOCAL_CONTACT_NUM", mainUIStateManager.getLocalContactNum());
        intent.putExtra("CLOUD_CONTACT_NUM", mainUIStateManager.getCloudContactNum());
        intent.setClass(this, ContactChangedDetailsActivity.class);
        startActivityForResult(intent, 18);
    }

    @Override
    public void refreshContactsCount() {
        // Both halves run on the background executor and report back through initHandler. The
        // server count is requested from a ContactRecordCounter given this activity, which
        // implements IGetRecordNumObserver. The local count comes back as message 1.
        FileLog.logInfo(TAG, "refreshContactsCount");
        queryServerContactNum();
        checkLocalContactChange();
    }

    private void queryServerContactNum() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Started on the executor thread, so any work start does before returning stays
                // off the UI thread.
                new ContactRecordCounter(MainUI3.this).start();
            }
        });
    }

    private void checkLocalContactChange() {
        FileLog.logDebug("localContactNum", "checkLocalContactChange");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logDebug("localContactNum", "run");
                int localContactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(MainUI3.this);
                FileLog.logDebug("localContactNum", "localContactNum = " + localContactNum);
                // Two what=1 messages are sent. The first carries only the count, so the page
                // shows state 3 quickly. The second adds the CollectResult after the slower
                // change scan and shows state 2.
                Message message = initHandler.obtainMessage();
                message.what = 1;
                message.arg1 = localContactNum;
                FileLog.logInfo(TAG, "check time : checkLocalContactChange sendMessage msg1");
                initHandler.sendMessage(message);
                if (isForeground) {
                    localContactTime = System.currentTimeMillis();
                    FileLog.logInfo(TAG, "from setLocalContactNum : " + Long.toString(localContactTime));
                }
                AccountInfo2 accountInfo = getAccountInfo();
                CollectResult result = StatisticsFactory.getStatisticsUtil()
                        .syncCollectLocalDataChange(1, accountInfo.account, true, true);
                // SyncManager receives the local count as its pending code before the second
                // message is sent.
                SyncManager.setPendingCode(localContactNum);
                Message changeMessage = new Message();
                changeMessage.what = 1;
                changeMessage.arg1 = localContactNum;
                changeMessage.obj = result;
                FileLog.logInfo(TAG, "check time : checkLocalContactChange sendMessage msg2");
                initHandler.sendMessage(changeMessage);
            }
        });
    }

    private AccountInfo2 getAccountInfo() {
        return AccountApiProvider.getAccount().toProto();
    }

    @Override
    public void logicSyncProgressChanged(int what, int arg1, int arg2) {
        // All three overloads only repost to syncHandler, so progress sent from any thread is
        // handled on the main looper and dropped once the activity is finishing.
        Message message = syncHandler.obtainMessage(what, arg1, arg2);
        syncHandler.sendMessage(message);
    }

    @Override
    public void logicSyncProgressChanged(int what, PMessage pMessage) {
        Message message = syncHandler.obtainMessage(what, pMessage);
        syncHandler.sendMessage(message);
    }

    public void logicSyncProgressChanged(int what, int arg1, Object obj) {
        Message message = syncHandler.obtainMessage(what, arg1, 0, obj);
        syncHandler.sendMessage(message);
    }

    @Override
    public void getUserIdFinished(int result, int extra) {
        FileLog.logInfo(TAG, "getUserIdFinished() " + result);
        // 65537 carries result and extra. SyncMessageHandler passes them to handleInitResult,
        // shows state 7 for 0 or 8 otherwise, then state 18.
        syncHandler.sendMessage(syncHandler.obtainMessage(65537, result, extra));
    }

    @Override
    public void getRecordNumFinished(Message message) {
        FileLog.logInfo(TAG, "getRecordNumFinished");
        // Only what 1 with arg1 0 or 2 triggers the server-count update (initHandler message 2).
        // Other values, and any result after finish, are ignored.
        if (message.what == 1) {
            if (isFinishing()) {
                return;
            }
            if (message.arg1 == 0) {
                initHandler.sendEmptyMessage(2);
            } else if (message.arg1 == 2) {
                FileLog.logInfo(TAG, "msg.arg1 == RESULT_TYPE._RESULT_LOGINKEY_EXPIRED");
                initHandler.sendEmptyMessage(2);
            }
        }
    }

    private void registerWeChat() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            // Registration runs on the background executor. Any Throwable is logged, so a failure
            // here does not stop startup.
            @Override
            public void run() {
                try {
                    WXAPIFactory.createWXAPI(getApplicationContext(), WeChatAppIds.getAppId(), true)
                            .registerApp(WeChatAppIds.getAppId());
                } catch (Throwable t) {
                    FileLog.logError(TAG, t.toString());
                }
            }
        });
    }

    public void finishFromQQSecureOrDoctorDetect() {
        // Clears both MainUIState flags before finishing, matching the doctor-detect back press.
        MainUIState.setSyncFlag(false);
        MainUIState.setJumpFromDoctorDetect(false);
        finish();
    }

    @Override
    public void hasMergeContact(boolean hasMerge) {
        // On the first merge seen, IS_FIRST_HAS_MERGE_CONTACT is cleared and D_N_S_R_D_O_M_M is
        // set. Every positive call resets the state manager; false does nothing.
        FileLog.logDebug(TAG, "hasMergeContact() hasMerge = " + hasMerge);
        if (hasMerge) {
            SettingsStore settings = SharedPrefsSettings.getInstance();
            if (settings.getBoolean("IS_FIRST_HAS_MERGE_CONTACT", true)) {
                settings.putBoolean("IS_FIRST_HAS_MERGE_CONTACT", false);
                settings.putBoolean("D_N_S_R_D_O_M_M", true);
            }
            if (mainUIStateManager != null) {
                mainUIStateManager.reset();
            }
        }
    }

    @Override
    public void requestResync() {
        // Increments resyncCount on the caller's thread. In the background it then refreshes the
        // added count and sends message 6, which calls handleBtnSync. Exceptions there are only
        // printed, and no message is sent.
        FileLog.logInfo(TAG, "requestResync()");
        resyncCount++;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mainUIStateManager == null) {
                        return;
                    }
                    AccountInfo2 accountInfo = getAccountInfo();
                    FileLog.logInfo(TAG, "calling from requestResync");
                    CollectResult result = StatisticsFactory.getStatisticsUtil()
                            .syncCollectLocalDataChange(1, accountInfo.account, true, true);
                    if (result.getAddIds() != null) {
                        mainUIStateManager.setAddedNum(result.getAddIds().size());
                    }
                    initHandler.sendEmptyMessage(6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void doctorDetectLoginReturnNeedSync() {
        FileLog.logInfo(TAG, "doctorDetectLoginReturnNeedSync()");
        // Sets the doctor-detect flag, then reads the local count on the calling thread before
        // taking the normal login-return path.
        MainUIState.setJumpFromDoctorDetect(true);
        int localContactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(this);
        mainUIStateManager.setLocalContactNum(localContactNum);
        loginReturnNeedSync();
    }

    private void checkCloudRedDot() {
        FileLog.logInfo(TAG, "showLeftRedDot()");
        // Posted with runOnUiThread because the cleanup scan callback also calls it. It copies
        // RedDotManager's stored flag onto the view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean visible = RedDotManager.getInstance().isMainLeftRedDot();
                mainUIFrameLayout.setLeftImageRedDotVisible(visible);
            }
        });
    }

    public void backupCallLog(final ErrorCallback callback) {
        FileLog.logInfo(TAG, "backupCallLog()");
        // Two hops. On the UI thread the access layer is created if it is null, for example after
        // onDestroy. Then, on the background executor, callLogBackuping is set and sync task type
        // 2 is started, so the next 8216 finish skips onVirtualSyncFinished.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (syncAccessLayer == null) {
                    syncAccessLayer = new SyncAccessLayer(MainUI3.this, MainUI3.this);
                    syncAccessLayer.setSyncCallback(MainUI3.this);
                    syncAccessLayer.setLoginCallback(MainUI3.this);
                }
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        FileLog.logInfo(TAG, "backupCallLog operateInfo");
                        callLogBackuping = true;
                        syncAccessLayer.startSyncTask((short) 2, true, true, callback);
                    }
                });
            }
        });
    }

    @Override
    public void jumpToBackup() {
        // Only returns the pager to the main page.
        turnToMain();
    }

    private boolean handleRestoreBundle() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        // For bundle_extras with model_name restore_contact, shows the account-conflict dialog
        // when both account names are non-empty and differ: bundle account A with current account
        // B shows it, equal names do not. productPackage is stored for request 512. Errors are
        // printed and ignored.
        try {
            Bundle bundleExtra = intent.getBundleExtra("bundle_extras");
            if (bundleExtra == null) {
                return false;
            }
            String accountName = bundleExtra.getString("account_name");
            productPackage = bundleExtra.getString("product_package");
            String modelName = bundleExtra.getString("model_name");
            if (modelName != null && "restore_contact".equals(modelName) && !TextUtils.isEmpty(accountName)
                    && !TextUtils.isEmpty(AccountApiProvider.getAccount().getAccount())
                    && !accountName.equals(AccountApiProvider.getAccount().getAccount())) {
                dialogHelper.buildAccountConflictDialog(accountName, AccountApiProvider.getAccount().getAccount()).show();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    private void initViewPager() {
        // Builds the two pages. The drawer layout is inflated and its fragment is looked up by id,
        // and the main frame is created with this activity as action handler. The fragment's
        // onDone callback returns to the main page.
        viewPager = (NoScrollViewPager) findViewById(R.id.main_viewpager);
        View drawerView = getLayoutInflater().inflate(R.layout.fragment_drawer, null);
        drawerFragment = (MoreDataSyncActivityV2) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        drawerFragment.setCallback(new MoreDataSyncActivityV2.Callback() {
            @Override
            public void onDone() {
                turnToMain();
            }
        });
        mainUIFrameLayout = new MainUIFramework(this);
        mainUIFrameLayout.setActionHandler(this);
        pageViews = new ArrayList<View>();
        pageViews.add(drawerView);
        pageViews.add(mainUIFrameLayout);
        scrollMask = mainUIFrameLayout.findViewById(R.id.main_scroll_mask);
        // The mask starts hidden. It is shown while the main page is being dragged and hidden when
        // scrolling ends.
        scrollMask.setVisibility(View.INVISIBLE);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (currentPage == 1) {
                    FileLog.logInfo(TAG, "onPageScrolled : PAGE_MAIN   " + Float.toString(positionOffset));
                    if (positionOffset != 0.0F) {
                        scrollMask.getBackground().setAlpha((int) (255.0F - positionOffset * 255.0F));
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        FileLog.logInfo(TAG, "onPageSelected: PAGE_DARWER");
                        currentPage = 0;
                        break;
                    case 1:
                        FileLog.logInfo(TAG, "onPageSelected: PAGE_MAIN");
                        currentPage = 1;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case 0:
                        FileLog.logInfo(TAG, "onPageScrollStateChanged: END");
                        scrollMask.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        if (currentPage == 1) {
                            scrollMask.setVisibility(View.VISIBLE);
                            FileLog.logInfo(TAG, "onPageScrollStateChanged: PAGE_MAIN VISIBLE");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        viewPager.setAdapter(new MyPageAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The mask fades as the drawer slides in: an offset of 0.25 gives 255 minus 63,
                // that is alpha 192. An offset of exactly 0 is skipped.
                if (currentPage == 1 && positionOffset != 0.0F) {
                    scrollMask.getBackground().setAlpha(255 - (int) (positionOffset * 255.0F));
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the drawer switches the status bar drawable and hides the view's red
                // dot, while RedDotManager's flag stays set. Selecting the main page restores the
                // status bar colour.
                switch (position) {
                    case 0:
                        FileLog.logInfo(TAG, "onPageSelected: PAGE_DARWER");
                        setStatusDrawable(R.drawable.more_data_v2_header);
                        if (RedDotManager.getInstance().isMainLeftRedDot()) {
                            mainUIFrameLayout.setLeftImageRedDotVisible(false);
                        }
                        currentPage = 0;
                        break;
                    case 1:
                        FileLog.logInfo(TAG, "onPageSelected: PAGE_MAIN");
                        setStatusBarColor(R.color.status_bar_bg);
                        currentPage = 1;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // State 0 is SCROLL_STATE_IDLE. The mask is hidden, and when settled on page 0
                    // the drawer fragment is told it is shown.
                    case 0:
                        FileLog.logInfo(TAG, "onPageScrollStateChanged: END");
                        scrollMask.setVisibility(View.INVISIBLE);
                        if (currentPage == 0) {
                            drawerFragment.onPageShown();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 切换至抽屉页面
     */
    private void turnToDrawer() {
        // Blocked during a sync; turnToMain has no such check, so back and the drawer's onDone can
        // still return to the main page.
        if (mainUIStateManager != null && mainUIStateManager.isSyncing()) {
            return;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(0, true);
        }
    }

    private void turnToMain() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1, true);
        }
    }

    private void noScrollPage() {
        // Locks swiping on the pager. It is locked on sync start and sync presses, and unlocked on
        // resume and at sync finish.
        if (viewPager != null) {
            viewPager.setNoScroll(true);
            FileLog.logInfo(TAG, "noScrollPage");
        } else {
            FileLog.logInfo(TAG, "mViewPager == null");
        }
    }

    private void scrollPageEnable() {
        if (viewPager != null) {
            viewPager.setNoScroll(false);
            FileLog.logInfo(TAG, "scrollPageEnable");
        }
    }

    @Override
    public void handleTurnToDrawer() {
        FileLog.logInfo(TAG, "handleTurnToDrawer");
        turnToDrawer();
    }

    @Override
    public void handleNoScrollViewPager() {
        noScrollPage();
    }

    @Override
    public void handleScrollViewPagerEnable() {
        FileLog.logInfo(TAG, "handleScrollViewPagerEnable");
        scrollPageEnable();
    }

    @Override
    public void onLoadMergeContactFinish() {
    }

    private class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Serves the two fixed views. The same instances are added and removed each time, and
            // isViewFromObject compares by identity.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    private static final class SyncMessageHandler extends Handler {
        private WeakReference<MainUI3> mainUI;

        SyncMessageHandler(MainUI3 mainUI) {
            this.mainUI = new WeakReference<MainUI3>(mainUI);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the activity is gone, finishing, or has released its state
            // manager. what 1 carries a PMessage; 2, 8, 9, 11 and 19 map to states 5, 9, 10, 12
            // and 22.
            MainUI3 ui = mainUI.get();
            if (ui != null && !ui.isFinishing() && ui.mainUIStateManager != null) {
                switch (msg.what) {
                    case 1:
                        ui.handlePimMessage((PMessage) msg.obj);
                        break;
                    case 2:
                        ui.mainUIStateManager.showMessage(5);
                        break;
                    case 8:
                        ui.mainUIStateManager.showMessage(9);
                        break;
                    case 9:
                        ui.mainUIStateManager.showMessage(10);
                        break;
                    case 11:
                        FileLog.logError(TAG, "HANDLER_INIT_UNKONW_ERR");
                        ui.mainUIStateManager.showMessage(12);
                        break;
                    case 19:
                        ui.mainUIStateManager.showMessage(22);
                        break;
                    case 65537:
                        FileLog.logInfo(TAG, "MsgDef.MSG_SECURITY_INIT_FINISH");
                        if (ui.syncAccessLayer != null) {
                            ui.syncAccessLayer.handleInitResult(msg.arg1, msg.arg2);
                        }
                        if (msg.arg1 == 0) {
                            ui.mainUIStateManager.showMessage(7);
                            ui.mainUIStateManager.showMessage(18);
                        } else {
                            ui.mainUIStateManager.showMessage(8);
                            ui.mainUIStateManager.showMessage(18);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private class PermissionCheckCallback implements ContactPermissionCheckUtil.ContactDenyCallback {
        @Override
        public void onResult(boolean denied) {
            // Ignores the denied argument and re-reads read and write denial. It sends report
            // 32707 when neither is denied, otherwise 32708, from the UI thread.
            final boolean readDeny = ContactPermissionCheckUtil.isContactReadDeny();
            final boolean writeDeny = ContactPermissionCheckUtil.isContactWriteAndDeleteDeny();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!readDeny && !writeDeny) {
                        SoftUseUploadController.reportCount(32707, false);
                    } else {
                        SoftUseUploadController.reportCount(32708, false);
                    }
                }
            });
        }
    }

    private static final class InitMessageHandler extends Handler {
        private WeakReference<MainUI3> mainUIRef;

        public InitMessageHandler(MainUI3 mainUI) {
            mainUIRef = new WeakReference<MainUI3>(mainUI);
        }

        @Override
        public void handleMessage(Message msg) {
            // Same weak-reference pattern as SyncMessageHandler. Messages that arrive after finish
            // or after the state manager is released are ignored.
            MainUI3 ui = mainUIRef.get();
            if (ui == null) {
                return;
            }
            if (!ui.isFinishing() && ui.mainUIStateManager != null) {
                switch (msg.what) {
                    case 1:
                        // Only the message carrying a CollectResult queues the permission check,
                        // and only while permissionChecked is false.
                        if (msg.obj != null && !ui.permissionChecked) {
                            sendEmptyMessage(7);
                        }
                        ui.handleLocalContactNum(msg);
                        break;
                    case 2: {
                        int serverContactNum = ContactRecordCounter.getServerContactNum();
                        FileLog.logInfo(TAG, "serverContactNum = " + serverContactNum);
                        // -1 from ContactRecordCounter means unknown, so the stored and shown
                        // counts are kept. For example 120 is saved as LAST_SYNC_CONTACT_NUM and
                        // shown, while -1 changes nothing. The add and modify counts follow the
                        // same rule.
                        if (serverContactNum != -1) {
                            SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", serverContactNum);
                            ui.mainUIStateManager.setCloudContactNum(serverContactNum);
                        }
                        if (ContactRecordCounter.getServerAddCount() != -1) {
                            ui.mainUIStateManager.setServerAddNum(ContactRecordCounter.getServerAddCount());
                        }
                        if (ContactRecordCounter.getServerMdfCount() != -1) {
                            ui.mainUIStateManager.setServerModifyNum(ContactRecordCounter.getServerMdfCount());
                        }
                        ui.mainUIStateManager.showMessage(23);
                        if (ui.isForeground) {
                            ui.netContactTime = System.currentTimeMillis();
                            FileLog.logInfo(TAG, "from setNetContactNum : " + Long.toString(ui.netContactTime));
                        }
                        if (PrivacyDialogActivity.hasAllowed()) {
                            BackgroundServiceClient.getInstance().checkContactChange2();
                        }
                        break;
                    }
                    // 5 comes from loginReturnNeedSync and 6 from requestResync. Both go through
                    // the full handleBtnSync checks.
                    case 5:
                    case 6:
                        ui.handleBtnSync();
                        break;
                    case 7:
                        ui.checkContactPermissionInBackground();
                        break;
                    case 8:
                        // Sent 200 ms after the first-run guide is made visible in
                        // runDeferredInit.
                        ui.mainUIFrameLayout.playGuideAnimation();
                        break;
                    case 9:
                        // Sent 3 s after resume in the sync-success scene. A sync that started in
                        // the meantime suppresses the page, and onStop or handleBtnSync removes
                        // the message before it fires.
                        if (!ui.mainUIStateManager.isSyncing()) {
                            ui.startActivity(new Intent(ui, SyvaTraActivity.class));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static final class RecommendCallback implements MainRecommendStrategy.Listener {
        private WeakReference<MainUI3> mainUI;

        RecommendCallback(MainUI3 mainUI) {
            this.mainUI = new WeakReference<MainUI3>(mainUI);
        }

        @Override
        public void onStatusChanged(boolean hasRecommend) {
            // Only a positive status acts. On the UI thread it shows the left red dot, then
            // unregisters the strategy and sets mainRecommend to null, so the activity no longer
            // holds it.
            if (hasRecommend) {
                final MainUI3 ui = mainUI.get();
                if (ui != null) {
                    FileLog.logInfo(TAG, "framework != null");
                    ui.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ui.mainUIFrameLayout.setLeftImageRedDotVisible(true);
                            if (ui.mainRecommend != null) {
                                ui.mainRecommend.unregisterListener2();
                                ui.mainRecommend = null;
                            }
                        }
                    });
                }
            }
        }
    }
}
