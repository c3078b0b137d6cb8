/*
 * Drives the main contacts screen: a two-page pager holding a drawer page and the home page, a top
 * bar, and backup and restore buttons above the local and server contact counts. Button clicks,
 * login returns and handler results all lead into handleClickBackup2 or handleClickRestore, which
 * check permission, counts, login, network and pending changes before SyncAccessLayer starts a
 * login sync. The sync layer and background counting threads report back as Message objects on the
 * weakly held MainHandler, which updates the progress dialog and counters on the main thread. When
 * the contact sync ends, a backup fetches recommendations and, if READ_CALL_LOG is granted, syncs
 * call logs before finishSyncAll opens the result screen, or saves the result for onResume if the
 * screen was stopped. onDestroy releases the sync layer, dialog helper and caches and stops the
 * background service.
 */
package com.tencent.belnonor.ui;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qqpim.AppInitializer;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenRedDotHandler;
import com.tencent.belnonor.apps.permissioncenter.PermissionInfo;
import com.tencent.belnonor.apps.permissioncenter.PermissionRetainActivity;
import com.tencent.belnonor.apps.permissioncenter.PermissionTipsHelper;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.syvatra.ui.SyvaTraActivity;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.NoScrollViewPager;
import com.tencent.belnonor.apps.obterel.install.ui.InstallDialogHelper;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRecoverObjectResult;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.qqpim.service.BelnoNorBackgroundService;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.accesslayer.ContactCountListener;
import com.tencent.belnonor.ui.accesslayer.CustomDialogListener;
import com.tencent.belnonor.ui.accesslayer.LoginSyncCallback;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.accesslayer.SoftLogicPresenter;
import com.tencent.belnonor.ui.accesslayer.SyncAccessInitializer;
import com.tencent.belnonor.ui.accesslayer.SyncAccessLayer;
import com.tencent.belnonor.ui.accesslayer.SyncAutoBackupUpload;
import com.tencent.belnonor.ui.accesslayer.SyncProgressListener;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogParams;
import com.tencent.belnonor.ui.dialog.ProgressDisplayDialog;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.belnonor.ui.synccontact.SyncContactRecommender;
import com.tencent.belnonor.ui.synccontact.SyncContactResultActivity;
import com.tencent.belnonor.ui.utils.shortcut.ShortcutChecker;
import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import account.AccountApiProvider;
import protocol.AccountInfo2;
import app.shortcut.ActivityAliasManager;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.AppContext;
import android.Manifest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import app.model3.CollectResult;
import configfile.pull.ConfigFilePuller;
import healthcheck.DoctorUtil;
import sytabex.ErrorReporter;
import executor.BackgroundExecutor;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import app.report2.SyncDelegate;
import com.tencent.belnonor.apps.obterel.notification.ObterelNotifier;
import app.gallery.ImageScanner;
import login.LoginHelper;
import callback.ActivityCallback;
import app.postlogin.ReturnOkAndFinishTask;
import network.NetworkChecker;
import app.news.NewsScanManager;
import app.pelnevio.PelneVioUtil;
import operation.OperationReporter;
import app.elmezo.ReportManager;
import app.obterel.recommend.RecommendCache;
import account.login2.ContactRecordCounter;
import account.login2.UserIdentityProcessor;
import app.reddot.ContactCleanupRedDot;
import app.reddot.RedDotManager;
import app.syvatra.SyvaTraManager;
import app.syvatra.SyvaTraScene;
import app.util4.ServiceStarter;
import prefs.SettingsStore;
import app.obterel.config.ObteRelConfig;
import app.obterel.loader.RecoverDataManager;
import app.obterel.loader.ObterelLoadManager;
import softupdate.check.SoftUpdateInstallCheck;
import app.startup.task.ObterelInstallTask;
import common.display.StatusBarUtil2;
import app.config.strategy.ConfigStrategyFactory;
import app.config.strategy.MainRecommendStrategy;
import app.config.strategy.ObteRelStrategy;
import app.callback.ErrorCallback;
import app.sync.SyncInitProcessor;
import sync.SyncManager;
import app.config4.ProtocolConfig;
import sync2.SeqNoHolder;
import doctor.stats.RunningState;
import app.ui.util.ErrorDialogs;
import app.ui.util.ImageLoader;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.SettingsLauncher;
import app.ui.util.SoundPlayer;
import app.ui.util.SyncInitUtil;
import app.ui.util.UiTaskManager;
import app.ui.util.UpdateHelper;
import usagereport.UsageReporter;
import prefs.SharedPrefsSettings;

/**
 * The activity is its own sync listener. SyncAccessLayer receives it as both sync and login
 * callback, ProgressDisplayDialog reports Stop and Cancel through ProgressObserver, and
 * ContactRecordCounter is built with it as its IGetRecordNumObserver. Most of these callbacks only
 * post to the handler or set fields, so the real work happens on the main thread.
 */
public class MiuiVersionActivity extends PimBaseFragmentActivity implements IGetRecordNumObserver, CustomDialogListener, SyncProgressListener, LoginSyncCallback, ContactCountListener, ProgressDisplayDialog.ProgressObserver {

    /**
     * Pages in fixed order: index 0 is the drawer view and index 1 is rootView, the home layout.
     * turnToDrawer, turnToMain, currentPage and the page-change listener all depend on these two
     * indices.
     */
    private List<View> pageViews;

    /**
     * Overlay inside the home layout. Its background alpha follows the swipe. It is made visible
     * only when a drag starts on the home page and is hidden again when scrolling goes idle.
     */
    private View scrollMask;

    /**
     * Kept only until its listener first reports a change. FrameworkCallback then shows the left
     * red dot, unregisters the listener and nulls this field, so a later change from the same
     * strategy finds null and does nothing.
     */
    private MainRecommendStrategy mainRecommend;

    /**
     * This is an instance field, so it starts false for every new activity instance. Because
     * onCreate runs once per instance, it only stops a second privacy-module initialization within
     * the same instance.
     */
    private boolean appInited;

    /**
     * Set once the first back-press hint has been shown, whether that hint was the install dialog,
     * the permission page or the toast. From then on a first press goes straight to the toast and
     * never reopens the install dialog or the permission page.
     */
    private boolean exitHintShown;

    /**
     * The 8216 sync-finished message saved by handleSyncAllFinished. The later recommendation,
     * soft-backup and call-log steps run asynchronously, so they hand this saved message to
     * finishSyncAll instead of carrying it through their callbacks.
     */
    private PMessage pendingMessage;

    /**
     * Created by showProgressDialog and nulled by dismissProgressDialog. Every use checks for null
     * because a sync can be stopped, finished or cancelled from several places, and each of them
     * may already have dismissed the dialog.
     */
    private ProgressDisplayDialog progressDialog;

    /**
     * 用户是否点击本应用的通知
     */
    private byte notificationType;

    /**
     * Result saved by finishSyncAll when a sync ends while the screen is stopped. onResume later
     * passes resultCode and resultStage to SyncContactResultActivity. On success they may be
     * replaced by 99991 with syncScene as the stage, or by 99993 with recommendCount as the stage.
     */
    private int resultCode;
    private int resultStage;

    /**
     * 恢复联系人前，本地联系人个数
     */
    private int localCountBeforeRestore;

    /**
     * Set to this in doctorDetectLoginReturnNeedSync2. The click handler uses it to start
     * activities and checks it before opening the drawer.
     */
    private Context activityContext;

    /**
     * Read from the bundle_extras bundle in handleExtraBundle. When it matches the one caller
     * package checked in onActivityResult and in the two-button dialog, those paths finish this
     * activity so control goes back to that caller.
     */
    private String productPackage;

    /**
     * 真实的根布局
     */
    private View rootView;

    /**
     * Swiping is switched off by noScrollPage while a backup or restore runs, and switched back on
     * by scrollPageEnable on resume, on dismissal and on user stop.
     */
    private NoScrollViewPager mainViewPager;

    /**
     * Created in doctorDetectLoginReturnNeedSync2 and recreated in doContinueSyncCallLog2 if it is
     * missing. onDestroy pauses it, releases it and nulls it, so background callbacks that arrive
     * later should not rely on it.
     */
    private SyncAccessLayer syncController = null;
    private BackupResultDialogHelper dialogHelper = null;
    private TextView localDataNumberView = null;

    /**
     * 手机本地通讯录联系人数
     */
    private int localContactCount = -1;
    /**
     * 手机本地通讯录联系人增删改结果
     */
    private CollectResult localChangeResult = null;

    /**
     * Shows the server contact count. setServerContactNum and refreshServerCount leave it blank
     * when the user is logged out or the count is negative.
     */
    private TextView serverDataNumberView = null;

    /**
     * 服务器端通讯录联系人数
     */
    private int serverContactCount = 0;

    /**
     * Counts onResume passes. Only the first pass, while the value is still 0, reports the
     * notification-entry counters, so returning to the screen does not report the same entry
     * again.
     */
    private int exposureReportCount = 0;

    /**
     * Stays 0 until the first exit hint; after that it holds the time of the last hint. A Back
     * press within 2000 ms of that time finishes the activity, and a slower press shows the hint
     * again.
     */
    private long lastBackPressTime = 0L;

    private AndroidLTopbar topBar = null;

    /**
     * Set in onStop and cleared in onResume. While it is true, finishSyncAll does not open the
     * result screen; it stores the result in pendingSyncResult, resultCode and resultStage for the
     * next resume.
     */
    private boolean needRefreshOnResume = false;

    /**
     * True when a finished sync's result is waiting for onResume. onResume clears it before
     * opening the result screen, so the result opens only once.
     */
    private boolean pendingSyncResult = false;

    /**
     * Incremented by requestResync before a backup is restarted. It is passed to the result screen
     * and reset to 0 after every jump to that screen.
     */
    private int resyncCount = 0;

    /**
     * When true, the next server-count refresh (handler message 15) clears it and starts a backup.
     * The method that reads it is synchronized, so the flag is consumed only once.
     */
    private boolean pendingBackup = false;
    /**
     * Direction of the current sync: true for backup and false for restore. The click handlers and
     * jumpToBackup set it; progress capping, the finish branches, the result screen and the
     * reports read it.
     */
    private boolean isBackup = false;

    /**
     * Holds the activity only weakly. onDestroy clears every pending message with
     * removeCallbacksAndMessages(null), which also stops the 998 progress tick and the delayed
     * -8999 screen.
     */
    private final Handler handler = new MainHandler(this);

    /**
     * Mirrors the pager position, 0 for the drawer and 1 for home. turnToDrawer, turnToMain and
     * onPageSelected update it, and the scroll callbacks read it to decide whether to fade the
     * mask.
     */
    private int currentPage = 1;

    /**
     * Lets showSoftUpdate run at most once until it is reset. It is reset and tested only while
     * holding the class lock, so two notices that race cannot both open the update dialog.
     */
    private boolean softUpdateHandled = false;

    /**
     * Listener registered for background-service message type 8213 in initAfterCreate. It acts
     * only on arg1 1001 and casts obj to SoftUpdateGalroDor; every other message is ignored.
     */
    private final MessageListener backgroundCallback = new MessageListener() {
        @Override
        public void onMessage(Message message) {
            if (message.arg1 == 1001) {
                // The check and the set happen inside one lock on the class object, so two
                // messages that arrive together cannot both see false and both show the update.
                synchronized (MiuiVersionActivity.class) {
                    if (!softUpdateHandled) {
                        softUpdateHandled = true;
                        showSoftUpdate((SoftUpdateGalroDor) message.obj);
                    }
                }
            }
        }
    };

    // 权限页是否显示过（自动弹出过）
    private boolean permissionRetainShown = false;

    /**
     * -1 before the first click. After that it holds the time of the last accepted click and is
     * used for the 500 ms debounce in clickListener.
     */
    private long lastClickTime = -1L;

    /**
     * One listener serves the top-bar icons and both big buttons and dispatches on the view id.
     * The whole handler runs under the class lock, which also makes the debounce fields
     * consistent.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            synchronized (MiuiVersionActivity.class) {
                // 500ms 内的重复点击不处理
                if (lastClickTime <= 0L) {
                    lastClickTime = System.currentTimeMillis();
                } else {
                    long now = System.currentTimeMillis();
                    // Math.abs also drops a click when the clock has moved backwards by less than
                    // 500 ms. For example, with the last click at 10,000, a click at 10,300 gives
                    // 300 and is dropped, while a click at 10,600 is accepted and becomes the new
                    // reference.
                    if (Math.abs(now - lastClickTime) < 500L) {
                        return;
                    }
                    lastClickTime = now;
                }
                switch (v.getId()) {
                    // The left icon clears its red dot first. In doctor-detect mode the icon works
                    // as Back and finishes the activity; otherwise it slides to the drawer page.
                    case R.id.left_edge_image_relative:
                        clearLeftRedDot();
                        if (MainUIState.isJumpFromDoctorDetect()) {
                            finishFromQQSecureOrDoctorDetect();
                            break;
                        }
                        if (activityContext != null) {
                            FileLog.logError("MiuiVersionActivity", "跳转到更多界面了");
                            turnToDrawer();
                        }
                        break;
                    // Both big buttons send background command 4129 only after privacy consent,
                    // lock paging, report their counters and then run the backup or restore
                    // decision chain. Paging stays locked until a dismissal or a resume unlocks
                    // it.
                    case R.id.miui_version_btn_backup:
                        if (PrivacyDialogActivity.hasAllowed()) {
                            BgCmdAccessor.sendCommandWithParam(4129, (Parcelable) null);
                        }
                        noScrollPage();

                        SoftUseUploadController.reportCount(30207, false);
                        SoftUseUploadController.reportCount(30210, false);

                        handleClickBackup2();
                        break;
                    case R.id.miui_version_btn_restore:
                        if (PrivacyDialogActivity.hasAllowed()) {
                            BgCmdAccessor.sendCommandWithParam(4129, (Parcelable) null);
                        }
                        noScrollPage();

                        SoftUseUploadController.reportCount(30208, false);
                        SoftUseUploadController.reportCount(30210, false);

                        handleClickRestore();
                        break;
                    // The right-edge icon reports a counter and opens DoctorDetectNewActivity,
                    // using activityContext as the starting context.
                    case R.id.right_edge_image_relative:
                        SoftUseUploadController.reportCount(30561, false);
                        Intent intentSoft = new Intent().setClass(activityContext, DoctorDetectNewActivity.class);
                        activityContext.startActivity(intentSoft);
                        break;
                    // The red dot is cleared before the login check, so it stays cleared even if
                    // the user must log in first. Without a login, task 32 is recorded and the
                    // login flow starts instead of the software box.
                    case R.id.right_image_relative:
                        // 软件盒子点击
                        SoftUseUploadController.reportCount(30990, false);
                        topBar.setRightImageRedDotVisible(false, R.drawable.pimui_red_center);
                        RedDotManager.getInstance().setMainUiObterelRedDot(false);
                        if (!AccountApiProvider.getAccount().isLogined()) {
                            UiTaskManager.setTask(32);
                            LoginHelper.getInstance().login(MiuiVersionActivity.this, new ReturnOkAndFinishTask());
                            break;
                        }
                        SoftUseUploadController.reportCount(30991, false);
                        SoftwareBoxActivityV3.jump2Me(activityContext, ObterelEntryScene.MIUI_MAIN);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * First value shown by the slow 998 progress tick. resetSyncCounters sets it back to 95 before
     * each sync, and the tick stops adding once it reaches 99.
     */
    private int backupProgress = 95;

    /**
     * 软件备份逻辑结束回调
     */
    private final SoftLogicPresenter.DetailedResultCallback softLogicCallback = new SoftLogicPresenter.DetailedResultCallback() {
        // Called when software-backup logic ends. It must store the outcome before the call-log
        // step, because jumpToSyncResult and finishSyncAll read these fields later.
        @Override
        public void onDetailedResult(int recommendNum, int backupResult, int extra, int scene) {
            // The scene decides which result variant jumpToSyncResult shows. recommendNum replaces
            // recommendCount here rather than adding to it.
            softBackupResult = backupResult;
            syncScene = scene;
            recommendCount = recommendNum;
            SharedPrefsSettings.getInstance().putLong("L_T_S_S_A_A_A", System.currentTimeMillis());
            FileLog.logInfo("MiuiVersionActivity", "软件逻辑结束");
            continueSyncCallLog2();
        }
    };

    /* 是否正在备份通话记录 */
    private boolean callLogBackuping = false;

    /**
     * Passed to the call-log sync. Whatever the error code, it only reports and then runs
     * finishSyncAll on the UI thread with the saved contact-sync message, so the call-log outcome
     * never replaces the contact result.
     */
    public final ErrorCallback mCallLogForBigButtonListener = new ErrorCallback() {
        @Override
        public void onError(int errCode) {
            FileLog.logInfo("MiuiVersionActivity", "mCallLogForBigButtonListener errCode = " + errCode);
            ErrorReporter.getInstance().report("call_log_backup_big_btn", errCode, "");
            // Error code 0 counts as a successful call-log backup; any other value is reported as
            // a failure.
            if (errCode == 0) {
                SoftUseUploadController.reportCount(31110, false);
            } else {
                SoftUseUploadController.reportCount(31111, false);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishSyncAll(pendingMessage);
                }
            });
        }
    };

    /**
     * 99990 means no soft-logic scene has been reported. Other values choose the result-screen
     * variant in jumpToSyncResult and in the deferred-result path of finishSyncAll.
     */
    private int syncScene = 99990;
    /**
     * Number of recommended apps shown on the result screen. resetSyncCounters sets it to 0, the
     * recommendation loaders add to it, and the soft-logic callback overwrites it.
     */
    private int recommendCount = 0;// 卸载推荐个数
    /**
     * Software-backup status shown on the result screen. The soft-logic callback or
     * ObterelProtocolManager.checkStatus fills it in before the flow finishes.
     */
    private int softBackupResult = 0;// 软件备份结果

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which Android also sends with reason extra
     * "homekey" when Home is pressed. Only that Home case triggers the install reminder.
     */
    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        String reasonKey = "reason";
        String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                    && TextUtils.equals(intent.getStringExtra(reasonKey), homeKeyReason)) {
                ObterelNotifier.getInstance().notifyInstallReminder(true);
            }
        }
    };

    /**
     * Order matters here. doctorDetectLoginReturnNeedSync2 creates syncController before
     * setupTopBar builds dialogHelper with it, and initViewPager inflates rootView before
     * setupTopBar looks up views inside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 关闭App
        try {
            // An exit request finishes the activity before any initialization. A failure while
            // reading the intent is only logged, and startup continues.
            Intent mIntent = getIntent();
            boolean isExitApp = mIntent.getBooleanExtra(BelnoNorHomeActivity.EXTRA_EXIT_APP, false);
            if (isExitApp) {
                finish();
                return;
            }
        } catch (Exception e) {
            FileLog.logError(this.toString(), e.toString());
        }

        if (!appInited) {
            /* 初始化 */
            AppInitializer.initPrivacyModules(this.getApplication(), true);
            appInited = true;
        }

        doctorDetectLoginReturnNeedSync2();

        initViewPager();

        setupTopBar();
        turnToMain();
        initAfterCreate();
        // A failure to register the receiver is caught and printed so onCreate is not aborted.
        // onDestroy unregisters inside a matching try.
        try {
            registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Run last so the install task is queued only after views and listeners exist.
        postInitTask();

        final String cls = MiuiVersionActivity.class.getSimpleName();
        UsageReporter.reportUsage(cls);
    }

    /**
     * 进行初始化后没有时间要求的任务
     */
    private void postInitTask() {
        // Posting puts the install task behind the current main-looper work, so it runs after
        // onCreate returns instead of slowing it down.
        handler.post(new ObterelInstallTask(this));
    }

    /**
     * Resets the soft-update guard under the class lock, wires a new SyncAccessLayer with this
     * activity as sync and login callback, records the entry time and starts the startup checks.
     * Later code in onCreate depends on syncController and activityContext set here.
     */
    protected void doctorDetectLoginReturnNeedSync2() {
        synchronized (MiuiVersionActivity.class) {
            softUpdateHandled = false;
        }

        activityContext = this;

        syncController = new SyncAccessLayer(this, this);
        syncController.setSyncCallback(this);
        syncController.setLoginCallback(this);

        recordFirstPageTime();

        SoundPlayer.getInstance(getApplicationContext());
        ConfigFilePuller.pushInitConfigFiles();
        DoctorUtil.checkMultiPhoneNumber();

        ImageScanner.init(AppContext.context);

        SoftUpdateInstallCheck.checkSoftUpdateAsync();
    }

    /**
     * 记录进入首页的时间
     */
    private void recordFirstPageTime() {
        // Stores the entry time under pref key L_E_F_P_T on every call, overwriting the previous
        // value.
        long currentTs = System.currentTimeMillis();
        SharedPrefsSettings.getInstance().putLong("L_E_F_P_T", currentTs);
    }

    /**
     * Needs rootView from initViewPager and syncController from doctorDetectLoginReturnNeedSync2.
     * It also builds dialogHelper, which handleExtraBundle at its end depends on.
     */
    protected void setupTopBar() {
        topBar = (AndroidLTopbar) rootView.findViewById(R.id.miui_version_top_bar);
        topBar.setLeftImageView(true, clickListener, R.drawable.title_icon_more);
        topBar.setTitleText(getString(R.string.app_name));

        topBar.setNearRightImageView(true, clickListener, R.drawable.title_icon_history);
        topBar.setRightEdgeImageView(true, clickListener, R.drawable.more_icon_doctor_def);
        if (RedDotManager.getInstance().isMainUiObterelRedDot()) {
            topBar.setRightImageRedDotVisible(true, R.drawable.pimui_red_center);
        }

        // 首页图标更换逻辑
        long nowDate = System.currentTimeMillis();

        // The near-right icon is replaced only when strategy 100014 gives params, now lies inside
        // [start, end] with both ends included, and the icon string is not empty. For example,
        // with start 1000 and end 2000, now = 2000 still shows it, while 2001 keeps the default
        // icon.
        ObteRelConfig params = null;
        ObteRelStrategy strategy = ConfigStrategyFactory.getStrategy100014();
        if (strategy != null) {
            params = strategy.getObteRelConfigParam2();
        }

        if (params != null
                && params.obterelIconStartTime <= nowDate
                && nowDate <= params.obterelIconEndTime
                && !TextUtils.isEmpty(params.obterelIcon)) {
            ImageLoader.getInstance(AppContext.context).display(topBar.getNearRightImageView(),
                    params.obterelIcon, 0, 0);
        }

        rootView.findViewById(R.id.miui_version_btn_backup).setOnClickListener(clickListener);
        rootView.findViewById(R.id.miui_version_btn_restore).setOnClickListener(clickListener);

        localDataNumberView = (TextView) rootView.findViewById(R.id.miui_version_local_data_number);
        serverDataNumberView = (TextView) rootView.findViewById(R.id.miui_version_server_data_number);

        // Built here, after syncController exists, and before handleExtraBundle, which may use it
        // for the account-conflict dialog.
        dialogHelper = new BackupResultDialogHelper(this, syncController);
        initRedDotsAndRecommend();

        handleExtraBundle();

        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.status_bar_bg));
    }

    /**
     * Only in debug mode: the title shows whether the test or the production environment is in
     * use, replacing the app name set earlier.
     */
    private void updateDebugTitle() {
        if (!ConfigFacade.isDebugSwitch()) {
            return;
        }
        String title;
        if (!ConfigFacade.isTestEnvironment()) {
            title = "debug:正式环境";
        } else {
            title = "debug:测试环境";
        }
        topBar.setTitleText(title);
    }

    // 初始化主页推荐数据并刷新ui
    private void initRecommendData() {
        // The strategy may be null, and then no listener is set and the left red dot depends only
        // on RedDotManager.
        mainRecommend = ConfigStrategyFactory.getMainRecommendStrategy();
        if (mainRecommend != null) {
            FileLog.logInfo("MiuiVersionActivity", "mainRecommend != null");
            mainRecommend.setListener(new FrameworkCallback(this));
        }
    }

    /**
     * Holds the activity weakly so a pending strategy callback cannot keep a destroyed activity
     * alive. The view changes are posted with runOnUiThread before they touch the top bar.
     */
    private static final class FrameworkCallback implements MainRecommendStrategy.Listener {

        private WeakReference<MiuiVersionActivity> activityRef;

        FrameworkCallback(MiuiVersionActivity activity) {
            activityRef = new WeakReference<MiuiVersionActivity>(activity);
        }

        @Override
        public void onStatusChanged(boolean changed) {
            if (changed) {
                final MiuiVersionActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                FileLog.logInfo("MiuiVersionActivity", "framework != null");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both fields are checked again on the UI thread. If an earlier change has
                        // already nulled mainRecommend, this run does nothing, so the listener is
                        // unregistered only once.
                        if (activity.topBar != null && activity.mainRecommend != null) {
                            activity.topBar.setLeftImageRedDotVisible(true, R.drawable.pimui_red_center);
                            activity.mainRecommend.unregisterListener2();
                            activity.mainRecommend = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Startup work that needs the views: optional debug toast, background app registration, a
     * one-time platform dialog, news and red-dot loading, upgrade checks and the soft-update
     * listener, then the one-shot flags.
     */
    private void initAfterCreate() {

        if (ConfigFacade.isDebugSwitch()) {
            ToastUtil.showToastByResId(R.string.str_debug_tip, Toast.LENGTH_LONG);
        }

        registerWeChatApp();

        Intent mIntent = getIntent();
        if (mIntent != null) {
            boolean isOldVersionUpdate = mIntent.getBooleanExtra("IS_UPDATE_FROM_OLD_VERSION", false);
            // The upgrade-from-old-version extra goes into MiuiJumpUtil.shouldShowMiui, which
            // decides whether the change dialog appears. The shown flag is then set either way.
            if (MiuiJumpUtil.shouldShowMiui(isOldVersionUpdate)) {
                showMiuiChangeDialog();
            }
        }
        if (!MiuiJumpUtil.isMiuiShow()) {
            MiuiJumpUtil.setMiuiShow(true);
        }

        NewsScanManager.fetchAndSaveNewsScan();
        PelbeRenRedDotHandler.setRedDotFromLocalRecord(AppContext.context);

        SoftUpdateInstallCheck.checkAppUpgrade();

        // Registers backgroundCallback for type 8213. That is where the soft-update notices
        // handled by showSoftUpdate come from.
        BackgroundServiceClient.getInstance().addListenerForType(backgroundCallback, 8213);

        updateDebugTitle();

        DownloadCenter.getInstance().refreshNetworkState();

        InstallDialogHelper.showDownloadReminder(this);

        handleSyncFlags();
    }

    /**
     * Aliases are disabled on every launch. K_SC_R_F_D_S is a one-shot flag: when set it reports a
     * counter, clears itself and stores a timestamp, and only inside that branch is the
     * download-center red-dot flag checked and cleared.
     */
    private void handleSyncFlags() {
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

    /**
     * May run from the background listener after the screen started closing. It returns early for
     * a finishing activity, so the update flow is not started on it.
     */
    private void showSoftUpdate(SoftUpdateGalroDor value) {
        if (isFinishing()) {
            return;
        }
        UpdateHelper helper = new UpdateHelper();
        helper.saveVersion(value);
        helper.showUpdate(this, value);
    }

    /**
     * Runs every time the screen becomes visible. It reprocesses dirty sync tasks, rereads the
     * launch source, sets the left icon for doctor-detect mode, relabels the bottom texts and
     * starts a background recount of contacts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (syncController != null) {
            syncController.handleDirtyTask(true);
        }
        // 处理从手机管家启动的情况
        handleIntent3(getIntent());
        if (MainUIState.isJumpFromDoctorDetect()) {
            topBar.setLeftImageView(true, clickListener, R.drawable.pimui_back_def_white);
        } else {
            topBar.setLeftImageView(true, clickListener, R.drawable.title_icon_more);
        }
        refreshBottomTexts();

        SyncDelegate.notifyEnabled(AccountApiProvider.getAccount().isLogined());
        SyncDelegate.notifyReset();
        BackgroundServiceClient.getInstance().requestUploadCurrentApp2();

        FileLog.logInfo("MiuiVersionActivity", "calling refreshContactsCount() from MiuiVersionActivity.onStart");
        refreshContactsCount();
    }

    /**
     * Every resume reports exposure, decides between the SyvaTra screen and the permission page,
     * shows a deferred sync result, handles a sync request in the intent, unlocks paging and
     * refreshes the server count.
     */
    @Override
    protected void onResume() {
        super.onResume();

        FileLog.logInfo("MAIN EXPOSED", "_EMID_BELNONOR_MIUI_Exposed");
        SoftUseUploadController.reportCount(33600, false);

        boolean isNeedShowGuid = SyvaTraManager.getInstance().shouldShowSyvaTra();

        // Entering from the doctor-detect flow skips both the SyvaTra screen and the permission
        // page.
        if (!MainUIState.isJumpFromDoctorDetect()) {
            // 填分界面与权限页互斥
            if (isNeedShowGuid) {
                permissionRetainShown = true; // 如果弹出填分界面，权限页也不自动弹出
                // After a successful sync the SyvaTra screen is delayed by 3000 ms through message
                // -8999. onStop and both button flows remove that message, so leaving or starting
                // a new sync within those 3 seconds cancels it.
                if (SyvaTraManager.getInstance().getScene() == SyvaTraScene.SYNC_CONTACT_SUCCESS) {
                    // 从同步完成页跳转过来（不要立即弹出）
                    this.handler.sendEmptyMessageDelayed(-8999, 3 * 1000L);
                } else {
                    startActivity(new Intent(MiuiVersionActivity.this, SyvaTraActivity.class));
                }
            } else if (!permissionRetainShown) {
                // 尝试弹出权限页
                if (SyvaTraManager.getInstance().getScene() != null) {
                    // The permission page opens at most once per activity instance. It needs the
                    // successful-sync scene and a PermissionInfo whose retainRequired flag is
                    // true.
                    if (SyvaTraManager.getInstance().getScene() == SyvaTraScene.SYNC_CONTACT_SUCCESS) {
                        PermissionInfo pi = PermissionTipsHelper.buildPermissionInfo(PermissionInfo.Source.MAIN_SYNC_SUCCESS);
                        if (pi.retainRequired) {
                            permissionRetainShown = true;
                            PermissionRetainActivity.jump(MiuiVersionActivity.this, pi, 12346);
                        }
                    }
                }
            }
        }

        // Only the first resume reports which notification type opened the screen; type 1 and type
        // 2 have their own counters.
        if (this.exposureReportCount == 0) {
            if (notificationType == 1) {
                SoftUseUploadController.reportCount(30198, false);
            } else if (notificationType == 2) {
                SoftUseUploadController.reportCount(30441, false);
            }
            this.exposureReportCount++;
            FileLog.logDebug("MiuiVersionActivity", "mUploadTopbar == 0");
        }

        // N_A_E works as a one-shot flag: it is cleared before its counter is reported, so the
        // counter is sent once per set.
        if (SharedPrefsSettings.getInstance().getBoolean("N_A_E", false)) {
            SharedPrefsSettings.getInstance().putBoolean("N_A_E", false);
            SoftUseUploadController.reportCount(30200, false);
        }

        // A result that finishSyncAll deferred while the screen was stopped is shown on the first
        // resume. Both flags are cleared first, and resyncCount is reset after the jump.
        if (needRefreshOnResume) {
            needRefreshOnResume = false;
            if (pendingSyncResult) {
                pendingSyncResult = false;
                SyncContactResultActivity.jumpToMe(this, resultCode, resultStage, syncScene, 0, serverContactCount, ContactRecordCounter.getServerCallLogNum(), recommendCount, softBackupResult, isBackup, -1, resyncCount);
                resyncCount = 0;
            }
        }

        // notificationType is refreshed here for later passes. The intent extra
        // jump_from_pack_contacts = "sync" starts a backup login sync; setIntent(null) consumes it
        // so later resumes do not start it again.
        final Intent i = getIntent();
        if (i != null) {
            notificationType = i.getByteExtra("NOTIFICATION_TYPE", (byte) 0);

            final String jumpType = i.getStringExtra("jump_from_pack_contacts");
            if (null != jumpType && jumpType.equals("sync")) {
                setIntent(null);
                callLogBackuping = false;
                syncController.startLoginSync(true);
            }
        }

        // Paging is unlocked on every resume, including when the user comes back from a result
        // screen.
        scrollPageEnable();

        // 刷新服务器联系人个数
        refreshServerCount();
    }

    /**
     * Marks the screen as hidden so a sync that finishes now defers its result, and cancels the
     * delayed -8999 screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FileLog.logInfo("MiuiVersionActivity", "onStop()");
        needRefreshOnResume = true;

        handler.removeMessages(-8999);
    }

    /**
     * Labels are set from resources on every start. The left icon is chosen by doctor-detect mode,
     * the same way onStart does it.
     */
    private void refreshBottomTexts() {
        TextView textView = (TextView) rootView.findViewById(R.id.miui_version_btn_backup_tv);
        textView.setText(R.string.str_other_data_backup);
        textView = (TextView) rootView.findViewById(R.id.miui_version_btn_restore_tv);
        textView.setText(R.string.str_other_data_restore);
        textView = (TextView) rootView.findViewById(R.id.miui_version_local_data_title);
        textView.setText(R.string.local_title);
        textView = (TextView) rootView.findViewById(R.id.miui_version_server_data_title);
        textView.setText(R.string.server_title);

        if (MainUIState.isJumpFromDoctorDetect()) {
            topBar.setLeftImageView(true, clickListener, R.drawable.pimui_back_def_white);
        } else {
            topBar.setLeftImageView(true, clickListener, R.drawable.title_icon_more);
        }
    }

    // back 监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // bNeedExit is true only for the first Back down event (repeat count 0) while the activity
        // is not finishing. Holding Back does not count extra presses.
        boolean bNeedExit = keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !isFinishing();
        // Doctor-detect mode clears both flags and finishes without any exit hint.
        if (MainUIState.isJumpFromDoctorDetect()) {
            MainUIState.setSyncFlag(false);
            MainUIState.setJumpFromDoctorDetect(false);
            finish();
            bNeedExit = false;
        }

        // On the drawer page any key goes back to the home page and is consumed.
        if (mainViewPager != null && mainViewPager.getCurrentItem() == 0) {
            turnToMain();
            return true;
        } else {
            if (bNeedExit) {
                if (isFinishing()) {
                    return true;
                }
                // First press of a sequence: the install dialog, the permission page or a toast.
                // The install dialog and the toast stamp the time; the permission page leaves it
                // at 0.
                if (lastBackPressTime == 0) {
                    // 曾经提示过
                    if (exitHintShown) {
                        Toast.makeText(this, getString(R.string.mainui_click_again_to_exit), Toast.LENGTH_SHORT).show();
                        lastBackPressTime = System.currentTimeMillis();
                        return true;
                    }

                    PermissionInfo pi = PermissionTipsHelper.buildPermissionInfo(PermissionInfo.Source.EXIT_APP);

                    // 软件盒子安装弹窗逻辑
                    if (InstallDialogHelper.shouldShowInstallDialog()) {
                        exitHintShown = true;
                        InstallDialogHelper.showInstallDialogIfFinished(this);
                        lastBackPressTime = System.currentTimeMillis();
                        return true;
                    } else if (!pi.retainRequired || permissionRetainShown) {
                        // 不需要权限挽留，或已经显示过权限页
                        exitHintShown = true;
                        Toast.makeText(this, getString(R.string.mainui_click_again_to_exit), Toast.LENGTH_SHORT).show();
                        lastBackPressTime = System.currentTimeMillis();
                        return true;
                    } else {
                        // 显示权限页
                        permissionRetainShown = true;
                        exitHintShown = true;
                        // The time stays 0 here, so the check below sees a gap of more than 2000
                        // ms, shows the toast and stamps the time as well.
                        PermissionRetainActivity.jump(this, pi, 12345);
                    }
                }

                // For example, with a hint at 5,000, a press at 6,500 gives 1,500 and exits. A
                // press at 7,200 gives 2,200, which is more than 2000, so the toast is shown again
                // and the time is stamped again.
                if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000L) {
                    Toast.makeText(this, getString(R.string.mainui_click_again_to_exit), Toast.LENGTH_SHORT)
                            .show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    // LAST_SHUT_DOWN_SUC is written before finish so the next start can tell the
                    // app exited through this path.
                    SharedPrefsSettings.getInstance().putBoolean("LAST_SHUT_DOWN_SUC", true);
                    finish();
                }
                return true;
            }
            // Keys other than the first Back press go to the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 处理从手机管家等外部调用的情况
     */
    private void handleIntent3(Intent intent) {
        // A product byte of 1 or the matching product package marks the sync flag and reports an
        // entry counter. Otherwise a launch from the transfer package is only logged and reported.
        // Bundle.getByte returns 0 when the key is missing.
        if (intent == null) {
            FileLog.logInfo("MiuiVersionActivity", "handleIntent():intent == null");
            return;
        }
        Bundle data = intent.getExtras();
        if (data == null) {
            return;
        }
        byte product = data.getByte("product");
        String productPackage = data.getString("product_package");

        if (1 == product || (productPackage != null && "com.tencent.qqpimsecure".equals(productPackage))) {
            FileLog.logError("MiuiVersionActivity", "INTENT_PRODUCT_QQSECURE");
            MainUIState.setSyncFlag(true);
            SoftUseUploadController.reportCount(30077, false);
        } else {
            String qqtransferPackageName = data.getString("qqtransfer_productPackage");
            int qqtransferVersionCode = data.getInt("qqtransfer_product_version_code", -1);
            FileLog.logInfo("MiuiVersionActivity", "qqtransferVersionCode = " + qqtransferVersionCode);
            if (!TextUtils.isEmpty(qqtransferPackageName) && qqtransferPackageName.equals("com.tencent.transfer")) {
                FileLog.logDebug("MiuiVersionActivity", "mainui3 jump from qqtransfer");
                FileLog.logDebug("MiuiVersionActivity", "mainui3 qqtransferPackageName = " + qqtransferPackageName);
                SoftUseUploadController.reportCount(30495, false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent mIntent) {
        super.onNewIntent(mIntent);
        // 关闭App
        try {
            boolean isExitApp = mIntent.getBooleanExtra(BelnoNorHomeActivity.EXTRA_EXIT_APP, false);
            if (isExitApp) {
                finish();
                return;
            }
        } catch (Exception e) {
            FileLog.logError(this.toString(), e.toString());
        }
        setIntent(mIntent);

        notificationType = mIntent.getByteExtra("NOTIFICATION_TYPE", (byte) 0);

        final Intent radAgain = getIntent();
        // Both the force-update confirm and the force-update cancel finish the activity. The page
        // extra defaults to 1, so the home page is shown unless page 0 is requested.
        if (isForceUpdateCancel(radAgain)) {
            finish();
        } else if (isForceUpdateOk(radAgain)) {
            finish();
        }

        final int iPage = radAgain.getIntExtra("page", 1);
        if (iPage != 0) {
            turnToMain();
        }
    }

    /**
     * 是否用户取消了强制软件升级
     */
    private boolean isForceUpdateCancel(Intent intent) {
        // Missing intent or missing extra both count as not cancelled.
        boolean bCancelc = false;
        if (intent != null) {
            bCancelc = intent.getBooleanExtra("exit_app_force_update_cancel", false);
        }
        return bCancelc;
    }

    /**
     * 是否用户同意升级
     */
    private boolean isForceUpdateOk(Intent intent) {
        // Same defaults as the cancel check: a null intent or a missing extra gives false.
        boolean bOK = false;
        if (intent != null) {
            bOK = intent.getBooleanExtra("exit_app_force_update_ok", false);
        }
        return bOK;
    }

    /**
     * 刷新联系人个数
     */
    @Override
    public void refreshContactsCount() {
        // Both counts load on the background executor. The local count comes back as handler
        // message 14; the server counter receives this activity as its IGetRecordNumObserver.
        refreshServerContacts();
        refreshLocalContacts();
    }

    private void refreshServerContacts() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Constructed and started on a worker thread, so the counter can do blocking work
                // without holding up the main thread.
                new ContactRecordCounter(MiuiVersionActivity.this).start();
            }
        });
    }

    /**
     * Message 14 is sent twice. The first message carries only the count and also resets
     * localChangeResult to null, so the number shows quickly. The second message carries the same
     * count with the slower CollectResult. A backup clicked in between sees null and loads fresh
     * change data itself.
     */
    private void refreshLocalContacts() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int num = StatisticsFactory.getStatisticsUtil().getLocalContactNum(MiuiVersionActivity.this);
                Message msg1 = new Message();
                msg1.what = 14;
                msg1.arg1 = num;
                handler.sendMessage(msg1);
                AccountInfo2 accInfo = getSyncAccount();
                // 可能比较耗时
                FileLog.logInfo("MiuiVersionActivity", "calling from MiuiVersionActivity.checkLocalContactChange");
                CollectResult localRec = StatisticsFactory.getStatisticsUtil().syncCollectLocalDataChange(
                        1, accInfo.account, true, true);
                // The local count is handed to SyncManager before the second message is sent.
                SyncManager.setPendingCode(num);
                Message msg2 = new Message();
                msg2.what = 14;
                msg2.arg1 = num;
                msg2.obj = localRec;
                handler.sendMessage(msg2);
            }
        });
    }

    @Override
    public void getRecordNumFinished(Message msg) {
        if (msg.what == 1) {
            if (this.isFinishing()) {
                return;
            }
            if (msg.arg1 == 0) {
                handler.sendEmptyMessage(15);
            } else if (msg.arg1 == 2) {
                handler.sendEmptyMessage(15);
            }
        }
    }

    /**
     * Converts the logged-in account into the protocol form. The worker threads read its account
     * field for change collection.
     */
    private AccountInfo2 getSyncAccount() {
        return AccountApiProvider.getAccount().toProto();
    }

    /**
     * Dialog registered with DialogManager under this class, so DialogManager.dismissAll in
     * onDestroy can close it.
     */
    private void showMiuiChangeDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, MiuiVersionActivity.class);
        builder.setSecondaryMessageRes(R.string.miui_change_dialog_wording).setMessageRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create(1);
        dialog.show();
    }

    @Override
    public void showCustomDialog(int dialogId, int arg) {
        FileLog.logInfo("MiuiVersionActivity", "showCustomDialog id = " + dialogId);
        switch (dialogId) {
            case 1: {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, MiuiVersionActivity.class);
                builder.setSecondaryMessageRes(R.string.dialog_net_access_err)
                        .setMessageRes(R.string.str_warmtip_title)
                        .setIconRes(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingsLauncher.openSettings(MiuiVersionActivity.this);
                            }
                        });
                builder.create(1).show();
                break;
            }
            case 2:
                showPimPwdDialog();
                break;
            case 4:
                ErrorDialogs.showNetworkError(this);
                break;
            case 6:
                ErrorDialogs.showVersionLimit(this);
                break;
            case 7:
                ErrorDialogs.showServiceMaintain(this);
                break;
            case 8:
                ErrorDialogs.showUnknownError(this, arg);
                break;
            default:
                break;
        }
    }

    @Override
    public void logicSyncProgressChanged(int actionId, int arg1, int arg2) {
        Message msg = handler.obtainMessage(actionId, arg1, arg2);
        handler.sendMessage(msg);
    }

    @Override
    public void logicSyncProgressChanged(int actionId, PMessage message) {
        Message msg = handler.obtainMessage(actionId, message);
        handler.sendMessage(msg);
    }

    @Override
    public void getUserIdFinished(int errCode, int userId) {
        handler.sendMessage(handler.obtainMessage(65537, errCode, userId));
    }

    @Override
    public void loginReturnNeedSync() {
        int currentTaskType = UiTaskManager.getNormalTask();
        FileLog.logError("MiuiVersionActivity", "removeTask 这里");
        UiTaskManager.removeTask();
        switch (currentTaskType) {
            case 18:
                handleClickBackup2();
                break;
            case 19:
                handleClickRestore();
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized so two message-15 arrivals cannot both see the flag still true and start two
     * backups.
     */
    private synchronized void handlePendingBackup() {
        if (pendingBackup) {
            pendingBackup = false;
            handleClickBackup2();
        }
    }

    /**
     * Ids 8201 and 8224 are left out before the switch. 8192 marks the start (cached
     * recommendations, running flag, screen kept on), 8195 updates progress, 8216 ends the sync,
     * and other ids do nothing.
     */
    private void handleProgressMessage(PMessage message) {
        if (message == null) {
            return;
        }
        FileLog.logInfo("MiuiVersionActivity", "uiProgressChanged():id=" + message.msgId + ",arg1=" + message.arg1);
        int msgId = message.msgId;
        if (msgId != 8201 && msgId != 8224) {
            switch (msgId) {
                case 8192:
                    SyncContactRecommender.getInstance().deliverCached();
                    RunningState.setRunning(true);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case 8193:
                case 8194:
                case 8196:
                case 8197:
                    break;
                case 8195:// 正在同步
                    updateProgressDialog(message);
                    break;
                case 8216:
                    handleSyncAllFinished(message);
                    break;
                default:
                    break;
            }
        }
    }

    // 同步所有通讯录结束
    private void handleSyncAllFinished(PMessage message) {
        // The upload report runs for every finish. callLogBackuping tells whether this finish
        // belongs to the call-log sync; in that case only the flag is cleared, because
        // mCallLogForBigButtonListener ends the flow.
        FileLog.logInfo("MiuiVersionActivity", "handleEstateSyncAllFinished()");
        uploadSyncResult(message);
        if (!callLogBackuping) {
            RunningState.setRunning(false);
            pendingMessage = message;
            // needBackupSoft2 returns false, so a backup takes the second branch, loading
            // recommendations off the main thread before the call-log step, and a restore goes to
            // loadRecommendAndFinish.
            if (isBackup && needBackupSoft2()) {
                FileLog.logInfo("MiuiVersionActivity", "");
                handler.sendEmptyMessageDelayed(998, 800L);
                if (progressDialog != null) {
                    progressDialog.setTitle(getString(R.string.backuping_soft_dialog_title));
                }
                new SoftLogicPresenter(softLogicCallback).handleSoftLogicAsync(needBackupSoft2());

            } else if (isBackup && !needBackupSoft2()) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        loadRecommendAndContinue();
                    }
                });
            } else if (isBackup) {
                FileLog.logInfo("MiuiVersionActivity", "NO soft backup isBackup true");
                continueSyncCallLog2();
            } else {
                loadRecommendAndFinish();
            }
        } else {
            FileLog.logInfo("MiuiVersionActivity", "ESTATE_SYNC_ALL_FINISHED 2");
            this.callLogBackuping = false;
        }
    }

    /**
     * Reports only the first result in the list, and only when its version is 1. Any cast or other
     * exception is caught and printed so reporting cannot break the finish flow.
     */
    private void uploadSyncResult(PMessage message) {
        try {
            //获取本次同步结果
            if (null == message || message.msgId != 8216 || null == message.obj1) {
                return;
            }
            List resultList = (List) message.obj1;
            if (resultList.size() <= 0) {
                return;
            }
            ProtocolConfig protocolConfig = (ProtocolConfig) resultList.get(0);
            if (null == protocolConfig) {
                return;
            }
            //只解析通讯录
            if (protocolConfig.getVersion() != 1) {
                return;
            }
            SyncAutoBackupUpload syncAutoBackupUpload = new SyncAutoBackupUpload();
            syncAutoBackupUpload.setErrorCode(protocolConfig.getRetries());
            syncAutoBackupUpload.setSuccessCode(protocolConfig.getState());
            syncAutoBackupUpload.setSyncType(protocolConfig.getProtocolId());
            //上报
            syncAutoBackupUpload.upload();
            FileLog.logInfo("MiuiVersionActivity", " SYNC RESULT UPLOAD : " + syncAutoBackupUpload.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉取推荐内容后结束同步
     */
    private void loadRecommendAndFinish() {
        // Counts recommended apps with versionCode 1 inside installed topics and among the
        // featured items, adding to recommendCount. It then stores the status and finishes on the
        // UI thread. For example, a topic with two such apps plus one such featured app adds 3.
        ObterelProtocolManager.requestRecoverList(new LocalAppScanner(AppContext.context).loadLocalApps(false, false,
                false, false, false, new ArrayList()), -1, new ObterelProtocolManager.ObterelRecoverCallback() {

            @Override
            public void onRecover(int errCode, ObterelRecoverObjectResult result) {
                if (errCode == 0) {
                    SoftUseUploadController.reportCount(32490, false);
                    if (result != null) {
                        for (BaseItemInfo topicOrApp : result.installedItems) {
                            if (topicOrApp instanceof TopicInfo) {
                                List<RcmAppInfo> rcmApps = ((TopicInfo) topicOrApp).apps;
                                if (rcmApps != null) {
                                    for (RcmAppInfo rcmApp : rcmApps) {
                                        if (rcmApp.versionCode == 1) {
                                            recommendCount++;
                                        }
                                    }
                                }
                            }
                        }
                        // Only top-level RcmAppInfo entries count here; topic entries among the
                        // featured items are skipped.
                        for (BaseItemInfo topicOrApp : result.featuredItems) {
                            if (topicOrApp instanceof RcmAppInfo && ((RcmAppInfo) topicOrApp).versionCode == 1) {
                                recommendCount++;
                            }
                        }
                    }
                } else {
                    SoftUseUploadController.reportCount(32491, false);
                }
                // Status is requested whatever errCode was, so a failed list request still reaches
                // finishSyncAll through this callback.
                ObterelProtocolManager.checkStatus(new ObterelProtocolManager.StatusCallback() {

                    @Override
                    public void onStatus(int status) {
                        FileLog.logInfo("MiuiVersionActivity", "result " + status);
                        softBackupResult = status;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                finishSyncAll(pendingMessage);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 拉取推荐内容后继续备份通话记录
     */
    private void loadRecommendAndContinue() {
        // Same counting as loadRecommendAndFinish. Only the last step differs: it continues to the
        // call-log stage instead of finishing.
        ObterelProtocolManager.requestRecoverList(new LocalAppScanner(AppContext.context).loadLocalApps(false, false,
                false, false, false, new ArrayList()), -1, new ObterelProtocolManager.ObterelRecoverCallback() {

            @Override
            public void onRecover(int errCode, ObterelRecoverObjectResult result) {
                if (errCode == 0) {
                    SoftUseUploadController.reportCount(32490, false);
                    if (result != null) {
                        for (BaseItemInfo topicOrApp : result.installedItems) {
                            if (topicOrApp instanceof TopicInfo) {
                                List<RcmAppInfo> rcmApps = ((TopicInfo) topicOrApp).apps;
                                if (rcmApps != null) {
                                    for (RcmAppInfo rcmApp : rcmApps) {
                                        if (rcmApp.versionCode == 1) {
                                            recommendCount++;
                                        }
                                    }
                                }
                            }
                        }
                        for (BaseItemInfo topicOrApp : result.featuredItems) {
                            if (topicOrApp instanceof RcmAppInfo && ((RcmAppInfo) topicOrApp).versionCode == 1) {
                                recommendCount++;
                            }
                        }
                    }
                } else {
                    SoftUseUploadController.reportCount(32491, false);
                }

                // Here the status callback continues to the call-log stage; continueSyncCallLog2
                // posts its own UI work, so this may run on any thread.
                ObterelProtocolManager.checkStatus(new ObterelProtocolManager.StatusCallback() {

                    @Override
                    public void onStatus(int status) {
                        FileLog.logInfo("MiuiVersionActivity", "result " + status);
                        softBackupResult = status;
                        continueSyncCallLog2();
                    }
                });
            }
        });
    }

    /**
     * 继续同步通话记录
     */
    private void continueSyncCallLog2() {
        // Safe to call from worker callbacks: the title change is posted to the UI thread, and the
        // call-log decision runs right away on the calling thread.
        FileLog.logInfo("MiuiVersionActivity", "continueSyncCallLog()");

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setTitle(getString(R.string.backuping_Call_Log_dialog_title));
                }
            }
        });
        FileLog.logInfo("MiuiVersionActivity", "mIsCallLogBackuping false");
        doContinueSyncCallLog2(mCallLogForBigButtonListener);
    }

    /**
     * With READ_CALL_LOG granted, syncController is recreated on the UI thread if needed, and the
     * type 2 sync then starts on the executor. callLogBackuping is set first, so the 8216 that
     * follows is taken as the call-log finish. Without the permission, the flow finishes at once.
     */
    private void doContinueSyncCallLog2(final ErrorCallback listener) {

        FileLog.logInfo("MiuiVersionActivity", "doContinueSyncCallLog()");
        if (needBackupCallLog2()) {
            FileLog.logInfo("MiuiVersionActivity", "needBackupCallLog true");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (syncController == null) {
                        syncController = new SyncAccessLayer(MiuiVersionActivity.this, MiuiVersionActivity.this);
                        syncController.setSyncCallback(MiuiVersionActivity.this);
                        syncController.setLoginCallback(MiuiVersionActivity.this);
                    }
                    BackgroundExecutor.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            FileLog.logInfo("MiuiVersionActivity", "backupCallLog operateInfo");
                            callLogBackuping = true;
                            syncController.startSyncTask((short) 2, true, true, listener);
                        }
                    });
                }
            });
        } else {
            FileLog.logInfo("MiuiVersionActivity", "needBackupCallLog false");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    finishSyncAll(pendingMessage);
                }
            });
        }
    }

    private boolean needBackupCallLog2() {
        // Permission state decides both whether the call-log step runs and how
        // updateProgressDialog caps progress.
        return PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG);
    }

    /**
     * Called before every backup or restore. It stops any running 998 tick and resets scene,
     * recommendations, soft result and tick start, so values from an earlier sync do not reach the
     * next result screen.
     */
    private void resetSyncCounters() {
        handler.removeMessages(998);
        syncScene = 99990;
        recommendCount = 0;
        softBackupResult = 0;
        backupProgress = 95;
    }

    /**
     * obj1 read as a Boolean flags the photo phase and changes the title by sync mode: 13 gives
     * the backup-photo title and 2 the restore-photo title. A missing dialog ignores the update.
     */
    private void updateProgressDialog(PMessage message) {
        if (progressDialog == null) {
            return;
        }
        Boolean isPhoto = (Boolean) message.obj1;
        if (isPhoto != null && isPhoto) {
            if (SyncInitProcessor.getSyncMode() == 13) {
                progressDialog.setTitle(getString(R.string.backuping_contact_dialog_title_photo));
            } else if (SyncInitProcessor.getSyncMode() == 2) {
                progressDialog.setTitle(getString(R.string.restoring_contact_dialog_title_photo));
            }
        }

        // During a backup progress is capped. In the call-log phase values of 99 or more show 99,
        // and other call-log updates are dropped. For example, arg1 100 during the call-log backup
        // shows 99, which leaves 100 for finishSyncAll. A restore always shows arg1 as it is.
        if (isBackup) {
            if (needBackupCallLog2() && message.arg1 >= 99 && callLogBackuping) {
                FileLog.logInfo("MiuiVersionActivity", "needBackupCallLog() >= BACKUP_CALLLOG_MAX_SCORE");
                progressDialog.setProgress(99);
            } else if (needBackupSoft2() && message.arg1 > 95) {
                FileLog.logInfo("MiuiVersionActivity", "needBackupSoft() >= BACKUP_SOFT_MAX_SCORE");
                progressDialog.setProgress(95);
            } else if (callLogBackuping) {
                FileLog.logInfo("MiuiVersionActivity", "mIsCallLogBackuping true");
            } else {
                FileLog.logInfo("MiuiVersionActivity", "mIsCallLogBackuping false");
                progressDialog.setProgress(message.arg1);
            }
        } else {
            progressDialog.setProgress(message.arg1);
        }
    }

    /**
     * 弹出手机密码对话框
     */
    private void showPimPwdDialog() {
        // Skipped when finishing or when the password screen is already open. Request code 1
        // brings the result back to the password case in onActivityResult.
        FileLog.logInfo("MiuiVersionActivity", "onCreatePimPwd()");
        if (!this.isFinishing() && !PimPwdDialogActivity.isOn) {
            Intent intent = new Intent();
            intent.setClass(this, PimPwdDialogActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLog.logInfo("MiuiVersionActivity", "onActivityResult");
        switch (requestCode) {
            case 512:
                if (MainUIState.isJumpFromDoctorDetect()) {
                    MainUIState.setJumpFromDoctorDetect(false);
                    finish();
                }
                if ("com.tencent.mobileqq".equals(productPackage)) {
                    finish();
                }
                break;
            case 12345:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            case 0:
                if (resultCode == RESULT_OK) {
                    if (syncController != null) {
                        syncController.handleDirtyTask(true);
                    }
                    SoftUseUploadController.reportCount(30216, false);
                    SoftUseUploadController.reportCount(30217, false);
                    break;
                }
                SoftUseUploadController.reportCount(30216, false);
                if (MainUIState.isJumpFromDoctorDetect()) {
                    topBar.setLeftViewEnable(true);
                }
                break;
            case 1:
                // After a correct password the pending task decides what runs. 18 starts the
                // backup sync directly, skipping the checks in handleClickBackup2; 19 reruns
                // restore; anything else resumes dirty tasks.
                if (resultCode == RESULT_OK) {
                    // 通讯录加密密码验证成功
                    UserIdentityProcessor.getInstance().setCheckPim(false);
                    int currentTaskType = UiTaskManager.getNormalTask();
                    if (currentTaskType == 18) {
                        FileLog.logError("MiuiVersionActivity", "removeTask 这里");
                        UiTaskManager.removeTask();
                        startSyncFlow();
                    } else if (currentTaskType == 19) {
                        FileLog.logError("MiuiVersionActivity", "removeTask 这里");
                        UiTaskManager.removeTask();
                        handleClickRestore();
                    } else {
                        syncController.handleDirtyTask(true);
                    }

                    SoftUseUploadController.reportCount(30215, false);
                    SoftUseUploadController.reportCount(30214, false);
                    break;
                }
                // On cancel the dialog is closed and the pending task dropped, so the button has
                // to be pressed again.
                if (resultCode == RESULT_CANCELED) {
                    // 用户手动取消
                    FileLog.logInfo("MiuiVersionActivity", "onActivityResult():REQUEST_CODE_FOR_PIM_PWD,RESULT_CANCELED");
                    cancelPimPwdVerify();

                    if (MainUIState.isJumpFromDoctorDetect()) {
                        topBar.setLeftViewEnable(true);
                    }

                    SoftUseUploadController.reportCount(30214, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 只是创建对话框，不包含进度更新逻辑
     */
    private void showProgressDialog(boolean isBackup) {
        // Does nothing while a dialog is showing, so a repeated message 4 or a second entry into
        // the backup chain does not stack dialogs. The new dialog is not cancelable and sends
        // ProgressObserver callbacks of type 1 to onUserCancel and onUserStop.
        if (progressDialog != null && progressDialog.isShowing()) {
            FileLog.logInfo("MiuiVersionActivity", "progressTccSyncDialogCreate is showing");
            return;
        }
        final int titleId;
        final int messageId;
        if (isBackup) {
            titleId = R.string.backuping_contact_dialog_title;
            messageId = R.string.contact_backup_dialog_title;
        } else {
            titleId = R.string.restoring_contact_dialog_title;
            messageId = R.string.contact_restoring_dialog_title;
        }

        // Keep-screen-on is set here and cleared in finishSyncAll. Message 8192 sets it again on
        // start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressDialog = new ProgressDisplayDialog(this, new DialogParams());
        progressDialog.setObserverAndType(this, 1);
        progressDialog.hideBtns();
        progressDialog.setTitleRes(titleId, messageId);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    /**
     * Paging is always unlocked, even with no dialog. progressDialog is nulled only when it was
     * showing, so one already hidden by onUserStop keeps its reference.
     */
    private void dismissProgressDialog() {
        scrollPageEnable();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Ends any sync. The 998 tick, the SMS flag and keep-screen-on are cleared before the
     * finishing check, so they are undone even while the activity is closing.
     */
    private void finishSyncAll(PMessage msg) {
        FileLog.logInfo("MiuiVersionActivity", "syncAllFinished()");
        handler.removeMessages(998);

        OtherDataSyncActivity.mUserSyncingSMS = false;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (isFinishing()) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.setProgress(100);
        }

        if (MainUIState.isJumpFromDoctorDetect()) {
            topBar.setLeftViewEnable(true);
        }

        // The task is removed before the null checks, so a missing message still leaves no task
        // pending.
        UiTaskManager.removeTask();
        List resultList = null;
        if (msg == null) {
            return;
        }
        if (msg.obj1 != null) {
            resultList = (List) msg.obj1;
        }
        if (resultList == null) {
            FileLog.logError("MiuiVersionActivity", "syncAllFinished():resultList == null");
            return;
        }
        // Results are handled one by one. A null entry or a missing dialogHelper returns at once
        // and skips the uploads and the count refresh at the end of the method.
        for (int i = 0, listCount = resultList.size(); i < listCount; ++i) {
            ProtocolConfig syncResult = (ProtocolConfig) resultList.get(i);
            if (syncResult == null) {
                FileLog.logError("MiuiVersionActivity", "syncAllFinished():result == null");
                return;
            }
            if (dialogHelper == null) {
                return;
            }
            dialogHelper.setHost(syncResult);
            int errCode = syncResult.getState();
            FileLog.logInfo("MiuiVersionActivity", "syncAllFinished():syncResult = " + errCode);
            if (errCode == 0) {
                UseStateTracker.getInstance().finishWithCode(syncResult.getProtocolId());
            } else {
                UseStateTracker.getInstance().handleResult(syncResult.getProtocolId(), syncResult.getRetries());
            }
            if (errCode == 0) {
                if (MiuiJumpUtil.isMiuiVersion()) {
                    SoftUseUploadController.reportCount(30218, false);
                }
                clearActiveUpdate();
            }

            // The local count is read again here. A restore that leaves the count unchanged gets
            // the guide dialog instead of the result screen. For example, 120 before and 120 after
            // gives the dialog, while 120 to 135 opens the result screen. A backup always opens
            // the result screen.
            int localNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(this);
            reportLastSyncNum(errCode, localNum);

            dismissProgressDialog();

            if (!needRefreshOnResume) {
                if (isBackup || (localNum != localCountBeforeRestore)) {
                    jumpToSyncResult(errCode, syncResult);
                } else {
                    showTwoButtonDialog(R.string.str_warmtip_title, R.string.contact_restore_contact_num_not_change,
                            R.string.str_look_guide, R.string.str_restore_success);
                }
            }

            // Stopped screen: the result is saved for onResume. On success a known soft-logic
            // scene becomes code 99991 with the scene as stage, and scene 99993 becomes code 99993
            // with recommendCount as stage.
            if (!this.isFinishing() && needRefreshOnResume) {
                // 隐藏了界面，稍后展示结果
                pendingSyncResult = true;
                resultCode = errCode;
                resultStage = syncResult.getRetries();
                if (resultCode == 0) {
                    if (SoftLogicPresenter.isKnownResultCode(syncScene)) {
                        resultCode = 99991;
                        resultStage = syncScene;
                    } else if (syncScene == 99993) {
                        resultCode = 99993;
                        resultStage = recommendCount;
                    } else if (syncScene == 99992) {
                        syncScene = 99992;
                    }
                }
            }
        }

        SoftUseUploadManager.uploadImmediately();

        ReportManager.getInstance().flush();

        FileLog.logInfo("MiuiVersionActivity", "calling refreshContactsCount() from MiuiVersionActivity.syncAllFinished");
        refreshContactsCount();

        PelbeRenProblemHandler.updateProblem(109, false, 0);
    }

    /**
     * Only a successful sync records LAST_SYNC_CONTACT_NUM and reports a backup or restore
     * operation. A failed sync leaves the stored count alone.
     */
    private void reportLastSyncNum(int errCode, int localContactCount) {
        // 同步成功时，需要纪录最新联系人数量
        if (errCode == 0) {
            SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", localContactCount);
            BelnoNorOperationObject object = new BelnoNorOperationObject();
            if (isBackup) {
                object.kind = BelnoNorOperationObject.OperationKind.MIUI_BACKUP_CONTACT;
            } else {
                object.kind = BelnoNorOperationObject.OperationKind.MIUI_RESTORE_CONTACT;
            }
            object.action = BelnoNorOperationObject.OperationAction.ADD;
            OperationReporter.report(7, object);
        }
    }

    /**
     * A successful backup picks variant 99990, 99991 (a known scene, passed as an extra), 99993,
     * or 99992 for any other scene. Failures and restores turn known scenes into 99991 and pass
     * syncScene twice. resyncCount resets afterwards, and doctor-detect mode finishes.
     */
    private void jumpToSyncResult(int errCode, ProtocolConfig syncResult) {
        int syncStage = syncResult.getRetries();
        int sessionId = syncResult.getSessionId();
        FileLog.logInfo("MiuiVersionActivity", "syncErrCode:syncStage = " + syncStage + ":" + sessionId);
        if (isBackup) {
            if (errCode == 0) {
                if (syncScene == 99990) {
                    SyncContactResultActivity.jumpToMe(this, 0, syncStage, 99990, 0, serverContactCount, ContactRecordCounter.getServerCallLogNum(), recommendCount, softBackupResult, true, sessionId, resyncCount);
                } else if (SoftLogicPresenter.isKnownResultCode(syncScene)) {
                    SyncContactResultActivity.jumpToMe(this, 0, syncStage, 99991, syncScene, serverContactCount, ContactRecordCounter.getServerCallLogNum(), recommendCount, softBackupResult, true, sessionId, resyncCount);
                } else if (syncScene == 99993) {
                    SyncContactResultActivity.jumpToMe(this, 0, syncStage, 99993, 0, serverContactCount, ContactRecordCounter.getServerCallLogNum(), recommendCount, softBackupResult, true, sessionId, resyncCount);
                } else {
                    SyncContactResultActivity.jumpToMe(this, 0, syncStage, 99992, 0, serverContactCount, ContactRecordCounter.getServerCallLogNum(), recommendCount, softBackupResult, true, sessionId, resyncCount);
                }
            } else {
                if (SoftLogicPresenter.isKnownResultCode(syncScene)) {
                    syncScene = 99991;
                }
                SyncContactResultActivity.jumpToMe(this, errCode, syncStage, syncScene, syncScene, serverContactCount, ContactRecordCounter.getServerCallLogNum(), recommendCount, softBackupResult, true, sessionId, resyncCount);
            }
        } else {
            if (SoftLogicPresenter.isKnownResultCode(syncScene)) {
                syncScene = 99991;
            }
            SyncContactResultActivity.jumpToMe(this, errCode, syncStage, syncScene, syncScene, serverContactCount, ContactRecordCounter.getServerCallLogNum(), recommendCount, softBackupResult, false, sessionId, resyncCount);
        }

        resyncCount = 0;

        if (MainUIState.isJumpFromDoctorDetect()) {
            finish();
        }
    }

    private void clearActiveUpdate() {
        // Only plays the sync sound; it runs after every successful result.
        SoundPlayer.playSync();
    }

    /**
     * Dialog factory for Android's managed-dialog ids. Ids 10, 12, 13, 14, 15, 21 and 26 come from
     * dialogHelper, with 21 and 26 building the same server-error dialog. The rest are one-button
     * notices, and an unknown id returns a plain empty Dialog rather than null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        FileLog.logInfo("MiuiVersionActivity", "onCreateDialog():id = " + id);
        Dialog dialog;
        DialogManager.DialogBuilder builder;

        switch (id) {
            case 6: {
                builder = new DialogManager.DialogBuilder(this, MiuiVersionActivity.class);
                builder.setSecondaryMessageRes(R.string.dialog_local_data_null)
                        .setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            case 7: {
                builder = new DialogManager.DialogBuilder(this, MiuiVersionActivity.class);
                builder.setSecondaryMessageRes(R.string.dialog_net_access_err)
                        .setMessageRes(R.string.str_warmtip_title)
                        .setIconRes(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                SettingsLauncher.openSettings(MiuiVersionActivity.this);
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            case 10:
                dialog = dialogHelper.buildSyncErrorDialog();
                break;
            case 12:
                dialog = dialogHelper.buildInvalidContactDialog();
                break;
            case 13:
                dialog = dialogHelper.buildLocalChangedDialog();
                break;
            case 14:
                dialog = dialogHelper.buildSyncTimeoutDialog();
                break;
            case 15:
                dialog = dialogHelper.buildClientErrorDialog();
                break;
            case 17:
                builder = new DialogManager.DialogBuilder(this, MiuiVersionActivity.class);
                builder.setSecondaryMessageRes(R.string.str_init_service_maintain)
                        .setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            case 18:
                builder = new DialogManager.DialogBuilder(this, MiuiVersionActivity.class);
                builder.setSecondaryMessageRes(R.string.str_init_version_limit)
                        .setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            case 19:
                builder = new DialogManager.DialogBuilder(this, MiuiVersionActivity.class);
                builder.setSecondaryMessageRes(R.string.str_init_unkonw_err).setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            case 21:
                dialog = dialogHelper.buildServerErrorDialog();
                break;
            case 23: {
                builder = new DialogManager.DialogBuilder(this, MiuiVersionActivity.class);
                builder.setSecondaryMessageRes(R.string.dialog_server_data_null)
                        .setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            case 24:
                builder = new DialogManager.DialogBuilder(this, MiuiVersionActivity.class);
                builder.setSecondaryMessageRes(R.string.str_sync_cancel).setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            case 25:
                builder = new DialogManager.DialogBuilder(this, MiuiVersionActivity.class);
                builder.setSecondaryMessageRes(R.string.str_init_argument_err)
                        .setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            case 26:
                dialog = dialogHelper.buildServerErrorDialog();
                break;
            default:
                dialog = new Dialog(this);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FileLog.logInfo("MiuiVersionActivity", "onDestroy()");
        checkAccessibilityServiceAlive();

        SyvaTraManager.getInstance().resetScene();
        BelnoNorOperationObject object = new BelnoNorOperationObject();
        object.action = BelnoNorOperationObject.OperationAction.UPLOAD;
        OperationReporter.report(7, object);

        DialogManager.dismissAll(MiuiVersionActivity.class);

        ContactRecordCounter.clearCache();
        UiTaskManager.removeCurrentTask();
        ObterelLoadManager.getInstance().release();
        SyncContactRecommender.getInstance().reset();

        if (syncController != null) {
            syncController.pauseSync();
            syncController.release();
            syncController = null;
        }
        if (dialogHelper != null) {
            dialogHelper.release();
            dialogHelper = null;
        }
        // null as the token removes every pending callback and message, including the 998 tick and
        // the delayed -8999 screen.
        handler.removeCallbacksAndMessages(null);

        RecoverDataManager.getInstance().reset();

        BackgroundServiceClient.getInstance().requestReleaseSoftInitCache2();
        BackgroundServiceClient.getInstance().requestReleaseLocalSoft2();
        // The update-soft cache is released only after privacy consent, the same gate the big
        // buttons use for command 4129.
        if (PrivacyDialogActivity.hasAllowed()) {
            BackgroundServiceClient.getInstance().requestReleaseUpdateSoftCache2();
        }
        RecommendCache.getInstance().clear();
        DownloadCenter.getInstance().resumeAll();
        stopService(new Intent(AppContext.context, BelnoNorBackgroundService.class));
        SoftUseUploadManager.uploadImmediately();
        ObteRelUsageReporter.clearObteRel();
        ReportManager.getInstance().flush();
        BackgroundServiceClient.getInstance().noticeAppExit2();

        SyncAccessInitializer.initModules();
        ShortcutChecker.getInstance().resumePollingCheck();
        BackgroundServiceClient.getInstance().addListener(backgroundCallback);

        // When offline data is not ready, the stored list of installed items is replaced with an
        // empty list.
        if (!PelneVioUtil.isOfflineReady()) {
            SharedPrefsSettings.getInstance().putStringList("INSTALL_SUCCESS_ITEMS", new ArrayList());
        }
        dismissProgressDialog();
        try {
            unregisterReceiver(homeReceiver);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * The service is started on a worker thread, only on API 16 and above, and all errors are
     * swallowed.
     */
    @TargetApi(16)
    private void checkAccessibilityServiceAlive() {
        if (Build.VERSION.SDK_INT >= 16) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent i = new Intent(AppContext.context, PermissionAccessibility.class);
                        i.setAction("ACTION_CHECK_SERVICE_ALIVE");
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ServiceStarter.startServiceSafely(AppContext.context, i);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 设置服务器联系人个数
     */
    public void setServerContactNum(int contactCount) {
        // A negative count or a logged-out account blanks the view and leaves serverContactCount
        // unchanged. A valid count also writes LAST_SYNC_CONTACT_NUM, the key reportLastSyncNum
        // writes with the local count.
        if (contactCount >= 0 && AccountApiProvider.getAccount().isLogined()) {
            serverDataNumberView.setText(String.valueOf(contactCount));
            this.serverContactCount = contactCount;
            FileLog.logInfo("MiuiVersionActivity", "setServerContactNum() server contact num = " + contactCount);
            SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", contactCount);
        } else {
            serverDataNumberView.setText("");
        }
    }

    /**
     * 设置本地联系人个数
     */
    public void setLocalContactNum(int contactCount) {
        // Negative values are stored too, so -1 keeps meaning "unknown", which makes
        // handleClickBackup2 load the count first.
        localContactCount = contactCount;
        if (contactCount >= 0) {
            localDataNumberView.setText(String.valueOf(contactCount));
        } else {
            localDataNumberView.setText("");
        }
    }

    private void cancelPimPwdVerify() {
        // Closes the progress dialog and drops the pending task so the action waiting for the
        // password is abandoned.
        dismissProgressDialog();
        FileLog.logError("MiuiVersionActivity", "removeTask 这里");
        UiTaskManager.removeTask();
    }

    private void registerWeChatApp() {
        // Registration runs on the background executor. Any Throwable is logged so it cannot crash
        // startup.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    IWXAPI api = WXAPIFactory.createWXAPI(MiuiVersionActivity.this.getApplicationContext(),
                            WeChatAppIds.getAppId(), true);
                    api.registerApp(WeChatAppIds.getAppId());
                } catch (Throwable tr) {
                    FileLog.logError("MiuiVersionActivity", tr.toString());
                }
            }
        });
    }

    public void finishFromQQSecureOrDoctorDetect() {
        MainUIState.setSyncFlag(false);
        MainUIState.setJumpFromDoctorDetect(false);
        finish();
    }

    /**
     * Decision chain that several handler results re-enter. Count -1 loads the count (message 17
     * comes back here). 0 shows the empty notice. 1 to 2 contacts need login, network and change
     * data (message 18 comes back here), and 20 or more modifications ask for confirmation. More
     * than 2 contacts sync directly.
     */
    private void handleClickBackup2() {
        FileLog.logInfo("MiuiVersionActivity", "handleClickBackup()");
        // An unfinished initial sync goes to the platform sync setup instead of the backup checks.
        if (SyncInitUtil.isNeedRunInitSync()) {
            handleSyncInit();
        } else {

            if (!ContactPermissionCheckUtil.miuiCheckContactPermission(getApplicationContext())) {
                showOneButtonDialog(R.string.str_warmtip_title, R.string.new_sync_main_contact_permission_deny, R.string.str_look_guide);
                return;
            }
            noScrollPage();

            handler.removeMessages(-8999);
            SeqNoHolder.setSeqNo(-1);
            resetSyncCounters();
            isBackup = true;
            // The progress dialog is shown before the count loads. When message 17 re-enters this
            // method, showProgressDialog sees the open dialog and does not create another.
            if (localContactCount == -1) {
                FileLog.logInfo("MiuiVersionActivity", "handleClickBackup() mLocalCount " + localContactCount);
                showProgressDialog(true);
                loadLocalCountForBackup();
            } else if (localContactCount == 0) {
                FileLog.logInfo("MiuiVersionActivity", "handleClickBackup() mLocalCount " + localContactCount);
                if (MainUIState.isJumpFromDoctorDetect()) {
                    topBar.setLeftViewEnable(true);
                }
                showZeroDataDialog(true);
            } else {
                FileLog.logInfo("MiuiVersionActivity", "handleClickBackup() mLocalCount " + localContactCount);
                if (localContactCount <= 2) {
                    if (!AccountApiProvider.getAccount().isLogined()) {
                        UiTaskManager.setTask(18);
                        LoginHelper.getInstance().login(MiuiVersionActivity.this, new ReturnOkAndFinishTask());
                    } else {
                        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                            if (localChangeResult == null) {
                                showProgressDialog(true);
                                loadLocalChangeBeforeBackup();
                            } else if (localChangeResult.modifyCount >= 20) {
                                showLargeDeleteConfirm();
                            } else {
                                startSyncFlow();
                            }
                        } else {
                            // Offline: any waiting dialog is closed and custom dialog 1, which
                            // links to network settings, is shown.
                            dismissProgressDialog();
                            showCustomDialog(1, 0);
                        }
                    }
                } else {
                    startSyncFlow();
                }
            }
        }
    }

    /**
     * Restore also redirects to sync setup when a reflow is due. localCountBeforeRestore keeps the
     * current count for the changed-count check in finishSyncAll. A cached server count of 0 shows
     * the nothing-to-restore notice instead of syncing.
     */
    private void handleClickRestore() {
        FileLog.logInfo("MiuiVersionActivity", "handleClickRestore");

        if (SyncInitUtil.isNeedRunInitSync() || SyncInitUtil.shouldRunReflow()) {
            handleSyncInit();
        } else {
            // 进行联系人权限检测
            if (!ContactPermissionCheckUtil.miuiCheckContactPermission(getApplicationContext())) {
                showOneButtonDialog(R.string.str_warmtip_title, R.string.new_sync_main_contact_permission_deny, R.string.str_look_guide);
                return;
            }
            handler.removeMessages(-8999);

            SeqNoHolder.setSeqNo(-1);
            noScrollPage();

            resetSyncCounters();

            isBackup = false;
            localCountBeforeRestore = localContactCount;
            if (ContactRecordCounter.getServerContactNum() == 0) {
                showZeroDataDialog(false);
            } else {
                UseStateTracker.getInstance().onCode(9);
                startRestoreSync();
            }
        }
    }

    // 小米上删除了标准的同步入口，只能手动处理
    private void handleSyncInit() {
        // Counters 33152 to 33155 trace how far the setup path got, whether through an existing
        // login or through the login callback.
        SoftUseUploadController.reportCount(33151, false);
        FileLog.logInfo("MiuiVersionActivity", "handleSyncinit");
        if (AccountApiProvider.getAccount().isLogined()) {
            SoftUseUploadController.reportCount(33152, false);
            goToSyncInit();
        } else {
            SoftUseUploadController.reportCount(33153, false);
            // After login the callback closes the activity it receives, if there is one and it is
            // still open, whether login succeeded or not.
            LoginHelper.getInstance()
                    .login(MiuiVersionActivity.this, new ActivityCallback() {

                        @Override
                        public void run(Activity act) {
                            FileLog.logInfo("MiuiVersionActivity", "ICurrentLoginTask return");

                            if (AccountApiProvider.getAccount().isLogined()) {
                                SoftUseUploadController.reportCount(33154, false);
                                goToSyncInit();
                            } else {
                                ToastUtil.showToast("登录失败", Toast.LENGTH_SHORT);
                            }

                            if (act != null && !act.isFinishing()) {
                                try {
                                    act.finish();
                                } catch (Exception e) {
                                    FileLog.logError("MiuiVersionActivity", e.toString());
                                }
                            }

                        }
                    });
        }
    }

    private void goToSyncInit() {
        FileLog.logInfo("MiuiVersionActivity", "doGoToSyncinit");
        SoftUseUploadController.reportCount(33155, false);
        // Opens the platform sync setup screen; the counter is reported before the jump.
        MiuiJumpUtil.jumpToMiuiSyncinit(MiuiVersionActivity.this);
    }

    private void loadLocalCountForBackup() {
        // obj true marks the request as a backup, so message 17 re-enters handleClickBackup2 with
        // the fresh count.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int num = StatisticsFactory.getStatisticsUtil().getLocalContactNum(MiuiVersionActivity.this);
                Message msg = new Message();
                msg.what = 17;
                msg.arg1 = num;
                msg.obj = true;
                handler.sendMessage(msg);
            }
        });
    }

    private void loadLocalChangeBeforeBackup() {
        // Change collection may take a while, so it runs on the executor. Message 18 stores the
        // result and re-enters handleClickBackup2, which then reaches the modify-count check.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo("MiuiVersionActivity", "getLocalLocalChangeBeforeBackup begin");
                AccountInfo2 accInfo = getSyncAccount();
                // 可能比较耗时
                FileLog.logInfo("MiuiVersionActivity", "calling from getLocalLocalChangeBeforeBackup");
                CollectResult localRec = StatisticsFactory.getStatisticsUtil().syncCollectLocalDataChange(
                        1, accInfo.account, true, true);

                Message msg = new Message();
                msg.what = 18;
                msg.obj = localRec;
                handler.sendMessage(msg);
                FileLog.logInfo("MiuiVersionActivity", "getLocalLocalChangeBeforeBackup end");
            }
        });
    }

    private void startSyncFlow() {
        // Tracker code 8 is recorded before the backup sync starts. The password path also uses
        // this method and skips the earlier checks.
        UseStateTracker.getInstance().onCode(8);
        startBackupSyncNoConfirm();
    }

    /**
     * listener1 continues with the backup. listener2 pauses the tracker, closes the progress
     * dialog and re-enables the back icon. A back-cancel does the same cleanup but does not pause
     * the tracker. The dialog is shown only if it was built and the activity is not finishing.
     */
    private void showLargeDeleteConfirm() {
        String progressDialogTitle = this.getString(R.string.str_warmtip_title);
        String msg = this.getString(R.string.str_continue_backup_large_del);
        String btnCancelDesc = this.getString(R.string.str_CANCEL);
        String btnContinueDesc = this.getString(R.string.str_continue_backup);
        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startBackupSyncNoConfirm();
            }
        };
        DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UseStateTracker.getInstance().onPause();
                dismissProgressDialog();
                if (MainUIState.isJumpFromDoctorDetect()) {
                    topBar.setLeftViewEnable(true);
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgressDialog();
                if (MainUIState.isJumpFromDoctorDetect()) {
                    topBar.setLeftViewEnable(true);
                }
            }
        };
        Dialog backupConfirm = dialogHelper.buildCustomDialog(progressDialogTitle, msg, btnCancelDesc,
                btnContinueDesc, listener1, listener2, cancelListener);
        if (backupConfirm != null && !isFinishing()) {
            SoftUseUploadController.reportCount(30190, false);
            backupConfirm.show();
        }
    }

    private void showTwoButtonDialog(@StringRes int title, @StringRes int msg, @StringRes int positive,
                                     @StringRes int negative) {

        // Positive opens the permission guide through handle33003Error with empty callbacks.
        // Negative only dismisses, and finishes when the caller package saved by handleExtraBundle
        // matches.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setMessageRes(title)
                .setSecondaryMessageRes(msg)
                .setPositiveButtonRes(positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionEntrance
                                .handle33003Error(MiuiVersionActivity.this, new CheckSolutionCallback() {

                                    @Override
                                    public void onAccessibilityCallback() {
                                    }

                                    @Override
                                    public void onGuideCallback() {
                                    }
                                }, 1, 1);
                    }
                }).setNegativeButtonRes(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if ("com.tencent.mobileqq".equals(productPackage)) {
                    finish();
                }
            }
        });
        Dialog dialog = builder.create(2);
        // Not shown on a finishing activity; the dialog is built either way.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showOneButtonDialog(@StringRes int title, @StringRes int msg, @StringRes int positive) {
        // Single-button form of the permission guide, used when contact permission is missing.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setMessageRes(title).setSecondaryMessageRes(msg).setPositiveButtonRes(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PermissionEntrance.handle33003Error(MiuiVersionActivity.this, new CheckSolutionCallback() {

                    @Override
                    public void onAccessibilityCallback() {
                    }
                    @Override
                    public void onGuideCallback() {
                    }

                }, 1, 1);
            }
        });
        Dialog dialog = builder.create(1);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showZeroDataDialog(final boolean isBackup) {
        // Any progress dialog is closed first. The backup version offers the permission guide; the
        // restore version only acknowledges.
        dismissProgressDialog();
        String msgStr;
        String ok;
        if (isBackup) {
            msgStr = getString(R.string.contact_backup_local_zero_tips);
            ok = getString(R.string.str_look_guide);
        } else {
            msgStr = getString(R.string.contact_restore_net_zero_tips);
            ok = getString(R.string.str_OK);
        }
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, getClass());
        dialogBuilder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessage(msgStr)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (isBackup) {
                            PermissionEntrance.handle33003Error(MiuiVersionActivity.this, new CheckSolutionCallback() {

                                @Override
                                public void onAccessibilityCallback() {
                                }
                                @Override
                                public void onGuideCallback() {
                                }

                            }, 1, 1);
                        }
                    }
                });

        Dialog dialog = dialogBuilder.create(1);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void startBackupSyncNoConfirm() {
        // callLogBackuping is cleared so the next 8216 is taken as the contact-sync finish and not
        // the call-log one.
        callLogBackuping = false;
        syncController.startLoginSync(true);
    }

    private void startRestoreSync() {
        // Restore starts the login sync with false, the counterpart of backup's true.
        syncController.startLoginSync(false);
    }

    @Override
    public void onUserCancel(int type, boolean keepNet) {
        if (keepNet) {
            FileLog.logError("MiuiVersionActivity", getString(R.string.dialog_keep_net));
        } else {
            FileLog.logError("MiuiVersionActivity", getString(R.string.dialog_progress_state));
        }
    }

    @Override
    public void onUserStop(int type) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        syncController.pauseSync();
        scrollPageEnable();
        FileLog.logInfo("MiuiVersionActivity", "user cancel sync");
    }

    @Override
    public void requestResync() {
        FileLog.logError("MiuiVersionActivity", "removeTask 这里");
        UiTaskManager.removeTask();
        resyncCount++;
        handleClickBackup2();
    }

    @Override
    public void doctorDetectLoginReturnNeedSync() {
        MainUIState.setJumpFromDoctorDetect(true);
        topBar.setLeftImageView(true, clickListener, R.drawable.pimui_back_def_white);
        topBar.setLeftViewEnable(false);
        topBar.setRightEdgeImageView(false, clickListener, R.drawable.title_icon_more);
        topBar.setNearRightImageView(false, clickListener, R.drawable.title_icon_history);
        handleClickBackup2();
    }

    private void initRedDotsAndRecommend() {
        // The dot is shown first from the stored state, then checked again against new content.
        showLeftRedDot();
        checkLeftRedDot();
        initRecommendData();
    }

    private void checkLeftRedDot() {
        // The dot is set only when hasNew is true and the stored C_M_L_M_V differs from the
        // current version code. clearLeftRedDot stores the current code, so a dismissed dot comes
        // back only after the version changes. Task 22 stops the redraw.
        new ContactCleanupRedDot().start(false, new ContactCleanupRedDot.FinishCallback() {
            @Override
            public void onFinished(boolean hasNew) {
                // 版本变化且有新内容时，才显示左侧红点
                if (SharedPrefsSettings.getInstance().getInt("C_M_L_M_V", 0) != DeviceInfoFacade.getVersionCode(getApplicationContext()) && hasNew) {
                    RedDotManager.getInstance().setMainLeftRedDot(true);
                }
                if (UiTaskManager.getNormalTask() != 22) {
                    showLeftRedDot();
                }
            }
        });
    }

    private void showLeftRedDot() {
        // Posted with runOnUiThread because the check callback may call it from another thread.
        FileLog.logInfo("MiuiVersionActivity", "showLeftRedDot()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean visible = RedDotManager.getInstance().isMainLeftRedDot();
                topBar.setLeftImageRedDotVisible(visible, R.drawable.pimui_red_center);
            }
        });
    }

    /**
     * Stores the current version code so checkLeftRedDot will not set the dot again for this
     * version.
     */
    private void clearLeftRedDot() {
        SharedPrefsSettings.getInstance().putInt("C_M_L_M_V",
                DeviceInfoFacade.getVersionCode(getApplicationContext()));
        topBar.setLeftImageRedDotVisible(false, R.drawable.pimui_red_center);
        RedDotManager.getInstance().setMainLeftRedDot(false);
    }

    @Override
    public void jumpToBackup() {
        isBackup = true;
    }

    /**
     * 检查外部拉起的帐号与当前登录帐号是否一致
     */
    private void handleExtraBundle() {
        // The account-conflict dialog needs restore_contact as the model, a non-empty account on
        // both sides and different names. Any failure is caught and printed so startup continues.
        Intent intent = getIntent();
        if (intent != null) {
            try {
                Bundle bundles = intent.getBundleExtra("bundle_extras");
                if (bundles != null) {
                    String accountName = bundles.getString("account_name");
                    productPackage = bundles.getString("product_package");
                    String modelName = bundles.getString("model_name");

                    if (modelName != null && "restore_contact".equals(modelName)) {
                        if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(AccountApiProvider.getAccount().getAccount())) {
                            if (!accountName.equals(AccountApiProvider.getAccount().getAccount())) {
                                // 显示帐号不一致的对话框
                                dialogHelper.buildAccountConflictDialog(accountName, AccountApiProvider.getAccount().getAccount()).show();
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Sets the content view. The drawer fragment is found in that layout by id, and its done
     * callback goes back to home. The drawer and miui_version views become the two pages.
     */
    private void initViewPager() {
        setContentView(R.layout.main);
        mainViewPager = (NoScrollViewPager) findViewById(R.id.main_viewpager);

        LayoutInflater inflater = getLayoutInflater();
        View drawer = inflater.inflate(R.layout.fragment_drawer, null);
        MoreDataSyncActivityV2 fragment = (MoreDataSyncActivityV2) getSupportFragmentManager().findFragmentById(
                R.id.fragment_drawer);
        fragment.setCallback(new MoreDataSyncActivityV2.Callback() {
            @Override
            public void onDone() {
                turnToMain();
            }
        });
        rootView = inflater.inflate(R.layout.miui_version, null);

        pageViews = new ArrayList<View>();
        // 0: 抽屉页, 1: 首页
        pageViews.add(drawer);
        pageViews.add(rootView);

        // 遮罩层相关
        scrollMask = rootView.findViewById(R.id.scroll_mask);
        scrollMask.setVisibility(View.INVISIBLE);

        // The pages are fixed views. instantiateItem adds and returns the view itself, which is
        // why isViewFromObject can be an identity check.
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

        };

        mainViewPager.setAdapter(pagerAdapter);
        mainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // While dragging from home, alpha = 255 - offset * 255. For example, offset 0.25 gives
            // 191.25, cast to 191. Offset 0 is skipped and leaves the alpha as it was.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 移动时，动态改变遮罩层透明度
                if (currentPage == 1) {
                    if (positionOffset != 0) {
                        int alpha = (int) (255 - positionOffset * 255);
                        scrollMask.getBackground().setAlpha(alpha);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        FileLog.logInfo("MiuiVersionActivity", "onPageSelected: PAGE_DARWER");
                        // 清除红点
                        if (RedDotManager.getInstance().isMainLeftRedDot()) {
                            clearLeftRedDot();
                        }
                        currentPage = 0;
                        break;
                    case 1:
                        FileLog.logInfo("MiuiVersionActivity", "onPageSelected: PAGE_MAIN");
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
                        FileLog.logInfo("MiuiVersionActivity", "onPageScrollStateChanged: END");

                        scrollMask.setVisibility(View.INVISIBLE);

                        break;
                    case 1:
                        if (currentPage == 1) {
                            scrollMask.setVisibility(View.VISIBLE);
                            FileLog.logInfo("MiuiVersionActivity", "onPageScrollStateChanged: PAGE_MAIN VISIBLE");
                        }
                        if (currentPage == 0) {
                            FileLog.logInfo("MiuiVersionActivity", "onPageScrollStateChanged: PAGE_DRAWER VISIBLE");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 跳转到抽屉页
     */
    public void turnToDrawer() {
        // Smooth-scrolls to the drawer and sets currentPage at once, before the page-selected
        // callback fires.
        if (mainViewPager != null) {
            mainViewPager.setCurrentItem(0, true);
            currentPage = 0;
        }
    }

    /**
     * 跳转到主页
     */
    public void turnToMain() {
        // Used by Back on the drawer, by onNewIntent and by the drawer's done callback;
        // currentPage is set at once.
        if (mainViewPager != null) {
            mainViewPager.setCurrentItem(1, true);
            currentPage = 1;
        }
    }

    /**
     * 禁止左右滑动
     */
    public void noScrollPage() {
        // Locks swiping during a backup or restore so the drawer cannot be opened mid-sync.
        if (mainViewPager != null) {
            mainViewPager.setNoScroll(true);
            FileLog.logInfo("MiuiVersionActivity", "noScrollPage");
        }
    }

    /**
     * 恢复左右滑动
     */
    public void scrollPageEnable() {
        // Called on resume, on dismissal and on user stop. A null pager is ignored.
        if (mainViewPager != null) {
            mainViewPager.setNoScroll(false);
            FileLog.logInfo("MiuiVersionActivity", "scrollPageEnable");
        }
    }

    /**
     * Reads the cached server count. Unlike setServerContactNum, it stores the value in
     * serverContactCount even when it is negative or the user is logged out.
     */
    private void refreshServerCount() {
        serverContactCount = ContactRecordCounter.getServerContactNum();
        if (AccountApiProvider.getAccount().isLogined() && serverContactCount >= 0) {
            serverDataNumberView.setText(String.valueOf(serverContactCount));
        } else {
            serverDataNumberView.setText("");
        }
    }

    private boolean needBackupSoft2() {
        return false;
    }

    public void logicSyncProgressChanged(int actionId, int abstractProgress, Object detailProgress) {
    }

    /**
     * The weak reference and the finishing check make messages that arrive after the activity is
     * gone or closing do nothing.
     */
    private static final class MainHandler extends Handler {

        private WeakReference<MiuiVersionActivity> activityRef;

        MainHandler(MiuiVersionActivity activity) {
            activityRef = new WeakReference<MiuiVersionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MiuiVersionActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case -8999:
                    // 展示填分界面
                    activity.startActivity(new Intent(activity, SyvaTraActivity.class));
                    break;
                // Progress messages from the sync layer come with a PMessage in obj.
                case 1:
                    activity.handleProgressMessage((PMessage) msg.obj);
                    break;
                case 2:
                    activity.dismissProgressDialog();
                    break;
                // The dialog direction follows the sync mode, 13 for backup and 2 for restore, not
                // isBackup.
                case 4:
                    if (SyncInitProcessor.getSyncMode() == 13) {
                        activity.showProgressDialog(true);
                    } else if (SyncInitProcessor.getSyncMode() == 2) {
                        activity.showProgressDialog(false);
                    }
                    break;
                // Both local-count messages land here. The first one sets localChangeResult to
                // null and the second one sets the collected result.
                case 14: {
                    activity.setLocalContactNum(msg.arg1);
                    activity.localChangeResult = (CollectResult) msg.obj;
                    break;
                }
                case 15: {
                    activity.setServerContactNum(ContactRecordCounter.getServerContactNum());
                    activity.handlePendingBackup();
                    break;
                }
                // A null obj returns at once. true re-enters backup and false re-enters restore,
                // with the fresh count already stored.
                case 17: {
                    activity.setLocalContactNum(msg.arg1);
                    Boolean isBackupDensity = (Boolean) msg.obj;
                    if (isBackupDensity == null) {
                        return;
                    }
                    if (isBackupDensity) {
                        activity.handleClickBackup2();
                    } else {
                        activity.handleClickRestore();
                    }
                    break;
                }
                case 18: {
                    activity.localChangeResult = (CollectResult) msg.obj;
                    activity.handleClickBackup2();
                    break;
                }
                // Runs every 800 ms: it shows backupProgress and then adds one up to 99. Starting
                // at 95 it shows 95, 96, 97, 98, 99, 99 and so on, until finishSyncAll,
                // resetSyncCounters or onDestroy removes it.
                case 998:
                    // 软件备份阶段，进度缓慢推进到 99
                    if (activity.progressDialog != null) {
                        activity.progressDialog.setProgress(activity.backupProgress);
                    }
                    if (activity.backupProgress < 99) {
                        activity.backupProgress++;
                    }
                    activity.handler.sendEmptyMessageDelayed(998, 800L);
                    break;
                // Forwards login-init results to the sync layer only while it still exists.
                case 65537: {
                    if (activity.syncController != null) {
                        int errCode = msg.arg1;
                        int userId = msg.arg2;
                        activity.syncController.handleInitResult(errCode, userId);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
