/*
 * Drives a home screen that shows local and server contact counts, a one-tap sync button, a
 * progress bar and first-run guide overlays, and turns sync events into smoothed progress. Sync
 * callbacks from SyncStateView feed steps into a MultipleVirtualProcessThread; its ticks come back
 * through notifyVirtualProcessMessage into SyncHandler, which updates the bar and text and
 * restarts a scaling overlay. When the contact phase ends, onVirtualSyncFinished either runs a
 * call-log backup or a background software query. Both of these end in setUIFinishForCallback, and
 * the finish message hands the collected result fields to the SyncPageActions. Per-run flags and
 * results live in fields that startSync resets. setActionHandler must be called before
 * interaction, and release unregisters the listeners added in initView.
 */
package com.tencent.belnonor.ui.components;

import app.ui.util.ClickThrottle;
import app.ui.util.ImageLoader;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import app.ui.util.SettingsLauncher;
import app.ui.util.SyncInitUtil;
import app.ui.util.UiTaskManager;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.syvatra.ui.SyvaTraActivity;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRecoverObjectResult;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.ReportSwitch;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.sdk.sync.datasync.dhw.MultipleVirtualProcessThread;
import com.tencent.belnonor.sdk.sync.datasync.dhw.VirtualProcessListener;
import com.tencent.belnonor.service.background.obj.ObterelRecoverObject;
import com.tencent.belnonor.ui.MainUI3;
import com.tencent.belnonor.ui.accesslayer.SoftLogicPresenter;
import com.tencent.belnonor.ui.accesslayer.SyncPageActions;
import com.tencent.belnonor.ui.components.obterel.AlphaTextView;
import com.tencent.belnonor.ui.components.obterel.AlphaView;
import com.tencent.belnonor.ui.components.obterel.GradientCircleAnimation;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.common.galrodor.business.mainbg.MainBgParams;
import com.tencent.belnonor.common.galrodor.business.mainbg.MainBgParamsStore;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdCtrl;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import account.AccountInfo2;
import app.alarm2.AlarmController;
import app.AppContext;
import app.callback.ErrorCallback;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import common.display.ScreenUtil;
import sytabex.ErrorReporter;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import android.Manifest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import login.LoginHelper;
import network.NetworkChecker;
import app.postlogin.ReturnOkAndFinishTask3;
import prefs.SharedPrefsSettings;
import app.obterel.loader.RecoverDataManager;
import app.reddot.RedDotManager;
import app.syvatra.SyvaTraManager;
import app.obterel.config.ObteRelConfig;
import app.config.strategy.ConfigStrategyFactory;
import app.config.strategy.ObteRelStrategy;
import ui.sync.SyncStateView;

/**
 * component of mainui
 */
@SuppressWarnings("deprecation")
public class MainUIFramework extends FrameLayout implements
        VirtualProcessListener, SyncStateView {

    /**
     * 同步进度更新Handler
     */
    private static final class SyncHandler extends Handler {
        /**
         * Held weakly so that queued or delayed messages do not keep a detached view alive; once
         * it is collected, every message is silently dropped.
         */
        private WeakReference<MainUIFramework> frameworkRef;

        SyncHandler(MainUIFramework framework) {
            frameworkRef = new WeakReference<MainUIFramework>(framework);
        }

        /**
         * Message codes: 2 is a progress tick (arg1 is the percent, obj is an Integer phase or
         * null), 3 ends the whole run, 4 is a delayed overlay restart posted by runScaleAnimation,
         * and 5 is posted one second after the software box opens.
         */
        @Override
        public void handleMessage(Message msg) {
            MainUIFramework framework = frameworkRef.get();
            if (framework == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    // 更新进度
                    framework.progressBar.setProgress(msg.arg1);
                    // A null obj maps to phase -1, which updateSyncText handles in its default
                    // branch by writing only the percentage.
                    if (msg.obj == null) {
                        framework.updateSyncText(-1, msg.arg1);
                    } else {
                        Integer num = (Integer) msg.obj;
                        framework.updateSyncText(num.intValue(), msg.arg1);
                    }

                    // 进度平滑
                    if (framework.isCallLogBackupNeeded() && framework.virtualFinished
                            && framework.backupDone == false) {
                        // Once the contact phase has finished while the call-log backup is still
                        // pending (READ_CALL_LOG granted, backupDone false), this replaces
                        // whatever state text updateSyncText just set.
                        framework.syncText.setSyncingCallLogState();
                    } else if (framework.isNetworkSyncAvailable() && framework.virtualFinished) {
                        framework.syncText.setSyncingBackupSoftState();
                        framework.syncProgress.setMediumDelay(1500);
                        framework.syncProgress.setSlowDelay(2500);
                    }

                    // At 100 percent the overlay is stopped and hidden, and the return skips the
                    // restart logic below so nothing animates past completion.
                    if (msg.arg1 == 100) {
                        framework.progressFg.clearAnimation();
                        framework.progressFg.setVisibility(View.GONE);
                        return;
                    }
                    // isAnimating true means no overlay animation chain is running. If a tick
                    // arrives more than 5000 ms after syncStartTime, a chain starts from the
                    // tick's percent. Example: a tick at 6000 ms with arg1 40 gives
                    // animateProgress(40, 0f, 1500, 1300), unless call-log work is already done.
                    if (framework.isAnimating) {
                        long timeDiff = System.currentTimeMillis() - framework.syncStartTime;
                        if (timeDiff > 5000L) {
                            if (framework.callLogDone) {
                                return;
                            }
                            framework.isAnimating = false;
                            framework.animateProgress(msg.arg1, 0f, 1500, 1300);
                        }
                    }
                    break;
                // Passes the four result fields collected during the run to the action handler,
                // then drops the thread so the next setSyncing call creates a fresh one through
                // startSync.
                case 3:
                    FileLog.logInfo("MainUIFramework", "联系人、通话记录、软件 All 同步结束...... SYNC_FINISH");

                    framework.actionHandler.syncFinish(framework.hasRecommend,
                            framework.contactResultCode, framework.recommendCount,
                            framework.callbackResult);
                    framework.syncProgress = null;
                    break;
                // Reached 1.5 s after an overlay animation ended with no remaining steps and
                // progress under 100; it restarts the overlay from the thread's current value
                // unless callLogDone is set.
                case 4:
                    if (framework.isAnimating) {
                        if (framework.callLogDone) {
                            return;
                        }
                        framework.isAnimating = false;
                        framework.animateProgress(framework.syncProgress.getCurrent(), 0f, 1500,
                                1300);
                    }
                    break;
                // Re-evaluates the soft recommendation gate; a false result shows the near-right
                // icon again, the same as the else branch in initView.
                case 5:
                    if (!SoftRcmdCtrl.startTaskIfAllowedA()) {
                        framework.topBar.setNearRightImageView(true, framework.clickListener,
                                R.drawable.title_icon_history);
                    }
                    break;
            }

        }
    }

    /**
     * 40 dp converted to pixels once at class load; at density 2.0 this is 80 px of diagonal
     * travel for the guide arrow and text.
     */
    private static final float ANIM_OFFSET = 40f * ScreenUtil.getDensity();

    /**
     * Written by startSync and compared against 5000 ms in the progress tick.
     */
    private long syncStartTime;

    private MainUI3 mainUi = null;

    /**
     * Created by startSync and nulled by the finish message. setSyncingThumbnail, callLogListener
     * and animateProgress dereference it without a null check, so they rely on a run being in
     * progress.
     */
    private MultipleVirtualProcessThread syncProgress;

    /**
     * Overlay on top of progressBar that runScaleAnimation stretches horizontally from its left
     * edge.
     */
    private View progressFg;

    /**
     * Null until setActionHandler; clicks, guide handling, mask taps and the finish message all
     * call into it.
     */
    private SyncPageActions actionHandler = null;

    private AndroidLTopbar topBar = null;

    private SyncTextView syncText = null;

    /**
     * Count views for local, local-changed, abnormal, server and server-changed contacts; all
     * share clickListener and are disabled while the syncing look is on.
     */
    private TextView localContactText = null;
    private TextView localChangedText = null;
    private TextView abnormalContactText = null;
    private TextView serverContactText = null;
    private TextView serverChangedText = null;

    private ProgressBar progressBar = null;
    private SyncButton syncButton = null;

    /**
     * Stays -1 until setServerContactNum runs; while logged in, taps on the contact counts are
     * ignored until then. setServerContactNumNull clears the text but not this value.
     */
    private int serverContactNum = -1;

    /**
     * Created from view stubs by setGuideVisible and null before that; setGuideGone checks each
     * one.
     */
    private AlphaTextView guideText;
    private ImageView guideArrow;
    private ImageView guideRound;
    private AlphaView guideMask;

    /**
     * Set to null when the background setup in initView throws, which makes loadBackground return
     * early.
     */
    private FrameLayout mainBgLayout; // 首页背景

    // 是否后台有下载任务
    private boolean hasActiveDownload = false;
    // 下载任务监听
    private DownloadCallback downloadListener = new DownloadCallback() {

        @Override
        public void onProgress(String id, int state, long speed) {

        }

        @Override
        public void onError(String id, int errCode, String msg) {

        }

        @Override
        public void onInstalled(String id, String tempPath) {

        }

        @Override
        public void onRecordUpdated(String id, String key, String startFrom) {

        }

        @Override
        public void onPausedChanged(String id, boolean paused) {

        }

        @Override
        public void onItemsLoaded(List<DownloadItem> download) {

        }

        @Override
        public void onCancelled(String id) {

        }

        @Override
        public void onDownloadStarted(String id) {

        }

        @Override
        public void onPackagesChecked(List<String> details) {

        }

        @Override
        public void onRemoved(String id) {

        }

        // Both status callbacks hop to the UI thread through mainUi, so the flag is written on the
        // same thread that reads it in onClick.
        @Override
        public void onDownloadsChanged() {
            // 无下载任务
            mainUi.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hasActiveDownload = false;
                }
            });
        }

        @Override
        public void onRefresh() {
            // 有下载任务
            mainUi.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hasActiveDownload = true;
                }
            });
        }

    };

    /**
     * 软件推荐 异步处理回复Listener
     */
    private RecoverDataManager.RecoverListener messageListener = new RecoverDataManager.RecoverListener() {

        @Override
        public void onRecoverFinished(Message msg) {

        }

        @Override
        public void onRecoverDataPartial(Message msg, boolean append) {

        }

        // Only arg2 equal to 3 is examined. A missing bundle, or no ObterelRecoverObject under
        // that key, returns early.
        @Override
        public void onRecoverData(final Message msg) {
            /* 处理联网的接口返回 */
            switch (msg.arg2) {
                case 3:
                    Bundle bundle = msg.getData();
                    if (bundle == null || bundle.getParcelable("ObterelRecoverObject") == null) {
                        return;
                    }
                    ObterelRecoverObject obj = (ObterelRecoverObject) msg.getData().getParcelable(
                            "ObterelRecoverObject");
                    if (obj != null) {
                        if (obj.hasMore) {
                            long now = System.currentTimeMillis();

                            ObteRelStrategy strategy = ConfigStrategyFactory.getStrategy100014();
                            if (strategy == null) {
                                return;
                            }
                            ObteRelConfig params = strategy.getObteRelConfigParam2();
                            // The icon window is inclusive at both ends (start <= now <= end) and
                            // also needs a non-empty icon; initView applies the same test in
                            // negated form.
                            if (params.obterelIconStartTime <= now
                                    && now <= params.obterelIconEndTime
                                    && !TextUtils.isEmpty(params.obterelIcon)) {
                                break;
                            }

                            mainUi.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                    break;
            }
        }
    };

    /**
     * One listener for the top bar, the sync button and the count views; it dispatches on view id,
     * and unknown ids fall to default and do nothing.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 侧边栏、左
                case R.id.left_edge_image_relative:
                    // 标记已读消失红点
                    markLeftTipsRead();

                    // The left red dot is already marked read before this check, so it clears even
                    // when no activity is attached.
                    if (mainUi == null) {
                        return;
                    }
                    actionHandler.handleTurnToDrawer();
                    return;
                // 设置
                case R.id.right_edge_image_relative:
                    SoftUseUploadController.reportCount(30127, false);

                    // The flag is written only when it is currently set, so a repeat tap does no
                    // preference write.
                    if (SharedPrefsSettings.getInstance().getBoolean(
                            "D_N_S_R_D_O_M_M", false)) {
                        SharedPrefsSettings.getInstance().putBoolean(
                                "D_N_S_R_D_O_M_M", false);
                    }

                    actionHandler.startSettingActivity();
                    return;
                // 软件管理
                case R.id.right_image_relative:
                    SoftUseUploadController.reportCount(30716, false);
                    topBar.setRightImageRedDotVisible(false, R.drawable.pimui_red_center);
                    RedDotManager.getInstance().setMainUiObterelRedDot(false);
                    // Logged-out users record task 31 and go through login with
                    // ReturnOkAndFinishTask3; logged-in users open the software box directly with
                    // the MAINUI scene.
                    if (!AccountInfo2.getInstance().isLogined()) {
                        UiTaskManager.setTask(31);
                        LoginHelper.getInstance().login(mainUi, new ReturnOkAndFinishTask3());
                    } else {
                        SoftwareBoxActivityV3.jump2Me(mainUi, ObterelEntryScene.MAINUI);
                    }
                    // With no active download, message 5 refreshes the near-right icon one second
                    // later.
                    if (!hasActiveDownload) {
                        uiHandler.sendEmptyMessageDelayed(5, 1000);
                    }
                    return;
                // 一键同步
                case R.id.mainui_sync_btn:
                    // When ClickThrottle.checkThrottle(1000) returns true, the tap is dropped
                    // before anything else runs.
                    if (ClickThrottle.checkThrottle(1000)) {
                        return;
                    }
                    // Paging is locked here; on the path that reaches handleBtnSync, setGuideGone
                    // unlocks it again.
                    actionHandler.handleNoScrollViewPager();
                    if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        showNetErrorDialog();
                        return;
                    }
                    SoftUseUploadController.reportCount(30051, false);

                    if (ReportSwitch.getInstance().isEnabled()) {
                        SoftUseUploadController.reportCount(30140, false);
                    }

                    AlarmController.getInstance().setLastNoticeTime2();
                    // UseStateTracker receives 1 when an initial sync still has to run and 0
                    // otherwise, before the sync itself is handed off.
                    if (SyncInitUtil.isNeedRunInitSync()) {
                        UseStateTracker.getInstance().onCode(1);
                    } else {
                        UseStateTracker.getInstance().onCode(0);
                    }

                    actionHandler.handleBtnSync();
                    setGuideGone();
                    return;
                // 服务器联系人
                case R.id.mainui_info_server:
                // Server counts open their details when logged out; when logged in, they open only
                // once a real server count has arrived.
                case R.id.mainui_info_server_changed:
                    if (AccountInfo2.getInstance().isLogined()) {
                        if (serverContactNum == -1) { // 没获取到真实数据不跳转
                            return;
                        }
                    }
                    SoftUseUploadController.reportCount(30099, false);
                    showServerContactDetails();
                    return;
                // 手机联系人
                case R.id.mainui_info_local:
                // Local taps that pass the same guard fall through into the abnormal case, so all
                // three ids share the priority choice below.
                case R.id.mainui_info_local_changed:
                    if (AccountInfo2.getInstance().isLogined()) {
                        if (serverContactNum == -1) { // 没获取到真实数据不跳转
                            return;
                        }
                    }
                case R.id.mainui_info_abnormal_contact:
                    // 如果变化提醒和异常相同时，优先展示变化提醒
                    if (localChangedText.getVisibility() == View.VISIBLE) {
                        SoftUseUploadController.reportCount(30098, false);
                        showLocalContactDetails();
                    } else if (abnormalContactText.getVisibility() == View.VISIBLE) {
                        showBradeFenDetails();
                    } else {
                        SoftUseUploadController.reportCount(30098, false);
                        showLocalContactDetails();
                    }
                    return;
                default:
                    return;
            }
        }

        // Each details opener reports its own usage code before asking the action handler to start
        // the screen.
        private void showServerContactDetails() {
            SoftUseUploadController.reportCount(31779, false);
            actionHandler.startServerContactChangedDetailsActivity();
        }

        private void showLocalContactDetails() {
            SoftUseUploadController.reportCount(31778, false);
            actionHandler.startLocalContactChangedDetailsActivity();
        }

        private void showBradeFenDetails() {
            actionHandler.startBradeFenHandleActivity();
        }

    };

    /**
     * 更新同步状态的Handler
     */
    private final Handler uiHandler = new SyncHandler(this);
    /**
     * See the progress tick: true means idle and ready to start an overlay chain. startSync sets
     * it, and runScaleAnimation clears it while chaining.
     */
    private boolean isAnimating = false;
    /**
     * Set once call-log or software work finishes; after that, neither ticks nor message 4 restart
     * the overlay.
     */
    private boolean callLogDone = false;
    /**
     * 同步结束时的联系人结果码，默认 99990
     */
    private int contactResultCode = 99990;
    /**
     * 同步结束时软件推荐的更新条数，默认-1
     */
    private int recommendCount = -1;
    /**
     * 同步结束后软件备份结果
     */
    private int callbackResult = -1;
    /**
     * 联系人同步完成
     */
    private boolean virtualFinished = false;
    /**
     * 通话记录备份完成
     */
    private boolean backupDone = false;

    /**
     * 当前同步进度
     */
    private int syncIndex = 0;
    /**
     * 当前执行步(SYNC_CONTACT(1), SYNC_PHOTO(2))
     */
    private int syncType = 0;
    /**
     * Handler线程中使用的同步锁Object
     */
    private final Object syncLock = new Object();

    // 通话记录备份回调
    public final ErrorCallback callLogListener = new ErrorCallback() {

        @Override
        public void onError(int errCode) {

            FileLog.logInfo("MainUIFramework", "mCallLogForBigButtonListener errCode:"
                    + "callLogIDList = " + errCode);

            // Setting all three flags ends the call-log text override in the tick handler and
            // stops overlay restarts.
            callLogDone = true;
            virtualFinished = true;
            backupDone = true;

            ErrorReporter.getInstance().report(
                    "call_log_backup_big_btn", errCode, "");

            if (errCode == 0) {
                SoftUseUploadController.reportCount(31110, false);
            } else {
                SoftUseUploadController.reportCount(31111, false);
            }
            if (isNetworkSyncAvailable()) {
                try {
                    if (syncType == 1) {
                        // 联系人同步中
                        FileLog.logInfo("MainUIFramework", "SYNC_CONTACT");
                        syncProgress.addStep(1, 99, null, false); // 联系人同步中
                    } else {
                        // 照片备份中
                        FileLog.logInfo("MainUIFramework", "SYNC_PHOTO");
                        syncProgress.addStep(2, 99, null, false); // 照片备份中
                    }
                    // 进度平滑
                    syncProgress.setStepDelay(5);

                    mainUi.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 软件备份中
                            syncButton.setImage(R.drawable.btn_sync_soft);
                            syncText.setSyncingBackupSoftState();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                new SoftLogicPresenter(finishListener).handleSoftLogicAsync(
                        isNetworkSyncAvailable());
            } else {
                // isNetworkSyncAvailable in this class returns false, so completion continues
                // through the background software query.
                postSoftwareQuery();
            }
        }

    };

    /**
     * 是否有推荐软件
     */
    private boolean hasRecommend = false;
    /**
     * 软件备份、推荐的异步回调
     */
    private final SoftLogicPresenter.DetailedResultCallback finishListener = new SoftLogicPresenter.DetailedResultCallback() {

        @Override
        public void onDetailedResult(int recommendNum, int phoneSoftNum, int androidUseNum,
                int abnormal) {
            FileLog.logInfo("MainUIFramework", "notifyFinish()");
            recommendCount = recommendNum;
            contactResultCode = abnormal;

            callbackResult = phoneSoftNum;

            SharedPrefsSettings.getInstance().putLong("L_T_S_S_A_A_A", System.currentTimeMillis());

            setUIFinishForCallback();
        }

    };

    /**
     * Layout-inflated form; mainUi stays null, so paths that use mainUi (download callbacks,
     * dialogs, login, call-log backup) need the MainUI3 constructor.
     */
    public MainUIFramework(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainUIFramework(MainUI3 mainUI3) {
        super(mainUI3);
        this.mainUi = mainUI3;
        initView();
    }

    /**
     * Must be set before user interaction or guide calls, since those call the handler without a
     * null check.
     */
    public void setActionHandler(SyncPageActions handler) {
        this.actionHandler = handler;
    }

    /**
     * 初始化view布局
     */
    private void initView() {
        // Any Throwable from the main layout, errors included, triggers one retry with the
        // alternate layout; a failure there propagates out of the constructor.
        FileLog.logDebug("MainUIFramework", "initUI()...");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View main = null;
        try {
            main = inflater.inflate(R.layout.main_ui_with_title, this, true);
        } catch (Throwable e1) {
            e1.printStackTrace();
            main = inflater.inflate(R.layout.mainui_with_title_oom, this, true);
        }

        // inflate with attachToRoot true returns this view, so the block runs whenever inflation
        // succeeded.
        if (main != null) {
            localContactText = (TextView) findViewById(R.id.mainui_info_local);
            localContactText.setOnClickListener(clickListener);
            localChangedText = (TextView) findViewById(R.id.mainui_info_local_changed);
            localChangedText.setOnClickListener(clickListener);
            abnormalContactText = (TextView) findViewById(R.id.mainui_info_abnormal_contact);
            abnormalContactText.setOnClickListener(clickListener);

            serverContactText = (TextView) findViewById(R.id.mainui_info_server);
            serverContactText.setOnClickListener(clickListener);
            serverChangedText = (TextView) findViewById(R.id.mainui_info_server_changed);
            serverChangedText.setOnClickListener(clickListener);
            syncText = (SyncTextView) findViewById(R.id.mainui_sync_text);
            syncButton = (SyncButton) findViewById(R.id.mainui_sync_btn);
            syncButton.setOnClickListener(clickListener);

            progressBar = (ProgressBar) findViewById(R.id.mainui_progress);
            progressFg = findViewById(R.id.mainui_progress_fg);

            topBar = (AndroidLTopbar) findViewById(R.id.mainui_top_bar);
            topBar.setRightEdgeImageView(true, clickListener, R.drawable.more_icon_doctor_def);

            setTitle(R.string.app_name);
            topBar.setLeftImageView(true, clickListener, R.drawable.title_icon_history);
            topBar.setLeftImageViewVisible(true);
            topBar.setLeftViewEnable(true);

            // 软件推荐配置
            if (SoftRcmdCtrl.startTaskIfAllowedA()) {
                FileLog.logInfo("MainUIFramework", "softrcmd 关闭");
                topBar.setNearRightImageViewVisible(false);
                SoftRcmdCtrl.reportDisabled();
            } else {
                FileLog.logInfo("MainUIFramework", "softrcmd 开启");
                topBar.setNearRightImageView(true, clickListener, R.drawable.title_icon_history);
                SoftRcmdCtrl.reportEnabled();
            }
            topBar.setBackgroundTransparent(true); // topbar无背景色

            // 背景显示
            try {
                mainBgLayout = (FrameLayout) findViewById(R.id.main_ui_fl);
                app.util4.ImageLoader.setBackgroundFromUrl(mainBgLayout,
                        "https://images.example/Android/pic/gp/bigbg.jpg");
                loadBackground();
            } catch (Exception e) {
                e.printStackTrace();
                mainBgLayout = null;
            }

        }// end if(main != null)

        // load obterel config param start
        long currentTimeMillis = System.currentTimeMillis();
        ObteRelStrategy obteRelStrategy = ConfigStrategyFactory.getStrategy100014();
        if (obteRelStrategy != null) {
            ObteRelConfig obteRelConfig = obteRelStrategy.getObteRelConfigParam2();
            // Shows the configured icon only inside its window. Example: start 1000, end 2000, now
            // 1500 loads the icon; now 2001 leaves the default image.
            if (!(obteRelConfig.obterelIconStartTime > currentTimeMillis
                    || currentTimeMillis > obteRelConfig.obterelIconEndTime || TextUtils
                    .isEmpty(obteRelConfig.obterelIcon))) {

                ImageLoader.getInstance(AppContext.context)
                        .display((View) topBar.getNearRightImageView(), obteRelConfig.obterelIcon,
                                0, 0);
            }

        }
        // load obterel config param end
        RecoverDataManager.getInstance().addListener(messageListener, true);
        // 加载后台任务状态
        checkDownloadStatus();
    }

    /**
     * Registers the download listener and then seeds the flag from the visible tasks; the first
     * WAITING, RUNNING or START item sets it and ends the loop, otherwise it stays as it was.
     */
    private void checkDownloadStatus() {

        DownloadCenter.getInstance().addListener(downloadListener);
        List<DownloadItem> items = DownloadCenter.getInstance().getVisibleTasks();
        for (DownloadItem item : items) {
            if (item.status == DownloadStatus.WAITING
                    || item.status == DownloadStatus.RUNNING
                    || item.status == DownloadStatus.START) {
                // 有正在执行或排队的任务，返回
                hasActiveDownload = true;
                break;
            }
        }

    }

    /**
     * Both listeners are inner objects referencing this view, so this must run when the screen
     * goes away to unregister them.
     */
    public void release() {
        hasActiveDownload = false;
        RecoverDataManager.getInstance().removeListener(messageListener);
        DownloadCenter.getInstance().removeListener(downloadListener);
    }

    /**
     * The positive button opens system settings through SettingsLauncher.
     */
    private void showNetErrorDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(mainUi,
                mainUi.getClass());
        builder.setSecondaryMessageRes(R.string.dialog_net_access_err)
                .setMessageRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(mainUi);
                    }
                });
        builder.create(1).show();
    }

    /**
     * The title switches to mainui_title only when showing the button; hiding it leaves the
     * current title.
     */
    public void setTopbarLeftButton(boolean visible, int resId) {
        topBar.setLeftImageView(visible, clickListener, resId);

        if (visible) {
            setTitle(R.string.mainui_title);
        }
    }

    public void setTopbarLeftButtonEnable(boolean enable) {
        topBar.setLeftViewEnable(enable);
    }

    public void setTopbarRightButton(boolean visible, int resId) {
        topBar.setRightEdgeImageView(visible, clickListener, resId);
    }

    /**
     * With the debug switch on, the title shows a fixed environment label instead of resId, picked
     * by ConfigFacade.isReleaseEnv.
     */
    private void setTitle(int resId) {
        FileLog.logInfo("MainUIFramework",
                "ConfigFactory.getDEVELOP_VERSION()=" + ConfigFacade.isDebugSwitch());
        if (ConfigFacade.isDebugSwitch()) {
            if (ConfigFacade.isReleaseEnv()) {
                topBar.setTitleText("debug:正式环境");
            } else {
                topBar.setTitleText("debug:测试环境");
            }
        } else {
            topBar.setTitleText(resId);
        }
    }

    @Override
    public void setTopbarRightRedDotVisible(boolean visible, int redResId) {
    }

    @Override
    public void setServerContactNum(int num) {
        FileLog.logInfo("MainUIFramework", "check time : setServerContactNum");
        serverContactText.setText(String.valueOf(num));
        serverContactNum = num;
    }

    @Override
    public void setServerContactNumNull() {
        serverContactText.setText(null);
    }

    @Override
    public void setLocalContactNum(int num) {
        FileLog.logInfo("MainUIFramework", "check time : setLocalContactNum");
        localContactText.setText(String.valueOf(num));
    }

    @Override
    public void setNewExperience() {
        syncText.setFastSyncText();
        syncButton.resetState();
    }

    /**
     * 首次蒙层引导
     */
    public void setGuideVisible() {
        FileLog.logInfo("MainUIFramework", "setGuideVisible()");

        try {
            ViewStub viewStub = (ViewStub) this
                    .findViewById(R.id.viewstub_mainui_first_mask);
            if (viewStub != null) {
                guideMask = (AlphaView) viewStub.inflate();
            }
            if (guideMask != null) {
                // Tapping the mask dismisses all four overlays and unlocks paging through
                // setGuideGone.
                guideMask.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setGuideGone();
                    }
                });
                guideMask.setVisibility(View.VISIBLE);
                guideMask.startFade();
            }

            viewStub = (ViewStub) this.findViewById(R.id.viewstub_mainui_first_round);
            if (viewStub != null) {
                guideRound = (ImageView) viewStub.inflate();
            }
            if (guideRound != null) {
                guideRound.setVisibility(View.VISIBLE);
            }

            viewStub = (ViewStub) this.findViewById(R.id.viewstub_mainui_first_arrow);
            if (viewStub != null) {
                guideArrow = (ImageView) viewStub.inflate();
            }
            if (guideArrow != null) {
                guideArrow.setVisibility(View.VISIBLE);
            }

            viewStub = (ViewStub) this.findViewById(R.id.viewstub_mainui_first_text);
            if (viewStub != null) {
                guideText = (AlphaTextView) viewStub.inflate();
            }
            if (guideText != null) {
                guideText.setVisibility(View.VISIBLE);
                guideText.startFade();
            }

        } catch (Exception e) {
            FileLog.logError("MainUIFramework", e.getMessage());
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void playGuideAnimation() {
        if (Build.VERSION.SDK_INT < 11)
            return;

        actionHandler.handleNoScrollViewPager();

        // Arrow and text slide ANIM_OFFSET right and down over 1000 ms; at density 3 that is 120
        // px each way, starting from their current X and Y.
        if (guideText != null && guideArrow != null) {
            float originX = guideArrow.getX();
            float originY = guideArrow.getY();
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("X", originX, originX
                    + ANIM_OFFSET);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("Y", originY, originY
                    + ANIM_OFFSET);
            guideArrow.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            ObjectAnimator oaArrow = ObjectAnimator.ofPropertyValuesHolder(guideArrow, pvhX, pvhY)
                    .setDuration(1000);
            oaArrow.start();

            originX = guideText.getX();
            originY = guideText.getY();
            pvhX = PropertyValuesHolder.ofFloat("X", originX, originX + ANIM_OFFSET);
            pvhY = PropertyValuesHolder.ofFloat("Y", originY, originY + ANIM_OFFSET);
            guideText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            ObjectAnimator oaText = ObjectAnimator.ofPropertyValuesHolder(guideText, pvhX, pvhY)
                    .setDuration(1000);
            oaText.start();

        }

    }

    /**
     * Hides whichever guide views exist and unlocks paging; called from the sync tap and from the
     * mask tap.
     */
    public void setGuideGone() {

        if (guideArrow != null) {
            guideArrow.setVisibility(View.GONE);
        }
        if (guideMask != null) {
            guideMask.setVisibility(View.GONE);
        }
        if (guideRound != null) {
            guideRound.setVisibility(View.GONE);
        }
        if (guideText != null) {
            guideText.setVisibility(View.GONE);
        }

        actionHandler.handleScrollViewPagerEnable();
    }

    @Override
    public void setClickBigBtnToLogin() {
        syncText.setNewUserText();
        syncButton.resetState();
    }

    @Override
    public void setBeforeFirstFastSync() {
        syncText.setFirstFastSyncText();
        syncButton.setNormal();
    }

    @Override
    public void setLastSync(long millis) {
        syncText.setLastSyncTime(millis);
        syncButton.setNormal();
    }

    @Override
    public void setSyncing(int progress) {
        if (progress < getMaxProgress()) {
            syncIndex = progress;
            if (syncProgress != null) {
                syncProgress.addStep(1, progress,
                        Integer.valueOf(0), false);
            } else {
                startSync();
            }
        }
    }

    @Override
    public void setSyncingThumbnail(int progress) {
        if (progress < getMaxProgress()) {
            syncIndex = progress;
            syncProgress.addStep(2, progress, Integer.valueOf(1), false);
        }
    }

    @Override
    public void setLocalEmpty(boolean isLogin) {
        syncText.setLocalEmptyState(isLogin);
        syncButton.setNormal();
    }

    @Override
    public void setNetEmpty(boolean isLogin) {
        syncText.setServerEmptyState(isLogin);
        syncButton.setNormal();
    }

    @Override
    public void setLocalAndNetAreEmpty() {
        syncText.setBothEmptyState();
        syncButton.setNormal();
    }

    @Override
    public void setSyncIdle() {
        // ButtonView
        if (SyncInitUtil.isNeedRunInitSync()) {
            syncButton.resetState();
        } else {
            syncButton.setNormal();
        }
        // title
        topBar.setRightViewEnable(true);
        topBar.setLeftViewEnable(true);
        // mainui info
        progressBar.setProgress(0);
        uiHandler.removeMessages(-1);

        progressFg.clearAnimation();
        progressFg.setVisibility(View.GONE);
        serverContactText.setEnabled(true);
        serverChangedText.setEnabled(true);
        localContactText.setEnabled(true);
        localChangedText.setEnabled(true);

    }

    @Override
    public void setSyncDone() {
        FileLog.logInfo("MainUIFramework", "animateSyncing");
        setSyncAnimating();

    }

    @Override
    public void setSyncFailed() {
        FileLog.logInfo("MainUIFramework", "startAnimate");
        setSyncAnimating();

    }

    /**
     * 动画同步设置
     */
    private void setSyncAnimating() {
        FileLog.logInfo("MainUIFramework", "setAnimateSyncing");
        syncButton.setSyncing();

        serverContactText.setEnabled(false);
        serverChangedText.setEnabled(false);
        localContactText.setEnabled(false);
        localChangedText.setEnabled(false);
        topBar.setRightViewEnable(false);
        topBar.setLeftViewEnable(false);
        syncButton.setImage(R.drawable.btn_sync_contact);
    }

    /**
     * 开始同步
     */
    private void startSync() {
        isAnimating = true;
        callLogDone = false;
        virtualFinished = false;
        backupDone = false;

        hasRecommend = false;
        contactResultCode = 99990;
        recommendCount = -1;
        callbackResult = -1;

        syncStartTime = System.currentTimeMillis();

        syncProgress = new MultipleVirtualProcessThread(this, 0, 100, 50);

        // 联系人同步中
        syncProgress.addStep(1, 0, Integer.valueOf(0), true);
        syncType = 1;

        // 进度平滑
        syncProgress.setMediumDelay(200);
        syncProgress.setSlowDelay(100);

        syncProgress.start();
    }

    /**
     * 同步开始时，更新界面
     */
    @Override
    public void setSyncStarted() {
        // ButtonView
        if (SyncInitUtil.isNeedRunInitSync()) {
            syncButton.resetState();
        } else {
            syncButton.setNormal();
        }
        // title
        topBar.setRightViewEnable(true);
        topBar.setLeftViewEnable(true);
        // mainui info
        serverContactText.setEnabled(true);
        serverChangedText.setEnabled(true);
        localContactText.setEnabled(true);
        localChangedText.setEnabled(true);

        // progress
        progressBar.setProgress(0);
        uiHandler.removeMessages(-1);

        progressFg.clearAnimation();
        progressFg.setVisibility(View.GONE);
    }

    /**
     * 异常联系人
     */
    @Override
    public void setContactAbnormalDetected(int num) {
        if (num > 999) {
            abnormalContactText.setText("999+");
            abnormalContactText.setVisibility(View.VISIBLE);
        } else if (num > 0) {
            abnormalContactText.setText(String.valueOf(num));
            abnormalContactText.setVisibility(View.VISIBLE);
        } else {
            abnormalContactText.setVisibility(View.GONE);
        }
    }

    /**
     * 通讯录 : 本地变更
     */
    @Override
    public void setContactLocalChanged(int num) {

        FileLog.logInfo("MainUIFramework", "check time : setContactLocalChanged  :" + String.valueOf(num));

        if (SharedPrefsSettings.getInstance().getBoolean("DATA_CHANGE_WARN_SWITCH", false)) {
            if (num > 999) {
                SoftUseUploadController.reportCount(30128, false);
                serverChangedText.setText("999+");
                serverChangedText.setVisibility(View.VISIBLE);
            } else if (num > 0) {
                SoftUseUploadController.reportCount(30128, false);
                serverChangedText.setText(String.valueOf(num));
                serverChangedText.setVisibility(View.VISIBLE);
            } else {
                localChangedText.setVisibility(View.GONE);
            }
        } else {
            localChangedText.setVisibility(View.GONE);
        }

    }

    /**
     * 通讯录 : 服务器变更
     */
    @Override
    public void setContactServerChanged(int num) {

        FileLog.logInfo("MainUIFramework", "check time : setContactServerChanged  :" + String.valueOf(num));

        if (SharedPrefsSettings.getInstance().getBoolean("DATA_CHANGE_WARN_SWITCH", false)) {
            if (num > 999) {
                SoftUseUploadController.reportCount(30129, false);
                localChangedText.setText("999+");
                localChangedText.setVisibility(View.VISIBLE);
                SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", num);
            } else if (num > 0) {
                SoftUseUploadController.reportCount(30129, false);
                localChangedText.setText(String.valueOf(num));
                localChangedText.setVisibility(View.VISIBLE);
                SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", num);
            } else {
                serverChangedText.setVisibility(View.GONE);
            }
        } else {
            serverChangedText.setVisibility(View.GONE);
        }

    }

    @Override
    public void setSyncPaused() {
        setTitle(R.string.app_name);
        topBar.setLeftImageView(true, clickListener, R.drawable.title_icon_more);
        topBar.setLeftImageViewVisible(true);
        topBar.setLeftViewEnable(true);
    }

    /**
     * Re-adds the current syncIndex to step 1 with phase 2, which updateSyncText turns into the
     * alternate contact-syncing text; setSyncingDownload does the same with phase 3.
     */
    @Override
    public void setSyncingUpload() {
        if (syncProgress != null) {
            syncProgress.addStep(1, syncIndex, Integer.valueOf(2),
                    true);
        }
    }

    @Override
    public void setSyncingDownload() {
        if (syncProgress != null) {
            syncProgress.addStep(1, syncIndex, Integer.valueOf(3),
                    true);
        }
    }

    @Override
    public void setSyncingThumbnailBegin() {
        // syncType is switched first so later completion markers go to step 2; step 1 is closed at
        // 100 before step 2 opens at 0 with phase 4, the image state.
        syncType = 2;
        if (syncProgress != null) {
            syncProgress.addStep(1, 100, null, false);
            syncProgress.addStep(2, 0, Integer.valueOf(4), true);
        }
    }

    public void setTopbarNearRightButton(boolean visible, int resId) {
        topBar.setNearRightImageView(visible, clickListener, resId);
    }

    /**
     * Scales the overlay in X only, pivoted at its left edge, from fromX to toX. Each end of an
     * animation decides whether to chain another one.
     */
    private void runScaleAnimation(float fromX, float toX, long duration) {
        ScaleAnimation scaleAnim = new ScaleAnimation(fromX, toX, 1f, 1f, 0f, 0f);
        scaleAnim.setDuration(duration);
        scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If real progress has moved more than 20 points past where the animation stopped,
                // a shorter chain follows. Example: toX 0.45 with current 70 gives 70 - 45 = 25,
                // so it animates again from 0.45.
                if (syncProgress.getCurrent() - toX * 100.0F > 20.0F) {
                    isAnimating = false;
                    animateProgress(syncProgress.getCurrent(), toX, 375, 325);
                } else {
                    isAnimating = true;
                    // Otherwise the chain ends; if the thread has no steps left below 100, message
                    // 4 retries 1.5 s later.
                    progressFg.setVisibility(View.INVISIBLE);
                    if (syncProgress.getRemaining() == 0 && syncProgress.getCurrent() < 100) {
                        uiHandler.sendEmptyMessageDelayed(4, 1500);
                    }
                }
            }

        });
        progressFg.startAnimation(scaleAnim);
        progressFg.setVisibility(View.VISIBLE);
    }

    /**
     * Computes how far ahead of start the overlay should aim, then animates to that as a fraction.
     * When the last delay equals the step delay, the jump is speed / stepDelay capped by remaining
     * steps, minus 10 when the target is 95 or below. Example: speed 1300, stepDelay 5, remaining
     * 30, target 80 gives min(260, 20), so start plus 20. When the last delay is 1000, the current
     * value is used.
     */
    private void animateProgress(int start, float fromX, int duration, int speed) {
        int _start = start;
        int delay;
        synchronized (syncLock) {
            if (syncProgress.getLastDelay() == syncProgress.getStepDelay()) {
                delay = speed / syncProgress.getStepDelay();
                int maxDelay = syncProgress.getRemaining();
                int target = syncProgress.getTarget();

                if (target > 95) {
                    _start += Math.min(delay, maxDelay);
                } else {
                    maxDelay -= 10;
                    if (maxDelay <= 0) {
                        maxDelay = 0;
                    }
                    _start += Math.min(delay, maxDelay);
                }
            } else if (syncProgress.getLastDelay() == 1000) {
                _start = syncProgress.getCurrent();
            }
            runScaleAnimation(fromX, _start / 100f, duration);
        }
    }

    /**
     * Phase tags chosen by the step callers: 0 contact progress, 1 image progress, 2 and 3 contact
     * state texts, 4 image state; -1 or anything else writes only the percentage.
     */
    private void updateSyncText(int phase, int progress) {
        switch (phase) {
            case 0:
                syncText.setSyncProgress(progress);
                break;
            case 1:
                syncText.setSyncImageProgress(progress);
                break;
            case 2:
                syncText.setSyncingContactStateAlt();
                syncText.setTextProgress(progress);
                break;
            case 3:
                syncText.setSyncingContactState();
                syncText.setTextProgress(progress);
                break;
            case 4:
                syncText.setSyncingImageState();
                syncText.setTextProgress(progress);
                break;
            // phase == -1
            default:
                syncText.setTextProgress(progress);
                break;
        }
    }

    /**
     * Returns false unconditionally, so getMaxProgress yields 99 and completion takes the
     * background software query path.
     */
    private boolean isNetworkSyncAvailable() {
        return false;
    }

    /**
     * @return 返回进度条步骤预留的大小 99
     */
    private int getMaxProgress() {
        if (isNetworkSyncAvailable()) {
            return 99;
        } else {
            return 99;
        }
    }

    /**
     * True exactly when READ_CALL_LOG is granted according to PermissionChecker.
     */
    private boolean isCallLogBackupNeeded() {
        if (PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG)) {
            return true;
        }
        return false;
    }

    public void setLeftImageRedDotVisible(boolean visible) {
        topBar.setLeftImageRedDotVisible(visible, R.drawable.pimui_red_center);
    }

    /**
     * 标记左侧入口已读，隐藏红点
     */
    private void markLeftTipsRead() {
        SharedPrefsSettings.getInstance().putInt("C_M_L_M_V", DeviceInfoFacade.getVersionCode(getContext()));
        topBar.setLeftImageRedDotVisible(false, R.drawable.pimui_red_center);
        RedDotManager.getInstance().setMainLeftRedDot(false);
    }

    /**
     * Moves thread events onto the handler's looper: msgId 1 becomes tick message 2 carrying arg1
     * and obj1, and any other id becomes finish message 3.
     */
    @Override
    public void notifyVirtualProcessMessage(PMessage msg) {
        if (msg.msgId == 1) {
            uiHandler.sendMessage(uiHandler.obtainMessage(2, msg.arg1, 0, msg.obj1));
        } else {
            uiHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Sets callLogDone before the null check, so overlay restarts stop even after the thread is
     * gone. It then closes the active step at 100, sets step delay 5 and marks all steps added.
     */
    public void setUIFinishForCallback() {
        callLogDone = true;

        if (syncProgress == null) {
            return;
        }

        if (syncType == 1) {
            // 联系人完成
            syncProgress.addStep(1, 100, null, false);
        } else {
            // 图片完成
            syncProgress.addStep(2, 100, null, false);
        }
        // 进度平滑
        syncProgress.setStepDelay(5);
        syncProgress.setAllAdded(true);
    }

    /**
     * The backup reports back through callLogListener, which continues into the software phase.
     */
    private void continueSyncCallLog3() {
        FileLog.logInfo("MainUIFramework", "continueSyncCallLog()");

        mainUi.backupCallLog(callLogListener);
    }

    /**
     * Called when the contact phase ends. With call-log permission, the active step is parked at
     * 99 and the call-log backup starts; without it, backupDone is set and the software phase
     * follows directly.
     */
    public void onVirtualSyncFinished(boolean success) {
        FileLog.logInfo("MainUIFramework", "notifyVirtual2Finish() success = " + success);

        virtualFinished = true;

        if (isCallLogBackupNeeded()) {
            FileLog.logInfo("MainUIFramework", "needBackupCallLog true");
            if (syncType == 1) {
                FileLog.logInfo("MainUIFramework", "SYNC_CONTACT  99");
                if (syncProgress != null) {
                    syncProgress.addStep(1, 99, null, false);
                }
            } else {
                FileLog.logInfo("MainUIFramework", "SYNC_PHOTO  99");
                if (syncProgress != null) {
                    syncProgress.addStep(2, 99, null, false);
                }
            }
            continueSyncCallLog3();
        } else {
            backupDone = true;
            if (isNetworkSyncAvailable()) {
                try {
                    if (syncType == 1) {
                        // 联系人同步中
                        FileLog.logInfo("MainUIFramework", "SYNC_CONTACT");
                        syncProgress.addStep(1, 99, null, false);
                    } else {
                        // 照片备份中
                        FileLog.logInfo("MainUIFramework", "SYNC_PHOTO");
                        syncProgress.addStep(2, 99, null, false);
                    }
                    // 进度平滑
                    syncProgress.setStepDelay(5);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // 软件备份中
                syncButton.setImage(R.drawable.btn_sync_soft);
                syncText.setSyncingBackupSoftState();
                SoftLogicPresenter softLogicPresenter = new SoftLogicPresenter(
                        MainUIFramework.this.finishListener);
                softLogicPresenter.handleSoftLogicAsync(isNetworkSyncAvailable());
            } else {
                postSoftwareQuery();
            }
        }
    }

    /**
     * Keeps the local app listing and network request off the UI thread.
     */
    private void postSoftwareQuery() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                querySoftware();
            }
        });
    }

    /**
     * recommendCount starts this phase at -1 from startSync, and each RcmAppInfo with versionCode
     * 1 adds one, in topics and featured items alike. Example: three matches give 2 and set
     * hasRecommend; a single match gives 0 and leaves it false. A non-zero errCode skips counting
     * but still runs checkStatus, and only that callback ends the run.
     */
    private void querySoftware() {
        ObterelProtocolManager.requestRecoverList(new LocalAppScanner(AppContext.context).loadLocalApps(false,
                false, false, false, false, new ArrayList<LocalAppInfo>()), -1,
                new ObterelProtocolManager.ObterelRecoverCallback() {
                    @Override
                    public void onRecover(int errCode, ObterelRecoverObjectResult object) {
                        if (errCode == 0) {
                            SoftUseUploadController.reportCount(32490, false);
                            if (object != null) {
                                for (BaseItemInfo baseItemInfo : object.installedItems) {
                                    if (baseItemInfo instanceof TopicInfo) {
                                        List<RcmAppInfo> appInfoList = ((TopicInfo) baseItemInfo).apps;
                                        if (appInfoList != null) {
                                            for (RcmAppInfo rcmAppInfo : appInfoList) {
                                                if (rcmAppInfo.versionCode == 1) {
                                                    recommendCount++;
                                                }
                                            }
                                        }
                                    }
                                }
                                for (BaseItemInfo baseItemInfo : object.featuredItems) {
                                    if (baseItemInfo instanceof RcmAppInfo) {
                                        if (((RcmAppInfo) baseItemInfo).versionCode == 1) {
                                            recommendCount++;
                                        }
                                    }
                                }
                            }
                        } else {
                            SoftUseUploadController.reportCount(32491, false);
                        }

                        if (recommendCount > 0) {
                            hasRecommend = true;
                        }

                        ObterelProtocolManager.checkStatus(new ObterelProtocolManager.StatusCallback() {
                            @Override
                            public void onStatus(int status) {
                                FileLog.logInfo("MainUIFramework", "result " + status);
                                callbackResult = status;
                                setUIFinishForCallback();
                            }
                        });
                    }
                });
    }

    /**
     * The first call inflates the mask stub; later calls find the already-inflated view by id.
     * Paging is locked while the mask shows.
     */
    public void showMoonBoxMask() {
        ViewStub viewStub = (ViewStub) this.findViewById(R.id.viewstub_moonbox_mask);
        MoonBoxCaptionMaskAnimation maskAnimation = null;
        if (viewStub == null) {
            maskAnimation = (MoonBoxCaptionMaskAnimation) this
                    .findViewById(R.id.moonbox_mask);
        } else {
            try {
                maskAnimation = (MoonBoxCaptionMaskAnimation) viewStub.inflate();
            } catch (Exception e) {
                maskAnimation = (MoonBoxCaptionMaskAnimation) this
                        .findViewById(R.id.moonbox_mask);
            }
        }

        if (maskAnimation == null) {
            return;
        }

        SpannableString spannableCaption = new SpannableString("备份的软件都在这里，\n可随时恢复哦");
        // Bold and 1.5x size cover characters at indices 3 and 4, since the end index 5 is
        // exclusive.
        spannableCaption.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 3, 5,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableCaption.setSpan(new RelativeSizeSpan(1.5f), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final MoonBoxCaptionMaskAnimation maskView = maskAnimation;
        maskAnimation.setCaption(spannableCaption);
        // Dismissing the mask reports a usage count, unlocks paging and may open SyvaTraActivity
        // when SyvaTraManager allows it.
        maskView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FileLog.logInfo("MainUIFramework", "jordan onClick");
                SoftUseUploadController.reportCount(31656, false);
                maskView.setVisibility(View.GONE);
                actionHandler.handleScrollViewPagerEnable();

                if (SyvaTraManager.getInstance().shouldShowSyvaTra()) {
                    mainUi.startActivity(new Intent(mainUi, SyvaTraActivity.class));
                }

            }
        });

        FileLog.logInfo("MainUIFramework", "jordan setVisibility");
        maskAnimation.setVisibility(View.VISIBLE);
        actionHandler.handleNoScrollViewPager();
        maskAnimation.start2();

    }

    /**
     * The light circle comes only from its stub, so once that stub has been inflated the method
     * returns early. The mask is found the same way as in showMoonBoxMask, and one tap hides both
     * and unlocks paging.
     */
    public void showMoonBoxLight() {
        ViewStub viewStub = (ViewStub) this.findViewById(R.id.viewstub_moonbox_light);
        GradientCircleAnimation circle = null;
        if (viewStub != null) {
            try {
                circle = (GradientCircleAnimation) viewStub.inflate();
            } catch (Exception e) {
                circle = (GradientCircleAnimation) this.findViewById(R.id.moonbox_light);
            }
        }

        if (circle == null) {
            return;
        }

        viewStub = (ViewStub) this.findViewById(R.id.viewstub_moonbox_mask);
        MoonBoxCaptionMaskAnimation maskAnimation = null;
        if (viewStub == null) {
            maskAnimation = (MoonBoxCaptionMaskAnimation) this
                    .findViewById(R.id.moonbox_mask);
        } else {
            try {
                maskAnimation = (MoonBoxCaptionMaskAnimation) viewStub.inflate();
            } catch (Exception e) {
                maskAnimation = (MoonBoxCaptionMaskAnimation) this
                        .findViewById(R.id.moonbox_mask);
            }
        }

        if (maskAnimation == null) {
            return;
        }

        circle.setVisibility(View.VISIBLE);

        final MoonBoxCaptionMaskAnimation maskAnimationTmp = maskAnimation;
        final GradientCircleAnimation circleTmp = circle;
        maskAnimation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                actionHandler.handleScrollViewPagerEnable();
                circleTmp.setVisibility(View.GONE);
                maskAnimationTmp.setVisibility(View.GONE);

                if (SyvaTraManager.getInstance().shouldShowSyvaTra()) {
                    mainUi.startActivity(new Intent(mainUi, SyvaTraActivity.class));
                }
            }
        });
        actionHandler.handleNoScrollViewPager();
        maskAnimation.setVisibility(View.VISIBLE);

        circle.startAnimation();
        maskAnimation.start2();

    }

    /**
     * 首页背景显示
     */
    private void loadBackground() {
        MainBgParams mainBgParams = MainBgParamsStore.getMainBgParams();
        if (mainBgParams == null) {
            return;
        }

        if (this.mainBgLayout == null) {
            return;
        }

        if (mainBgParams.filePath == null) {
            return;
        }
        Drawable drawable = Drawable.createFromPath(mainBgParams.filePath);
        if (drawable != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                this.mainBgLayout.setBackground(drawable);
            } else {
                mainBgLayout.setBackgroundDrawable(drawable);
            }
        }
    }

}
