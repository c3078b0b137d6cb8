/*
 * Runs a contact backup and restore screen. A button tap first passes login, permission, sync-init
 * and contact-count checks, then SyncAccessLayer runs the sync, and its progress callbacks reach
 * MainHandler, which drives the progress dialog. When the sync layer reports that the contacts
 * phase has ended, a backup goes on to an app recommendation query and, if call-log permission is
 * granted, a call-log sync. A restore runs only the recommendation query, and both paths end in
 * syncAllFinished. That method turns each ProtocolConfig result into records, counters and a
 * result Bundle sent to the host SyncHandler, or holds the result while the fragment is stopped so
 * that onResume can send it later. Fields such as mIsBackup, lastMessage, callLogBackuping, the
 * soft result fields and mLocalContactCount carry one run across these asynchronous steps, and
 * resetSyncState clears the result fields before each run.
 */
package com.tencent.belnonor.ui.newsync.syncmain;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.viewpager.widget.PagerAdapter;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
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
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRecoverObjectResult;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdSwitch;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.qqpim.service.BelnoNorBackgroundService;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.BackupResultDialogHelper;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import com.tencent.belnonor.ui.PimPwdDialogActivity;
import com.tencent.belnonor.ui.accesslayer.ContactCountListener;
import com.tencent.belnonor.ui.accesslayer.CustomDialogListener;
import com.tencent.belnonor.ui.accesslayer.LoginSyncCallback;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.accesslayer.SoftLogicPresenter;
import com.tencent.belnonor.ui.accesslayer.SyncAccessInitializer;
import com.tencent.belnonor.ui.accesslayer.SyncAccessLayer;
import com.tencent.belnonor.ui.accesslayer.SyncAutoBackupUpload;
import com.tencent.belnonor.ui.accesslayer.SyncProgressListener;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogParams;
import com.tencent.belnonor.ui.dialog.ProgressDisplayDialog;
import com.tencent.belnonor.ui.newsync.SyncBaseFragment;
import com.tencent.belnonor.ui.newsync.synclogic.SyncMessage;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.announcement.AnnounceView;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.announcement.AnnouncementController;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.contactblock.ContactBlock;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.contactblock.ContactBlockPresenter;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.softwareblock.SoftwareBlock;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.softwareblock.SoftwareBlockPresenter;
import com.tencent.belnonor.ui.synccontact.SyncContactRecommender;
import com.tencent.belnonor.ui.utils.shortcut.ShortcutChecker;
import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import account.AccountApiProvider;
import account.login2.ContactRecordCounter;
import account.login2.UserIdentityProcessor;
import protocol.AccountInfo2;
import app.AppContext;
import app.callback.ErrorCallback;
import app.config.strategy.ConfigStrategyFactory;
import app.config.strategy.MainRecommendStrategy;
import app.config.strategy.ObteRelStrategy;
import app.config4.ProtocolConfig;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import com.tencent.belnonor.apps.obterel.notification.ObterelNotifier;
import app.gallery.ImageScanner;
import app.elmezo.ReportManager;
import app.model3.CollectResult;
import app.news.NewsScanManager;
import app.postlogin.ReturnOkAndFinishTask;
import app.reddot.ContactCleanupRedDot;
import app.reddot.RedDotManager;
import app.syvatra.SyvaTraManager;
import app.syvatra.SyvaTraScene;
import app.obterel.config.ObteRelConfig;
import app.obterel.loader.RecoverDataManager;
import app.obterel.loader.ObterelLoadManager;
import app.sync.SyncInitProcessor;
import app.ui.util.ErrorDialogs;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.SettingsLauncher;
import app.ui.util.SoundPlayer;
import app.ui.util.SyncInitUtil;
import app.ui.util.UiTaskManager;
import app.ui.util.UpdateHelper;
import app.util4.MainThread2;
import app.util4.ServiceStarter;
import configfile.pull.ConfigFilePuller;
import doctor.stats.RunningState;
import sytabex.ErrorReporter;
import executor.BackgroundExecutor;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import app.report2.SyncDelegate;
import filecache.FileListCache;
import healthcheck.DoctorUtil;
import android.Manifest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import login.LoginHelper;
import callback.ActivityCallback;
import model.BooleanHolder;
import model.NameList;
import model.SelectedItem;
import network.NetworkChecker;
import operation.OperationReporter;
import prefs.SharedPrefsSettings;
import app.obterel.recommend.RecommendCache;
import scanevent.RubbishFileScanEvent;
import softupdate.check.SoftUpdateInstallCheck;
import sync.SyncManager;
import sync2.SeqNoHolder;
import app.skin.MainSkinController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Several of the implemented callbacks (sync progress, user id, record count) only repost their
 * data to mHandler, so the work they start runs on the handler's looper and not on the calling
 * thread.
 */
public class SyncMainFragmentForMiui extends AbsSyncMainFragment implements IGetRecordNumObserver,
CustomDialogListener, SyncProgressListener, LoginSyncCallback, ContactCountListener, ProgressDisplayDialog.ProgressObserver {

    private static final String LOG_TAG = SyncMainFragmentForMiui.class.getSimpleName();

    // Handler消息
    private static final int MSG_SHOW_SCORE_GUIDE = -8999;
    /**
     * What codes for MainHandler. logicSyncProgressChanged forwards the sync layer's uiMsgId
     * unchanged. This class never posts the values 1, 2 and 4 itself, so those three reach
     * MainHandler only as ids forwarded from the sync layer. The other codes are posted from this
     * class's own background tasks and callbacks.
     */
    private static final int MSG_PROGRESS_BACKUP_PROGRESS = 1;
    private static final int MSG_DISMISS_BACKUP_RESULT_DIALOG = 2;
    private static final int MSG_SHOW_BACKUP_PROGRESS_DIALOG = 4;
    private static final int MSG_GET_LOCAL_LOCALCHANGE_COMPLETE = 14;
    private static final int MSG_REFRESH_COMPLETE = 15;
    private static final int MSG_GET_LOCAL_LOCALCHANGE_COMPLETE_BACKUP = 17;
    private static final int MSG_GET_LOCAL_LOCALCHANGE_COMPLETEBACKUP_CHANGEINFO = 18;
    private static final int MSG_PROGRESS_RATE_SOFT_BACKUP = 998;
    private static final int MSG_USER_ID = 65537;

    // 软件备份结果码
    private static final int SOFT_ERROR_DEF_CODE = 99990;
    /**
     * SOFT_ERROR_DEF_CODE is the value resetSyncState restores before each run. For a successful
     * backup, handleSyncErrorCode picks one of these four codes as SOFT_RESULT_CODE of the result
     * message, and syncAllFinished uses them when it holds a result while stopped.
     */
    private static final int SOFT_ERROR_LOGIC_INIT_SOFT_CODE = 99991;
    private static final int SOFT_SUCCESS_RECOMMEND_HAS_INSTALLED_CODE = 99992;
    private static final int SOFT_SUCCESS_RECOMMEND_APPS_CODE = 99993;

    /**
     * These are percent values for the progress dialog. updateBackupProgress caps backup progress
     * at 95 or 99. The soft-backup tick starts progressValue at 95 and raises it by one per 800 ms
     * tick, giving 95, 96, 97, 98, 99, after which the value stays at 99 until the tick is
     * removed.
     */
    private static final int BACKUP_CONTACT_MAX_SCORE = 95;
    private static final int BACKUP_CALLLOG_MAX_SCORE = 99;
    private static final int SOFT_BACKUP_MAX_SCORE = 99;

    /**
     * These values are compared with SyncInitProcessor.getSyncMode() to pick the photo titles and
     * the dialog type. They are not the SYNC_TYPE_* values, which beginBackupSync and startRestore
     * store in syncMode for the result Bundle. Restore is 2 in both sets, but backup is 13 here
     * and 1 there.
     */
    private static final int SYNC_MODE_BACKUP = 13;
    private static final int SYNC_MODE_RESTORE = 2;

    private static final int SYNC_TYPE_BACKUP = 1;
    private static final int SYNC_TYPE_RESTORE = 2;

    /**
     * onResume runs the notification-type report only while this is 0 and raises it right after,
     * so the report runs on the first resume of this instance only.
     */
    private int mUploadTopbar = 0;
    /**
     * Read from bundle_extras of the activity intent in readProductIntentExtras. When it equals
     * one fixed host package name, the negative button of the restore error dialog and a return
     * with request code 512 also finish the activity.
     */
    private String mProductPackage = null;
    private long mLastTime = 0;
    /**
     * Set in onStop and cleared in onResume, so it is true while the fragment is stopped. In that
     * state syncAllFinished shows no dialog and sends no message. It sets mSyncResultWhenPaused
     * and stores the two codes below, and onResume later sends that stored result once.
     */
    private boolean mRestoreFinishedWhenPaused = false;
    private boolean mSyncResultWhenPaused = false;
    private int mErrCodeWhenPaused;
    private int mSuccessCodeWhenPaused;
    /**
     * Captured in initServices. onClickListener uses it to start the doctor detect and software
     * box activities.
     */
    private Context mContext;
    private View mContentView;
    private List<View> mListViews;
    /**
     * Host handler that receives this page's navigation requests (21, 22, 24, 26), the sync start
     * message 33 and the result message 32. Only newInstance or setSyncListener set it, and it is
     * not stored in the arguments Bundle, which is why the block click callbacks check it for
     * null.
     */
    SyncBaseFragment.SyncHandler mSyncListener;

    /**
     * All three are created in onCreateView and used without null checks in onResume, onDestroy
     * and the EventBus handlers, so those methods depend on onCreateView having run.
     */
    private AnnouncementController announcementController;
    private ContactBlockPresenter contactBlockPresenter;
    private SoftwareBlockPresenter softwareBlockUpdate;

    /**
     * Assigned in onCreateView. onHiddenChanged swaps their visibility according to login state.
     */
    private LinearLayout layoutNotLogin;
    private LinearLayout layoutCloudInfo;
    private View viewMidline;

    /**
     * Notification type from the byte extra NOTIFICATION_TYPE. onResume reports counter 30198 for
     * 1 and 30441 for 2, and any other value reports nothing.
     */
    private byte mSMsgBoolNofify = 0;

    // 评分引导或提权页面只拉起一次
    private boolean mGuideShown = false;

    /**
     * Puts an empty Bundle as arguments and keeps the listener only in the field, so a fragment
     * created any other way starts with mSyncListener null.
     */
    public static SyncMainFragmentForMiui newInstance(SyncBaseFragment.SyncHandler syncListener) {
        SyncMainFragmentForMiui instance = new SyncMainFragmentForMiui();
        instance.setSyncListener(syncListener);
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    public void setSyncListener(SyncBaseFragment.SyncHandler syncListener) {
        mSyncListener = syncListener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the shown case changes anything, so hiding leaves the cards as they are. A
        // logged-out user sees the login card while the cloud info block and divider are gone, and
        // a logged-in user sees the reverse. onResume calls this with false, so the cards also
        // follow a login that happened on another screen.
        if (!hidden) {
            if(!AccountApiProvider.getAccount().isLogined()){
                layoutNotLogin.setVisibility(View.VISIBLE);
                layoutCloudInfo.setVisibility(View.GONE);
                viewMidline.setVisibility(View.GONE);
            }else{
                layoutNotLogin.setVisibility(View.GONE);
                layoutCloudInfo.setVisibility(View.VISIBLE);
                viewMidline.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initData(Bundle args, int from) {
        // Each initData call starts the backup flow through handleClickBackup, with the same init,
        // permission, login and count checks as a tap on the backup button. Neither argument
        // changes what happens.
        handleClickBackup();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initServices must come first, because it creates mSyncLayer and the
        // BackupResultDialogHelper below is built from that field.
        initServices();
        mContentView = inflater.inflate(R.layout.fragment_sync_main_miui, container, false);
        mListViews = new ArrayList<>();
        mListViews.add(mContentView);
        new PagerAdapter() {
            @Override
            public int getCount() {
                return mListViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mListViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mListViews.get(position));
                return mListViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };

        long curTime = System.currentTimeMillis();
        ObteRelStrategy strategy100014 = ConfigStrategyFactory.getStrategy100014();
        ObteRelConfig obteRelConfig2 = null;
        if(strategy100014 != null){
            obteRelConfig2 = strategy100014.getObteRelConfigParam2();
        }
        if(null != obteRelConfig2){
            if(obteRelConfig2.obterelIconStartTime <= curTime && curTime <= obteRelConfig2.obterelIconEndTime) {
                boolean empty = TextUtils.isEmpty(obteRelConfig2.obterelIcon);
            }

        }

        // 点击备份
        mContentView.findViewById(R.id.miui_version_btn_backup).setOnClickListener(onClickListener);
        // 点击恢复
        mContentView.findViewById(R.id.miui_version_btn_restore).setOnClickListener(onClickListener);

        // progressTccSyncDialog must exist before readProductIntentExtras runs, since that method
        // may build the account conflict dialog from it. syncAllFinished and
        // showLargeDeleteConfirm also need it.
        progressTccSyncDialog = new BackupResultDialogHelper(getActivity(), this.mSyncLayer);
        initRedDotAndRecommend();
        readProductIntentExtras();
        initBlocks();
        setupFragment();
        // The receiver is registered on the activity, and onDestroy unregisters it through
        // getContext(). Both calls catch any Throwable, so a failed registration or unregistration
        // only prints a stack trace.
        try {
            getActivity().registerReceiver(mHomeKeyReceiver,
                    new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        initFeatures();

        // A tap on the contact block sends message 21 to the host and reports counter 35303.
        // Without a host listener it returns before logging or reporting anything.
        contactBlockPresenter = new ContactBlockPresenter((ContactBlock) mContentView.findViewById(R.id.sync_contact_block), getActivity());
        contactBlockPresenter.setOnContactClickListener(new ContactBlockPresenter.OnContactClickListener() {
            @Override
            public void onClick() {
                FileLog.logInfo(LOG_TAG, "onClickContactBlock");
                if (mSyncListener == null) {
                    return;
                }
                FileLog.logInfo(LOG_TAG + "EMID", "_EMID_BELNONOR_CLICK_VIEW_CONTACTS");
                mSyncListener.sendEmptyMessage(21);
                SoftUseUploadController.reportCount(35303, false);
            }
        });
        // A tap on the software block sends message 26 when SoftRcmdSwitch.getSoftRcmdSwitch2() is
        // true and 22 otherwise, then reports counter 35304. It also returns early when there is
        // no host listener.
        softwareBlockUpdate = new SoftwareBlockPresenter((SoftwareBlock) mContentView.findViewById(R.id.sync_software_block), getActivity());
        softwareBlockUpdate.setCallback(new SoftwareBlockPresenter.Callback() {
            @Override
            public void onClick() {
                if (mSyncListener == null) {
                    return;
                }
                FileLog.logInfo(LOG_TAG, "onClickSoftwareBlock");
                FileLog.logInfo(LOG_TAG + "EMID", "_EMID_BELNONOR_CLICK_VIEW_SOFTWARE");
                if (SoftRcmdSwitch.getSoftRcmdSwitch2()) {
                    mSyncListener.sendEmptyMessage(26);
                } else {
                    mSyncListener.sendEmptyMessage(22);
                }
                SoftUseUploadController.reportCount(35304, false);
            }
        });
        announcementController = new AnnouncementController(getActivity(), (AnnounceView) mContentView.findViewById(R.id.miui_announce_tips));
        announcementController.setDisplayMode(1);
        // The login card uses the shared onClickListener, so its tap goes through the same 500 ms
        // debounce and ends in message 24 to the host.
        layoutNotLogin = (LinearLayout) mContentView.findViewById(R.id.sync_main_unlogin_card);
        layoutNotLogin.setOnClickListener(onClickListener);
        layoutCloudInfo = (LinearLayout) mContentView.findViewById(R.id.sync_main_cloud_info_block);
        viewMidline = mContentView.findViewById(R.id.sync_main_card_midline);

        // The check keeps a second onCreateView from registering this fragment twice. onDestroy
        // unregisters it with the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mContentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initBlocks() {
    }


    /**
     * Clears backupInProgress under the class-wide lock that miuiUpdateCallback also takes, so a
     * new view can show the update dialog again. It then creates a new SyncAccessLayer with this
     * fragment as both sync and login callback, stores the entry time, and starts the remaining
     * initialisations.
     */
    protected void initServices() {
        synchronized (SyncMainFragmentForMiui.class) {
            backupInProgress = false;
        }
        mContext = getContext();
        mSyncLayer = new SyncAccessLayer(getActivity(), this);
        // 设置同步监听
        mSyncLayer.setSyncCallback(this);
        //设置登录监听
        mSyncLayer.setLoginCallback(this);
        // 记录进入同步的时间
        recordStartTime();
        SoundPlayer.getInstance(getContext().getApplicationContext());
        ConfigFilePuller.pushInitConfigFiles();
        DoctorUtil.checkMultiPhoneNumber();
        ImageScanner.init(AppContext.context);
        SoftUpdateInstallCheck.checkSoftUpdateAsync();
    }

    /**
     * Writes the current epoch milliseconds under the preference key L_E_F_P_T each time
     * initServices runs. Earlier values are overwritten.
     */
    private void recordStartTime() {
        long curTime = System.currentTimeMillis();
        SharedPrefsSettings.getInstance().putLong("L_E_F_P_T", curTime);
    }

    private void initFeatures() {
    }

    private void checkSyncEnabled() {
        if (!ConfigFacade.isDebugSwitch()) {
            return;
        }
    }

    /**
     * A listener is set only when the strategy exists. FrameworkReadyCallback holds the fragment
     * weakly, and once the strategy reports true it unregisters itself and clears mainRecommend on
     * the UI thread.
     */
    private void initMainRecommend() {
        mainRecommend = ConfigStrategyFactory.getMainRecommendStrategy();
        if (null != mainRecommend) {
            FileLog.logInfo(LOG_TAG, "mainRecommend != null");
            mainRecommend.setListener(new FrameworkReadyCallback(this));
        }
    }

    private MainRecommendStrategy mainRecommend;


    /**
     * Shows a toast in debug builds and registers with WeChat on a background thread. It shows the
     * change dialog when MiuiJumpUtil.shouldShowMiui accepts the IS_UPDATE_FROM_OLD_VERSION extra,
     * which defaults to false, and then sets the shown flag. Finally it starts the news scan, the
     * red dot check and the network state refresh, and registers miuiUpdateCallback.
     */
    private void setupFragment() {
        if (ConfigFacade.isDebugSwitch()) {
            ToastUtil.showToastByResId(R.string.str_debug_tip, 1);
        }
        registerWeChatApp();

        Intent intent = getActivity().getIntent();
        if (null != intent
                && MiuiJumpUtil.shouldShowMiui(intent.getBooleanExtra(
                "IS_UPDATE_FROM_OLD_VERSION", false))) {
            showMiuiChangeDialog();
        }
        // 设置是否显示miui开始页面标示为true
        if (!MiuiJumpUtil.isMiuiShow()) {
            MiuiJumpUtil.setMiuiShow(true);
        }

        NewsScanManager.fetchAndSaveNewsScan();

        // 检查并设置体检小红点
        PelbeRenRedDotHandler.setRedDotFromLocalRecord(AppContext.context);

        BackgroundServiceClient.getInstance().addListenerForType(miuiUpdateCallback, 8213);

        checkSyncEnabled();

        DownloadCenter.getInstance().refreshNetworkState();
    }


    /**
     * Built in onCreateView from the activity and mSyncLayer, and released and set to null in
     * onDestroy. syncAllFinished returns before the per-result work once this field is null.
     */
    private BackupResultDialogHelper progressTccSyncDialog = null;
    private SyncAccessLayer mSyncLayer = null;
    /**
     * -1 means the local count is not yet known, and handleClickBackup then loads it before
     * deciding anything. MainHandler writes the counts that the background tasks deliver.
     */
    private int mLocalContactCount = -1;
    /**
     * Contact changes since the last sync, whose deleteCount handleClickBackup checks when there
     * are only one or two local contacts. null means not yet collected. countLocalContacts first
     * posts a message without this object, which sets the field to null, and then a second message
     * that fills it.
     */
    private CollectResult localChangeInfo = null;
    /**
     * Written by refreshServerCount on each resume and by setServerContactNum2 after a server
     * refresh. sendSyncResultMessage puts it in CONTACT_SERVER_NUMBER whatever count it is passed.
     */
    private int mServerContactNum = 0;
    /**
     * Local contact count taken when a restore starts. syncAllFinished compares it with the count
     * after the restore to spot a restore that added nothing.
     */
    private int restoreLocalCount;

    /**
     * Created in the field initializer, so it uses the looper of the thread that constructs the
     * fragment. MainHandler holds the fragment only weakly.
     */
    private final Handler mHandler = new MainHandler(this);

    // 软件更新对话框是否已经弹出
    private boolean backupInProgress = false;

    /**
     * Service messages of type 8213, registered in setupFragment. arg1 1001 carries a
     * SoftUpdateGalroDor. backupInProgress lets the update dialog show once, until initServices
     * clears it again.
     */
    private final MessageListener miuiUpdateCallback = new MessageListener() {
        @Override
        public void onMessage(Message msg) {
            // Messages with any other arg1 are ignored. The flag is tested and set in one
            // synchronized block, so two messages arriving together cannot both open the dialog.
            if (msg.arg1 == 1001) {
                synchronized (SyncMainFragmentForMiui.class) {
                    if (!backupInProgress) {
                        backupInProgress = true;
                        showSoftUpdateDialog((SoftUpdateGalroDor) msg.obj);
                    }
                }
            }
        }
    };

    private void showSoftUpdateDialog(final SoftUpdateGalroDor galroDor) {
        // When it returns here the version is not saved, but backupInProgress stays set, so no
        // update dialog shows until initServices clears the flag again.
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }

        // 记录版本号
        UpdateHelper updateHelper = new UpdateHelper();
        updateHelper.saveVersion(galroDor);

        updateHelper.showUpdate(getActivity(), galroDor);
    }

    @Override
    public void onStart() {
        // Each start retries the sync layer's dirty tasks and reads the product extras of the
        // current activity intent. It also tells SyncDelegate the login state and recounts server
        // and local contacts on background threads.
        super.onStart();
        if (mSyncLayer != null) {
            mSyncLayer.handleDirtyTask(true);
        }
        handleIntent(getActivity().getIntent());
        initStartState();
        SyncDelegate.notifyEnabled(AccountApiProvider.getAccount().isLogined());
        SyncDelegate.notifyReset();
        BackgroundServiceClient.getInstance().requestUploadCurrentApp2();
        FileLog.logInfo(LOG_TAG, "calling refreshContactsCount() from MiuiVersionActivity.onStart");
        refreshContactsCount();
    }

    private void initStartState() {

    }

    @Override
    public void onResume() {
        super.onResume();

        FileLog.logInfo("MAIN EXPOSED", "_EMID_BELNONOR_MIUI_Exposed");
        SoftUseUploadController.reportCount(35293, false);
        boolean needShowSyvaTra = SyvaTraManager.getInstance().shouldShowSyvaTra();
        // The guide and permission prompts are skipped when the page was reached from doctor
        // detect. A guide for the SYNC_CONTACT_SUCCESS scene is posted with a 3000 ms delay, and
        // onStop, handleClickBackup and handleClickRestore remove it again. A guide for any other
        // scene opens SyvaTraActivity at once.
        if (!MainUIState.isJumpFromDoctorDetect()) {
            if (needShowSyvaTra) {
                mGuideShown = true;
                //评分对话框 场景是同步触发
                if(SyvaTraManager.getInstance().getScene() == SyvaTraScene.SYNC_CONTACT_SUCCESS){
                    //延迟3秒
                    mHandler.sendEmptyMessageDelayed(MSG_SHOW_SCORE_GUIDE, 3000);
                }else{
                    Intent syvaTraIntent = new Intent(getContext(), SyvaTraActivity.class);
                    startActivity(syvaTraIntent);
                }
            } else if (!mGuideShown && SyvaTraManager.getInstance().getScene() != null) {
                // Without a guide, a scene of SYNC_CONTACT_SUCCESS can open the permission retain
                // page with request code 12346, but only if the built PermissionInfo asks for it.
                // mGuideShown limits the guide and this page together to one launch per fragment
                // instance.
                if(SyvaTraManager.getInstance().getScene() == SyvaTraScene.SYNC_CONTACT_SUCCESS){
                    PermissionInfo info = PermissionTipsHelper.buildPermissionInfo(
                            PermissionInfo.Source.MAIN_SYNC_SUCCESS);
                    //需要提权就起提权 不需要就算了
                    if (info.retainRequired) {
                        mGuideShown = true;
                        PermissionRetainActivity.jump(getActivity(), info, 12346);
                    }
                }
            }
        }

        // mSMsgBoolNofify is read from the intent further down, so this switch sees the value held
        // before this resume. On the first resume that is the initial 0.
        if (0 == mUploadTopbar) {
            switch (mSMsgBoolNofify) {
                case 1:
                    SoftUseUploadController.reportCount(30198, false);
                    break;
                case 2:
                    SoftUseUploadController.reportCount(30441, false);
                    break;
                default:
            }

            mUploadTopbar++;
            FileLog.logDebug(LOG_TAG, "mUploadTopbar == 0");
        }
        // This is a one-shot flag: it is cleared before counter 30200 is reported, so a later
        // resume does not report it again until something sets N_A_E to true.
        if (SharedPrefsSettings.getInstance().getBoolean("N_A_E", false)) {
            SharedPrefsSettings.getInstance().putBoolean("N_A_E", false);
            SoftUseUploadController.reportCount(30200, false);
        }
        // This sends a result that syncAllFinished held while the fragment was stopped. The
        // stopped marker is cleared even when nothing was held. isSuccess is true only when the
        // stored code is 0. Example: if softResultCode was a known code, syncAllFinished stored
        // 99991, so this message carries SUCC false. The soft code and counts come from the
        // current fields, and resyncCount is cleared afterwards, as in handleSyncErrorCode.
        if (mRestoreFinishedWhenPaused) {
            mRestoreFinishedWhenPaused = false;
            if (mSyncResultWhenPaused) {
                mSyncResultWhenPaused = false;
                sendSyncResultMessage(0 == mSuccessCodeWhenPaused, getActivity(), mSuccessCodeWhenPaused,
                        mErrCodeWhenPaused, softResultCode,
                        0, mServerContactNum, ContactRecordCounter.getServerCallLogNum(), recommendCount,
                        softSyncResult, mIsBackup, -1, resyncCount, syncMode);
                resyncCount = 0;
            }
        }
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            mSMsgBoolNofify = intent.getByteExtra("NOTIFICATION_TYPE", (byte) 0);

            // startLoginSync(true) starts a backup sync directly and skips the checks in
            // handleClickBackup. callLogBackuping is cleared first, so the next end-of-sync
            // message is treated as the contacts phase. Because the intent is cleared, a later
            // onStart passes null to handleIntent and takes its early return.
            String jump_flag = intent.getStringExtra("jump_from_pack_contacts");
            if (null != jump_flag && jump_flag.equals("sync")) {
                // 清空intent, 避免重复触发
                getActivity().setIntent(null);
                callLogBackuping = false;
                mSyncLayer.startLoginSync(true);
            }
        }

        // Each resume refreshes what the page shows: the cached server count, the numbers in the
        // contact and software blocks, the announcements and the login cards.
        updateUiState();
        refreshServerCount();
        contactBlockPresenter.refreshContactNum(false);
        softwareBlockUpdate.refreshSoftwareNum(false);
        announcementController.onFragmentResume();
        onHiddenChanged(false);
    }

    public void updateUiState() {

    }

    /**
     * Counts requestResync calls since the last result message. The count is cleared after
     * handleSyncErrorCode or the onResume replay sends a result.
     */
    private int resyncCount = 0;
    /**
     * Read and cleared by restartIfPending when MSG_REFRESH_COMPLETE arrives. A true value there
     * starts one backup.
     */
    private boolean pendingRestart = false;
    private int retryCounter = 1;

    @Override
    public void onStop() {
        // Marks the fragment as stopped, so syncAllFinished holds the next result, and drops a
        // pending delayed score guide so the guide does not open after the page is left.
        super.onStop();
        FileLog.logInfo(LOG_TAG, "onStop()");
        mRestoreFinishedWhenPaused = true;
        mHandler.removeMessages(MSG_SHOW_SCORE_GUIDE);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            FileLog.logInfo(LOG_TAG, "handleIntent():intent == null");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // Bundle.getByte returns 0 for a missing key, so intents without these extras fall into
        // the else branch. Product byte 1 or one fixed package name sets MainUIState's sync flag
        // and reports 30077. Otherwise a matching transfer package in qqtransfer_productPackage
        // reports 30495.
        byte mainProduct = bundle.getByte("product");
        String packageName = bundle.getString("product_package");

        if (1 == mainProduct || ("com.tencent.qqpimsecure".equals(packageName))) {
            FileLog.logError(LOG_TAG, "INTENT_PRODUCT_QQSECURE");
            // 标记当前是否为用安全中心同步的状态
            MainUIState.setSyncFlag(true);
            SoftUseUploadController.reportCount(30077, false);
        } else {
            String qqTransferPackageName = bundle
                    .getString("qqtransfer_productPackage");
            int qqtransferVersionCode = bundle.getInt("qqtransfer_product_version_code",
                    -1);
            FileLog.logInfo(LOG_TAG, "qqtransferVersionCode = " + qqtransferVersionCode);
            if (!TextUtils.isEmpty(qqTransferPackageName)
                    && qqTransferPackageName.equals("com.tencent.transfer")) {
                FileLog.logDebug(LOG_TAG, "mainui3 jump from qqtransfer");
                FileLog.logDebug(LOG_TAG, "mainui3 qqtransferPackageName = " + qqTransferPackageName);
                SoftUseUploadController.reportCount(30495, false);
            }
        }
    }

    @Override
    public void refreshContactsCount() {
        // Both counts run on BackgroundExecutor and return in any order, the server count through
        // getRecordNumFinished and the local count through MSG_GET_LOCAL_LOCALCHANGE_COMPLETE.
        loadServerContactNum();
        countLocalContacts();
    }

    private void loadServerContactNum() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new ContactRecordCounter(SyncMainFragmentForMiui.this).start();
            }
        });
    }

    /**
     * Posts MSG_GET_LOCAL_LOCALCHANGE_COMPLETE twice. The first message carries only the count, so
     * MainHandler sets localChangeInfo to null. The second carries the change collection against
     * the current account, which takes longer. A backup tapped between the two sees the new count
     * with no change info and, for one or two contacts, collects the changes itself.
     */
    private void countLocalContacts() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int localCount = StatisticsFactory.getStatisticsUtil().getLocalContactNum(getContext());

                Message msg;
                msg = new Message();
                msg.what = MSG_GET_LOCAL_LOCALCHANGE_COMPLETE;
                msg.arg1 = localCount;
                mHandler.sendMessage(msg);

                // 检查本地联系人从上次同步到现在的变化
                AccountInfo2 loginInfo = getLoginInfo();
                FileLog.logInfo(LOG_TAG, "calling from MiuiVersionActivity.checkLocalContactChange");
                CollectResult syncChangeInfo = StatisticsFactory.getStatisticsUtil().syncCollectLocalDataChange(1, loginInfo.account, true, true);
                // The local count is also handed to SyncManager.setPendingCode before the second
                // message is sent.
                SyncManager.setPendingCode(localCount);

                msg = new Message();
                msg.what = MSG_GET_LOCAL_LOCALCHANGE_COMPLETE;
                msg.arg1 = localCount;
                msg.obj = syncChangeInfo;
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void getRecordNumFinished(Message msg) {
        // Only what 1 with arg1 0 or 2 posts MSG_REFRESH_COMPLETE. Any other arg1 leaves
        // mServerContactNum unchanged. The activity check runs on the calling thread, before
        // anything is posted.
        if (msg.what == 1) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (msg.arg1 == 0) {
                mHandler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
            } else if (2 == msg.arg1) {
                mHandler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
            }
        }
    }

    private AccountInfo2 getLoginInfo() {
        return AccountApiProvider.getAccount().toProto();
    }

    public void onPageShown() {
    }

    /**
     * When the privacy dialog has been accepted, it first sends background command 4129. It then
     * reports counters 30207, 30210 and 35294 and runs handleClickBackup. The restore case in
     * onClickListener follows the same steps with its own counters.
     */
    public void onBackupButtonClick() {
        if (PrivacyDialogActivity.hasAllowed()) {
            BgCmdAccessor.sendCommandWithParam(4129, (Parcelable) null);
        }
        onPageShown();
        SoftUseUploadController.reportCount(30207, false);
        SoftUseUploadController.reportCount(30210, false);
        SoftUseUploadController.reportCount(35294, false);
        handleClickBackup();
    }

    private void showMiuiChangeDialog() {
        // The dialog is built under this class's key, so DialogManager.dismissAll in onDestroy
        // closes it. Its only button dismisses it.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getContext(), SyncMainFragmentForMiui.class);
        builder.setSecondaryMessageRes(R.string.miui_change_dialog_wording)
                .setMessageRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(1).show();
    }

    private int softResultCode = SOFT_ERROR_DEF_CODE;
    private int recommendCount = 0;
    private int softSyncResult = 0;

    private int syncMode = 0;

    @Override
    public void showCustomDialog(int id, int errCode) {
        FileLog.logInfo(LOG_TAG, "showCustomDialog id = " + id);
        // ids 1, 2, 4, 6, 7 and 8 open something, and any other id, 3 and 5 included, shows
        // nothing. errCode is used only by the unknown-error dialog.
        switch (id) {
            case 1: {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getContext(), SyncMainFragmentForMiui.class);
                builder.setSecondaryMessageRes(R.string.dialog_net_access_err)
                        .setMessageRes(R.string.str_warmtip_title)
                        .setIconRes(android.R.drawable.ic_dialog_alert).
                                setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SettingsLauncher.openSettings(getContext());
                                    }
                                });
                builder.create(1).show();
                break;
            }
            case 2:
                onCreatePimPwd();
                break;
            case 4:
                ErrorDialogs.showServiceMaintain(getActivity());
                break;
            case 6:
                ErrorDialogs.showVersionLimit(getActivity());
                break;
            case 7:
                ErrorDialogs.showArgumentError(getActivity());
                break;
            case 8:
                ErrorDialogs.showUnknownError(getActivity(), errCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void logicSyncProgressChanged(int uiMsgId, int arg1, int arg2) {
        // The sync layer calls this from its own thread, so progress is turned into a handler
        // message and applied on mHandler's looper.
        Message msg = mHandler.obtainMessage(uiMsgId, arg1, arg2);
        mHandler.sendMessage(msg);
    }

    @Override
    public void logicSyncProgressChanged(int uiMsgID, PMessage messageUITransfer) {
        // The PMessage travels as msg.obj. MainHandler casts obj to PMessage only for
        // MSG_PROGRESS_BACKUP_PROGRESS, and other ids ignore it.
        Message msg = mHandler.obtainMessage(uiMsgID, messageUITransfer);
        mHandler.sendMessage(msg);
    }

    @Override
    public void getUserIdFinished(int ret, int result) {
        // The two ints travel as arg1 and arg2 and reach mSyncLayer.handleInitResult, unless
        // mSyncLayer was set to null in onDestroy first.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_USER_ID, ret, result));
    }

    @Override
    public void loginReturnNeedSync() {
        // 登录后继续备份或恢复
        int backupOrRestore = UiTaskManager.getNormalTask();
        FileLog.logError(LOG_TAG, "removeTask 这里");
        UiTaskManager.removeTask();
        switch (backupOrRestore) {
            case 18:
                handleClickBackup();
                break;
            case 19:
                handleClickRestore();
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized on the fragment instance, so each true value of pendingRestart starts at most
     * one backup.
     */
    private synchronized void restartIfPending() {
        if (pendingRestart) {
            pendingRestart = false;
            handleClickBackup();
        }
    }

    private void handleProgressMessage(PMessage messageUITransfer) {
        if (null == messageUITransfer) {
            return;
        }
        FileLog.logInfo(LOG_TAG, "uiProgressChanged():id=" + messageUITransfer.msgId + ",arg1=" + messageUITransfer.arg1);
        // Only three ids do work here. 8195 updates the dialog progress, 8216 ends the contacts
        // phase, and 8192 marks the sync as running and keeps the screen on until syncAllFinished
        // clears the flag. The listed ids and any others are ignored.
        switch (messageUITransfer.msgId) {
            case 8195:
                updateBackupProgress(messageUITransfer);
                break;
            case 8216:
                handleEstateSyncAllFinished(messageUITransfer);
                break;
            case 8192:
                SyncContactRecommender.getInstance().deliverCached();

                RunningState.setRunning(true);
                if (null != getActivity() && !getActivity().isFinishing()) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                break;
            case 8193:
            case 8194:
            case 8196:
            case 8197:
            case 8201:
            case 8224:
            default:
                break;
        }
    }

    /**
     * While callLogBackuping is true, this end-of-sync message belongs to the call-log task that
     * doContinueSyncCallLog started. Only the flag is cleared, and callLogListener leads to
     * syncAllFinished. Otherwise this is the contacts phase: the message is kept in lastMessage
     * for the asynchronous steps that follow.
     */
    private void handleEstateSyncAllFinished(PMessage messageUITransfer) {
        FileLog.logInfo(LOG_TAG, "handleEstateSyncAllFinished()");
        reportProtocolId(messageUITransfer);
        if (!callLogBackuping) {
            RunningState.setRunning(false);
            // 同步完成
            lastMessage = messageUITransfer;
            // With isSoftBackupNeeded returning false, a backup takes the second branch, which
            // queries recommendations on a background thread and then continues to the call log. A
            // restore takes the last branch and goes from recommendations straight to
            // syncAllFinished.
            if (mIsBackup && isSoftBackupNeeded()) {
                FileLog.logInfo(LOG_TAG, "");
                mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_RATE_SOFT_BACKUP, 800);
                if (pd != null) {
                    pd.setTitle(getString(R.string.backuping_soft_dialog_title));
                }
                SoftLogicPresenter softLogicPresenter = new SoftLogicPresenter(accessLayerListener);
                softLogicPresenter.handleSoftLogicAsync(isSoftBackupNeeded());
            } else if (mIsBackup && !isSoftBackupNeeded()) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // 软件推荐
                        queryRecommendThenContinue();
                    }
                });
            } else if (mIsBackup) {
                // 备份不需要软件,执行备份
                FileLog.logInfo(LOG_TAG, "NO soft backup isBackup true");
                continueSyncCallLog();
            } else {
                queryRecommendThenFinish();
            }
        } else {
            FileLog.logInfo(LOG_TAG, "ESTATE_SYNC_ALL_FINISHED 2");
            callLogBackuping = false;
        }
    }

    /**
     * Uploads only the first ProtocolConfig, and only when its version is 1, sending retries as
     * the error code, state as the success code and protocolId as the sync type. Any exception is
     * caught, such as a ClassCastException when obj1 holds other elements, so the finish path
     * keeps going.
     */
    private void reportProtocolId(PMessage messageUITransfer) {
        try {
            if (null != messageUITransfer
                    && messageUITransfer.msgId == 8216
                    && null != messageUITransfer.obj1) {
                List<ProtocolConfig> resultList = (List<ProtocolConfig>) messageUITransfer.obj1;
                if (resultList.size() > 0) {
                    ProtocolConfig protocolConfig = resultList.get(0);
                    if (null != protocolConfig && 1 == protocolConfig.getVersion()) {
                        SyncAutoBackupUpload syncAutoBackupUpload = new SyncAutoBackupUpload();
                        syncAutoBackupUpload.setErrorCode(protocolConfig.getRetries());
                        syncAutoBackupUpload.setSuccessCode(protocolConfig.getState());
                        syncAutoBackupUpload.setSyncType(protocolConfig.getProtocolId());
                        syncAutoBackupUpload.upload();
                        FileLog.logInfo(LOG_TAG, " SYNC RESULT UPLOAD : " + syncAutoBackupUpload.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the restore path. It sends the local app list to the recovery protocol, adds the
     * recommended apps to recommendCount, then asks for the status, stores it in softSyncResult
     * and runs syncAllFinished(lastMessage) on the UI thread. If the activity is gone by then,
     * syncAllFinished is not reached.
     */
    private void queryRecommendThenFinish() {
        LocalAppScanner scanner = new LocalAppScanner(AppContext.context);
        ObterelProtocolManager.requestRecoverList(scanner.loadLocalApps(false, false, false, false, false, new ArrayList<>()), -1, new ObterelProtocolManager.ObterelRecoverCallback() {
            @Override
            public void onRecover(int errCode, ObterelRecoverObjectResult result) {
                if (errCode == 0) {
                    SoftUseUploadController.reportCount(32490, false);
                    if (result != null) {
                        // recommendCount counts each RcmAppInfo with versionCode 1, both inside
                        // TopicInfo entries of installedItems and directly in featuredItems.
                        // Example: one topic holding apps with versionCodes 1, 3 and 1, plus one
                        // featured app with versionCode 1, adds 3. Since resetSyncState sets the
                        // count to 0, it covers only this run.
                        for (BaseItemInfo info : result.installedItems) {
                            if (info instanceof TopicInfo) {
                                List<RcmAppInfo> itemList = ((TopicInfo) info).apps;
                                if (itemList != null) {
                                    for (RcmAppInfo item : itemList) {
                                        if (item.versionCode == 1) {
                                            recommendCount++;
                                        }
                                    }
                                }
                            }
                        }
                        for (BaseItemInfo info : result.featuredItems) {
                            if (info instanceof RcmAppInfo) {
                                RcmAppInfo item = (RcmAppInfo) info;
                                if (item.versionCode == 1) {
                                    recommendCount++;
                                }
                            }
                        }
                    }
                } else {
                    // A failed request reports 32491 and counts nothing, but the status check
                    // below still runs, so the flow always moves on.
                    SoftUseUploadController.reportCount(32491, false);
                }
                ObterelProtocolManager.checkStatus(new ObterelProtocolManager.StatusCallback() {
                    @Override
                    public void onStatus(int result) {
                        FileLog.logInfo(LOG_TAG, "result " + result);
                        softSyncResult = result;
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    syncAllFinished(lastMessage);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Counts recommendations the same way as queryRecommendThenFinish but is used by a backup.
     * After the status check it goes to the call-log step, which moves to the UI thread itself.
     */
    private void queryRecommendThenContinue() {
        LocalAppScanner scanner = new LocalAppScanner(AppContext.context);
        ObterelProtocolManager.requestRecoverList(scanner.loadLocalApps(false, false, false, false, false, new ArrayList<>()), -1, new ObterelProtocolManager.ObterelRecoverCallback() {
            @Override
            public void onRecover(int errCode, ObterelRecoverObjectResult result) {
                if (errCode == 0) {
                    SoftUseUploadController.reportCount(32490, false);
                    if (result != null) {
                        for (BaseItemInfo info : result.installedItems) {
                            if (info instanceof TopicInfo) {
                                List<RcmAppInfo> itemList = ((TopicInfo) info).apps;
                                if (itemList != null) {
                                    for (RcmAppInfo item : itemList) {
                                        if (item.versionCode == 1) {
                                            recommendCount++;
                                        }
                                    }
                                }
                            }
                        }
                        for (BaseItemInfo info : result.featuredItems) {
                            if (info instanceof RcmAppInfo) {
                                RcmAppInfo item = (RcmAppInfo) info;
                                if (item.versionCode == 1) {
                                    recommendCount++;
                                }
                            }
                        }
                    }
                } else {
                    SoftUseUploadController.reportCount(32491, false);
                }
                ObterelProtocolManager.checkStatus(new ObterelProtocolManager.StatusCallback() {
                    @Override
                    public void onStatus(int result) {
                        FileLog.logInfo(LOG_TAG, "result " + result);
                        softSyncResult = result;
                        continueSyncCallLog();
                    }
                });
            }
        });
    }

    /**
     * If the activity is gone or finishing, the run stops here without syncAllFinished, so the
     * task in UiTaskManager is not removed by that method.
     */
    private void continueSyncCallLog() {
        FileLog.logInfo(LOG_TAG, "continueSyncCallLog()");
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pd != null) {
                        pd.setTitle(getString(R.string.backuping_Call_Log_dialog_title));
                    }
                    FileLog.logInfo(LOG_TAG, "mIsCallLogBackuping false");
                    doContinueSyncCallLog(callLogListener);
                }
            });
        }
    }

    /**
     * mSyncLayer is rebuilt if it was set to null, with this fragment as its callbacks again.
     * callLogBackuping is set on the background thread just before the task starts, so the task's
     * own end-of-sync message is not taken for a second contacts phase. Without call-log
     * permission the run finishes at once.
     */
    private void doContinueSyncCallLog(final ErrorCallback listener) {
        FileLog.logInfo(LOG_TAG, "doContinueSyncCallLog()");
        if (needBackupCallLog()) {
            FileLog.logInfo(LOG_TAG, "needBackupCallLog true");
            if (mSyncLayer == null) {
                mSyncLayer = new SyncAccessLayer(getActivity(), this);
                mSyncLayer.setSyncCallback(this);
                //设置登录监听
                mSyncLayer.setLoginCallback(this);
            }
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FileLog.logInfo(LOG_TAG, "backupCallLog operateInfo");
                    callLogBackuping = true;
                    // Task type 2 with callLogListener, which receives the error code and moves on
                    // to syncAllFinished.
                    mSyncLayer.startSyncTask((short) 2,
                            true, true, listener);
                }
            });
        } else {
            FileLog.logInfo(LOG_TAG, "needBackupCallLog false");
            syncAllFinished(lastMessage);
        }
    }

    private boolean needBackupCallLog() {
        // Only the READ_CALL_LOG permission decides whether a backup includes the call-log phase.
        // updateBackupProgress checks it too.
        return PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG);
    }

    /**
     * Runs before each backup or restore. It stops any soft-backup tick and puts the soft result
     * fields back to their defaults, so a run never reports values left from the one before.
     */
    private void resetSyncState() {
        mHandler.removeMessages(MSG_PROGRESS_RATE_SOFT_BACKUP);
        softResultCode = SOFT_ERROR_DEF_CODE;
        recommendCount = 0;
        softSyncResult = 0;
        progressValue = BACKUP_CONTACT_MAX_SCORE;
    }

    /**
     * The sync layer's percent in arg1 reaches the dialog only after these caps. Backup example:
     * contacts at 60 shows 60; while the call log runs, 40 is ignored and 99 or more shows 99. A
     * restore shows arg1 as it comes.
     */
    private void updateBackupProgress(PMessage messageUITransfer) {
        if (pd == null) {
            return;
        }
        Boolean uiProgressHint = (Boolean) messageUITransfer.obj1;
        // 是否显示照片 提示
        if (null != uiProgressHint && true == uiProgressHint.booleanValue()) {
            if (SyncInitProcessor.getSyncMode() == SYNC_MODE_BACKUP) {
                pd.setTitle(getString(R.string.backuping_contact_dialog_title_photo));
            } else if (SyncInitProcessor.getSyncMode() == SYNC_MODE_RESTORE) {
                pd.setTitle(getString(R.string.restoring_contact_dialog_title_photo));
            }
        }
        // 备份时通话记录的进度控制在BACKUP_CALLLOG_MAX_SCORE以内
        if (mIsBackup) {
            if (needBackupCallLog() && messageUITransfer.arg1 >= BACKUP_CALLLOG_MAX_SCORE && callLogBackuping) {
                FileLog.logInfo(LOG_TAG, "needBackupCallLog() >= BACKUP_CALLLOG_MAX_SCORE");
                pd.setProgress(BACKUP_CALLLOG_MAX_SCORE);
                // 备份联系人,短信控制在BACKUP_CONTACT_MAX_SCORE
            } else if (isSoftBackupNeeded() && messageUITransfer.arg1 > BACKUP_CONTACT_MAX_SCORE) {
                FileLog.logInfo(LOG_TAG, "needBackupSoft() >= BACKUP_SOFT_MAX_SCORE");
                pd.setProgress(BACKUP_CONTACT_MAX_SCORE);
            } else {
                if (callLogBackuping) {
                    FileLog.logInfo(LOG_TAG, "mIsCallLogBackuping true");
                } else {
                    FileLog.logInfo(LOG_TAG, "mIsCallLogBackuping false");
                    pd.setProgress(messageUITransfer.arg1);
                }
            }
        } else {
            pd.setProgress(messageUITransfer.arg1);
        }
    }

    /**
     * Always returns false, so the soft-backup branches in handleEstateSyncAllFinished and
     * updateBackupProgress do not run with the code as it stands.
     */
    private boolean isSoftBackupNeeded() {
        return false;
    }


    private void onCreatePimPwd() {
        // 设置PIM安全密码界面
        FileLog.logInfo(LOG_TAG, "onCreatePimPwd()");
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // PimPwdDialogActivity.isOn keeps a second password page from opening. The result returns
        // to onActivityResult with request code 1.
        if (PimPwdDialogActivity.isOn) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getContext(), PimPwdDialogActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLog.logInfo(LOG_TAG, "onActivityResult");
        // Request code 0 retries dirty tasks on success. Code 1 is the PIM password page, and 512
        // may close the activity after doctor detect or for the fixed host package. Each branch
        // also reports its counters.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    if (mSyncLayer != null) {
                        mSyncLayer.handleDirtyTask(true);
                    }
                    SoftUseUploadController.reportCount(30216, false);
                    SoftUseUploadController.reportCount(30217, false);
                } else {
                    SoftUseUploadController.reportCount(30216, false);
                }
                break;
            case 1:
                // On success the PIM check is turned off and the pending task resumes. Task 18
                // calls startBackupSync, which skips the count and delete checks of
                // handleClickBackup, and task 19 calls handleClickRestore. Any other task lets the
                // sync layer retry dirty tasks. A cancel ends the sync through cancelSync.
                if (resultCode == Activity.RESULT_OK) {
                    UserIdentityProcessor.getInstance().setCheckPim(false);
                    int secondTask = UiTaskManager.getNormalTask();
                    if (secondTask == 18) {
                        FileLog.logError(LOG_TAG, "removeTask 这里");
                        UiTaskManager.removeTask();
                        startBackupSync();
                    } else if (secondTask == 19) {
                        FileLog.logError(LOG_TAG, "removeTask 这里");
                        UiTaskManager.removeTask();
                        handleClickRestore();
                    } else {
                        mSyncLayer.handleDirtyTask(true);
                    }
                    // 返回OK,创建或更新PIM安全密码成功
                    SoftUseUploadController.reportCount(30215, false);
                    SoftUseUploadController.reportCount(30214, false);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    FileLog.logInfo(LOG_TAG, "onActivityResult():REQUEST_CODE_FOR_PIM_PWD,RESULT_CANCELED");
                    cancelSync();
                    SoftUseUploadController.reportCount(30214, false);
                }
                break;
            case 512:
                if (MainUIState.isJumpFromDoctorDetect()) {
                    MainUIState.setJumpFromDoctorDetect(false);
                    getActivity().finish();
                }
                if("com.tencent.mobileqq".equals(mProductPackage)){
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog that showProgressDialog creates. It is set to null only when
     * dismissProgressDialog finds it showing.
     */
    private ProgressDisplayDialog pd;

    private void showProgressDialog(boolean backupRestore) {
        // Returns early when a dialog is already showing, so repeated
        // MSG_SHOW_BACKUP_PROGRESS_DIALOG messages or a second pass of handleClickBackup do not
        // stack dialogs. The new dialog cannot be cancelled and has no buttons, so it closes only
        // through code.
        if (pd != null && pd.isShowing()) {
            FileLog.logInfo(LOG_TAG, "progressTccSyncDialogCreate is showing");
            return;
        }
        int dialogTitleRes;
        int resTitleRes2;
        if (backupRestore) {
            dialogTitleRes = R.string.backuping_contact_dialog_title;
            resTitleRes2 = R.string.contact_backup_dialog_title;
        } else {
            dialogTitleRes = R.string.restoring_contact_dialog_title;
            resTitleRes2 = R.string.contact_restoring_dialog_title;
        }
        // The screen stays on from here until syncAllFinished clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pd = new ProgressDisplayDialog(getContext(),
                new DialogParams());
        pd.setObserverAndType(this,
                1);
        pd.hideBtns();
        pd.setTitleRes(dialogTitleRes, resTitleRes2);
        pd.setCancelable(false);
        pd.setIndeterminate(false);
        pd.show();
    }

    /**
     * The reference is kept when the dialog exists but is not showing, and syncAllFinished and
     * updateBackupProgress then still write progress to it.
     */
    private void dismissProgressDialog() {
        // 更新界面状态
        updateUiState();
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
    }

    /**
     * The contacts-phase end message kept by handleEstateSyncAllFinished. The later asynchronous
     * steps pass it to syncAllFinished, so it must be set before they finish.
     */
    private PMessage lastMessage;

    /**
     * Value of the simulated soft-backup progress. resetSyncState sets it to 95, and each
     * MSG_PROGRESS_RATE_SOFT_BACKUP tick raises it toward 99.
     */
    private int progressValue = BACKUP_CONTACT_MAX_SCORE;

    /**
     * Stores the soft logic results that handleSyncErrorCode and syncAllFinished read later,
     * writes a timestamp to preference L_T_S_S_A_A_A, and continues with the call-log step.
     */
    private final SoftLogicPresenter.DetailedResultCallback accessLayerListener = new SoftLogicPresenter.DetailedResultCallback() {
        @Override
        public void onDetailedResult(int recommendNum, int syncResult, int installedNum, int resultCode) {
            softSyncResult = syncResult;
            softResultCode = resultCode;
            recommendCount = recommendNum;
            SharedPrefsSettings.getInstance().putLong("L_T_S_S_A_A_A", System.currentTimeMillis());
            FileLog.logInfo(LOG_TAG, "软件逻辑结束");
            continueSyncCallLog();
        }
    };

    /**
     * Any error code, 0 included, ends the run. 0 reports 31110 and every other code 31111, then
     * syncAllFinished runs on the UI thread, unless the activity is gone, in which case the run
     * stops here.
     */
    public final ErrorCallback callLogListener = new ErrorCallback() {
        @Override
        public void onError(int errCode) {
            FileLog.logInfo(LOG_TAG, "mCallLogForBigButtonListener errCode = " + errCode);
            ErrorReporter.getInstance().report("call_log_backup_big_btn", errCode, "");
            if (errCode == 0) {
                SoftUseUploadController.reportCount(31110, false);
            } else {
                SoftUseUploadController.reportCount(31111, false);
            }
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncAllFinished(lastMessage);
                    }
                });
            }
        }
    };

    /**
     * Only the "homekey" reason of ACTION_CLOSE_SYSTEM_DIALOGS notifies ObterelNotifier; other
     * reasons are ignored.
     */
    private BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {

        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    ObterelNotifier.getInstance().notifyInstallReminder(true);
                }
            }
        }
    };

    /**
     * The soft tick and the SMS syncing flag are cleared before the activity check, so they are
     * reset even when the activity has gone. With an activity, the progress bar is set to 100 and
     * the pending task is removed before the results are read.
     */
    private void syncAllFinished(PMessage msg) {
        FileLog.logInfo(LOG_TAG, "syncAllFinished()");
        mHandler.removeMessages(MSG_PROGRESS_RATE_SOFT_BACKUP);
        // 清理短信同步状态
        OtherDataSyncActivity.mUserSyncingSMS = false;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (pd != null) {
            pd.setProgress(100);
        }
        UiTaskManager.removeTask();

        // A null message or a missing result list ends here, which skips the uploads, the count
        // refresh and the problem update at the end.
        if (msg == null) return;
        List<ProtocolConfig> resultList = null;
        if (msg.obj1 != null) {
            resultList = (List<ProtocolConfig>) msg.obj1;
        }
        if (resultList == null) {
            FileLog.logError(LOG_TAG, "syncAllFinished():resultList == null");
            return;
        }
        // Handles each ProtocolConfig in order. A null element or a released progressTccSyncDialog
        // returns at once, which skips the remaining results and the tail of the method.
        for (int i = 0, size = resultList.size(); i < size; i++) {
            ProtocolConfig result = resultList.get(i);
            if (result == null) {
                FileLog.logError(LOG_TAG, "syncAllFinished():result == null");
                return;
            }
            if (progressTccSyncDialog == null) {
                return;
            }
            progressTccSyncDialog.setHost(result);

            int syncResult = result.getState();
            FileLog.logInfo(LOG_TAG, "syncAllFinished():syncResult = " + syncResult);
            // State 0 means success: the tracker is finished with the protocol id, counter 30218
            // is reported when MiuiJumpUtil says the version applies, and the success sound plays.
            // Any other state passes the retries value to the tracker as the error.
            if (syncResult == 0) {
                UseStateTracker.getInstance().finishWithCode(result.getProtocolId());
            } else {
                UseStateTracker.getInstance().handleResult(result.getProtocolId(), result.getRetries());
            }
            if (syncResult == 0) {
                if (MiuiJumpUtil.isMiuiVersion()) {
                    SoftUseUploadController.reportCount(30218, false);
                }
                reportSyncSuccess();
            }
            int localNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(getContext());
            // 记录联系人同步结果
            recordSyncResult(syncResult, localNum);
            dismissProgressDialog();
            // A shown restore that leaves the local count where it was gets the permission error
            // dialog instead of a result message. Example: 120 contacts before and 120 after shows
            // the dialog, while 120 before and 130 after sends the result through
            // handleSyncErrorCode.
            if (!mRestoreFinishedWhenPaused) {
                if (!mIsBackup && localNum == restoreLocalCount) {
                    this.showPermissionErrorDialog(R.string.str_warmtip_title, R.string.contact_restore_contact_num_not_change, R.string.str_look_guide, R.string.str_restore_success);
                } else {
                    handleSyncErrorCode(syncResult, result);
                }
            }

            // When stopped, the state and retries of the result are kept for onResume. A
            // successful backup may replace them with soft codes: a known softResultCode becomes
            // 99991 with the soft code as error, and 99993 keeps 99993 with recommendCount as
            // error. With more than one result, only the last one is kept.
            if (getActivity() != null && !getActivity().isFinishing() && mRestoreFinishedWhenPaused) {
                // 页面不在前台时保存结果, 回到前台时再发送
                mSyncResultWhenPaused = true;
                mSuccessCodeWhenPaused = syncResult;
                mErrCodeWhenPaused = result.getRetries();
                if (0 == mSuccessCodeWhenPaused) {
                    if (SoftLogicPresenter.isKnownResultCode(softResultCode)) {
                        mSuccessCodeWhenPaused = SOFT_ERROR_LOGIC_INIT_SOFT_CODE;
                        mErrCodeWhenPaused = softResultCode;
                    } else if (softResultCode == SOFT_SUCCESS_RECOMMEND_APPS_CODE) {
                        mSuccessCodeWhenPaused = SOFT_SUCCESS_RECOMMEND_APPS_CODE;
                        mErrCodeWhenPaused = recommendCount;
                    } else if (softResultCode == SOFT_SUCCESS_RECOMMEND_HAS_INSTALLED_CODE) {
                        softResultCode = SOFT_SUCCESS_RECOMMEND_HAS_INSTALLED_CODE;
                    }
                }
            }
        }

        // Pending usage reports are sent and flushed, and the counts are reloaded so the page
        // shows the numbers after the sync.
        SoftUseUploadManager.uploadImmediately();
        ReportManager.getInstance().flush();
        FileLog.logInfo(LOG_TAG, "calling refreshContactsCount() from MiuiVersionActivity.syncAllFinished");
        refreshContactsCount();

        PelbeRenProblemHandler.updateProblem(109, false, 0);
    }

    /**
     * Only a successful sync is recorded. It stores contactNumber under LAST_SYNC_CONTACT_NUM and
     * reports an ADD operation whose kind follows mIsBackup.
     */
    private void recordSyncResult(int syncResult, int contactNumber) {
        if (syncResult == 0) {
            SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", contactNumber);
            BelnoNorOperationObject opObj = new BelnoNorOperationObject();
            if (mIsBackup) {
                opObj.kind = BelnoNorOperationObject.OperationKind.MIUI_BACKUP_CONTACT;
            } else {
                opObj.kind = BelnoNorOperationObject.OperationKind.MIUI_RESTORE_CONTACT;
            }
            opObj.action = BelnoNorOperationObject.OperationAction.ADD;
            OperationReporter.report(7, opObj);
        }
    }

    /**
     * A successful backup picks the soft code from softResultCode. The default 99990 passes
     * through, a known code sends 99991 with the code as SOFT_ERROR_CODE, 99993 passes through,
     * and anything else becomes 99992. A failed backup or any restore sends SUCC false, and a
     * known soft code becomes 99991 first.
     */
    private void handleSyncErrorCode(int syncResult, ProtocolConfig result) {
        int errCode = result.getRetries();
        int sessionId = result.getSessionId();
        FileLog.logInfo(LOG_TAG, "syncErrCode:syncStage = " + errCode + ":" + sessionId);
        if (mIsBackup) {
            if (syncResult == 0) {
                if (softResultCode == SOFT_ERROR_DEF_CODE) {
                    this.sendSyncResultMessage(true, getActivity(), 0, errCode, SOFT_ERROR_DEF_CODE, 0,
                            mServerContactNum, ContactRecordCounter.getServerCallLogNum(), recommendCount, softSyncResult, true, sessionId, resyncCount, syncMode);
                } else if (SoftLogicPresenter.isKnownResultCode(softResultCode)) {
                    this.sendSyncResultMessage(true, getActivity(), 0, errCode, SOFT_ERROR_LOGIC_INIT_SOFT_CODE,
                            softResultCode,
                            mServerContactNum, ContactRecordCounter.getServerCallLogNum(), recommendCount, softSyncResult, true, sessionId, resyncCount, syncMode);
                } else if (softResultCode == SOFT_SUCCESS_RECOMMEND_APPS_CODE) {
                    this.sendSyncResultMessage(true, getActivity(), 0, errCode,
                            SOFT_SUCCESS_RECOMMEND_APPS_CODE,
                            0, mServerContactNum, ContactRecordCounter.getServerCallLogNum(), recommendCount, softSyncResult, true, sessionId, resyncCount, syncMode);
                } else {
                    this.sendSyncResultMessage(true, getActivity(), 0, errCode,
                            SOFT_SUCCESS_RECOMMEND_HAS_INSTALLED_CODE, 0,
                            mServerContactNum, ContactRecordCounter.getServerCallLogNum(), recommendCount, softSyncResult, true, sessionId, resyncCount, syncMode);
                }
            } else {
                softResultCode = (SoftLogicPresenter.isKnownResultCode(softResultCode) ? SOFT_ERROR_LOGIC_INIT_SOFT_CODE : softResultCode);
                this.sendSyncResultMessage(false, getActivity(), syncResult, errCode, softResultCode, softResultCode,
                        mServerContactNum, ContactRecordCounter.getServerCallLogNum(), recommendCount, softSyncResult, true, sessionId, resyncCount, syncMode);
            }
        } else {
            softResultCode = (SoftLogicPresenter.isKnownResultCode(softResultCode) ? SOFT_ERROR_LOGIC_INIT_SOFT_CODE : softResultCode);
            this.sendSyncResultMessage(false, getActivity(), syncResult, errCode, softResultCode, softResultCode,
                    mServerContactNum, ContactRecordCounter.getServerCallLogNum(), recommendCount, softSyncResult, false, sessionId, resyncCount, syncMode);
        }
        // The resync count is cleared once a result message has gone out. The page then closes
        // when it was opened from doctor detect.
        resyncCount = 0;
        if (MainUIState.isJumpFromDoctorDetect()) {
            getActivity().finish();
        }
    }

    /**
     * Several parameters do not reach the Bundle. CONTACT_SERVER_NUMBER comes from the field
     * mServerContactNum, IS_MIUI_BACKUP_OR_RESTORE from the field syncMode, and RESYNC is always
     * 0. The parameter isResync is stored as CONTACT_ERROR_CODE. The Bundle goes to the host as
     * message 32.
     */
    private void sendSyncResultMessage(boolean isSuccess, Activity activity,
                                       int strSyncResult, int isResync,
                                       int softReturnCode, int strSoftMsg, int contactNum, int callLogNum, int softNum,
                                       int successRecommend, boolean isMiuiBackup, int sessionId, int resyncCount, int syncMode) {

        Bundle bundle = new Bundle();
        bundle.putInt("CONTACT_RESULT_CODE", strSyncResult);
        bundle.putInt("CONTACT_ERROR_CODE", isResync);
        bundle.putInt("CONTACT_SERVER_NUMBER", mServerContactNum);
        bundle.putInt("RESYNC", 0);
        bundle.putBoolean("IS_MIUI_BACKUP", isMiuiBackup);

        bundle.putInt("SOFT_RESULT_CODE", softReturnCode);
        bundle.putInt("SOFT_NUM", softNum);
        bundle.putInt("SOFT_ERROR_CODE", strSoftMsg);

        bundle.putInt("SOFT_CLOUD_NUMBER", successRecommend);
        bundle.putBoolean("SUCC", isSuccess);
        bundle.putInt("IS_MIUI_BACKUP_OR_RESTORE", this.syncMode);

        Message msg = Message.obtain();
        msg.what = 32;
        msg.obj = bundle;
        mSyncListener.sendMessage(msg);
    }

    /**
     * Runs once for each successful ProtocolConfig in syncAllFinished, so a result list with two
     * successes plays the sound twice.
     */
    private void reportSyncSuccess() {
        SoundPlayer.playSync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLog.logInfo(LOG_TAG, "onDestroy()");
        // Listeners and the EventBus registration are removed first, then the scene, the dialogs,
        // the caches and the pending task are reset for this screen.
        announcementController.unregisterListeners();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        startAccessibilityService();
        SyvaTraManager.getInstance().resetScene();

        BelnoNorOperationObject opObj = new BelnoNorOperationObject();
        opObj.action = BelnoNorOperationObject.OperationAction.UPLOAD;
        OperationReporter.report(7, opObj);
        // 清除所有Dialog的引用
        DialogManager.dismissAll(SyncMainFragmentForMiui.class);
        RecommendCache.getInstance().clear();
        UiTaskManager.removeCurrentTask();
        ObterelLoadManager.getInstance().release();
        SyncContactRecommender.getInstance().reset();
        // The sync layer is unbound and released before the handler is cleared, and callbacks
        // posted after this point find mSyncLayer null. MSG_USER_ID checks for that, and
        // doContinueSyncCallLog creates a new layer.
        if (mSyncLayer != null) {
            mSyncLayer.unbindBackgroundService();
            mSyncLayer.release();
            mSyncLayer = null;
        }

        if (null != progressTccSyncDialog) {
            progressTccSyncDialog.release();
            progressTccSyncDialog = null;
        }

        // 取消所有的handler消息
        mHandler.removeCallbacksAndMessages(null);

        RecoverDataManager.getInstance().reset();

        BackgroundServiceClient.getInstance().requestReleaseSoftInitCache2();
        BackgroundServiceClient.getInstance().requestReleaseLocalSoft2();

        if (PrivacyDialogActivity.hasAllowed()) {
            BackgroundServiceClient.getInstance().requestReleaseUpdateSoftCache2();
        }

        RecommendCache.getInstance().clear();
        DownloadCenter.getInstance().resumeAll();

        // Stops the background service, sends the pending reports, tells the service client that
        // the app is exiting, and initialises the access modules again.
        getContext().stopService(new Intent(AppContext.context, BelnoNorBackgroundService.class));
        SoftUseUploadManager.uploadImmediately();
        ObteRelUsageReporter.clearObteRel();
        ReportManager.getInstance().flush();
        BackgroundServiceClient.getInstance().noticeAppExit2();
        SyncAccessInitializer.initModules();
        ShortcutChecker.getInstance().resumePollingCheck();
        BackgroundServiceClient.getInstance().addListener(miuiUpdateCallback);
        dismissProgressDialog();

        // The receiver is unregistered last, inside a try block, so an exception is caught and
        // only its stack trace is printed.
        try {
            getContext().unregisterReceiver(mHomeKeyReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startAccessibilityService() {
        // The service start runs on a background thread, and ServiceStarter.startServiceSafely
        // handles the start, with any Throwable caught as well. The intent carries the action
        // ACTION_CHECK_SERVICE_ALIVE and the NEW_TASK flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intentPA = new Intent(AppContext.context,
                                PermissionAccessibility.class);
                        intentPA.setAction("ACTION_CHECK_SERVICE_ALIVE");
                        intentPA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ServiceStarter.startServiceSafely(AppContext.context, intentPA);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void setServerContactNum2(int contactNum) {
        // Only stored while logged in
        if (contactNum >= 0 && AccountApiProvider.getAccount().isLogined()) {
            mServerContactNum = contactNum;
            FileLog.logInfo(LOG_TAG, "setServerContactNum() server contact num = " + contactNum);
            SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", contactNum);
        }
    }

    public void setLocalContactCount(int localContactCount) {
        this.mLocalContactCount = localContactCount;
    }

    /**
     * Used when the PIM password page is cancelled. It closes the progress dialog and removes the
     * pending task, so a later login callback does not resume the sync.
     */
    private void cancelSync() {
        dismissProgressDialog();
        FileLog.logError(LOG_TAG, "removeTask 这里");
        UiTaskManager.removeTask();
    }

    private void registerWeChatApp() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 将该app注册到微信
                try {
                    // The same app id from WeChatAppIds is used to create the API and to register
                    // it. Any Throwable is logged, so a failure does not reach the caller.
                    IWXAPI api = WXAPIFactory.createWXAPI(getContext().getApplicationContext(), WeChatAppIds.getAppId(), true);
                    api.registerApp(WeChatAppIds.getAppId());
                } catch (Throwable e) {
                    FileLog.logError(LOG_TAG, e.toString());
                }
            }
        });
    }

    /**
     * Clears both MainUIState flags before finishing, so the next entry starts neither in the sync
     * mode nor as a jump from doctor detect.
     */
    public void exitSyncPage() {
        MainUIState.setSyncFlag(false);
        MainUIState.setJumpFromDoctorDetect(false);
        getActivity().finish();
    }


    /**
     * Time of the last accepted click. A value of 0 or less means no click has been accepted yet.
     */
    private long lastClickTime = -1;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The lock is the class object, shared with initServices and miuiUpdateCallback. A
            // click within 500 ms of the last accepted one is dropped without moving
            // lastClickTime. Example: clicks at 1000, 1300 and 1600 ms: 1300 is dropped, and 1600
            // passes because 600 is at least 500. Math.abs also lets a click through when the
            // clock jumps back by 500 ms or more.
            synchronized (SyncMainFragmentForMiui.class) {
                if (lastClickTime <= 0) {
                    lastClickTime = System.currentTimeMillis();
                } else {
                    long current = System.currentTimeMillis();
                    if (Math.abs(current - lastClickTime) < 500) {
                        return;
                    } else {
                        lastClickTime = current;
                    }
                }
                switch (v.getId()) {
                    // The left edge saves the red dot state first. It then leaves the page after a
                    // doctor detect jump, or otherwise calls onDataRefresh when mContext is set.
                    case R.id.left_edge_image_relative:
                        saveRedDotState();
                        if(MainUIState.isJumpFromDoctorDetect()){
                            exitSyncPage();
                        }else{
                            if (null != mContext) {
                                FileLog.logError(LOG_TAG, "跳转到更多界面了");

                                onDataRefresh();
                            }
                        }
                        break;
                    case R.id.miui_version_btn_backup:
                        onBackupButtonClick();
                        break;
                    case R.id.miui_version_btn_restore:
                        if (PrivacyDialogActivity.hasAllowed()) {
                            BgCmdAccessor.sendCommandWithParam(4129, (Parcelable) null);
                        }
                        onPageShown();
                        SoftUseUploadController.reportCount(30208, false);
                        SoftUseUploadController.reportCount(30210, false);
                        SoftUseUploadController.reportCount(35296, false);
                        handleClickRestore();
                        break;
                    case R.id.right_edge_image_relative:
                        SoftUseUploadController.reportCount(30561, false);
                        mContext.startActivity(new Intent().setClass(mContext, DoctorDetectNewActivity.class));
                        break;
                    // A logged-out user is sent to login with task 32 and the box does not open.
                    // After the login, ReturnOkAndFinishTask handles what follows. A logged-in
                    // user opens the software box for the MIUI_MAIN scene.
                    case R.id.right_image_relative:
                        SoftUseUploadController.reportCount(30990, false);
                        RedDotManager.getInstance().setMainUiObterelRedDot(false);
                        if (!AccountApiProvider.getAccount().isLogined()) {
                            UiTaskManager.setTask(32);
                            LoginHelper.getInstance().login(getActivity(), new ReturnOkAndFinishTask());
                            break;
                        }
                        SoftUseUploadController.reportCount(30991, false);
                        SoftwareBoxActivityV3.jump2Me(mContext, ObterelEntryScene.MIUI_MAIN);
                        break;
                    case R.id.sync_main_unlogin_card:
                        // 跳转登录页面
                        mSyncListener.sendEmptyMessage(24);
                        break;
                    default:
                        break;
                }
            }
        }
    };


    public void onDataRefresh() {
    }

    /**
     * Runs again after each asynchronous step it starts. Example: with a count of -1 it shows the
     * dialog, loads the count and returns. A count of 2 while logged in and online collects the
     * changes and calls this again: 25 deletes ask for confirmation, 5 deletes start the backup. A
     * count of 0 shows the zero tip, and 3 or more backs up at once.
     */
    private void handleClickBackup() {
        FileLog.logInfo(LOG_TAG, "handleClickBackup()");
        // Sync init or reflow takes priority over any backup: the user is sent to login if needed
        // and then to the init page, and no backup runs.
        if (SyncInitUtil.isNeedRunInitSync() || SyncInitUtil.shouldRunReflow()) {
            handleSyncInit();
            return;
        }
        if (!ContactPermissionCheckUtil.miuiCheckContactPermission(AppContext.context)) {
            this.showPermissionWarningDialog(R.string.str_warmtip_title, R.string.new_sync_main_contact_permission_deny, R.string.str_look_guide);
            return;
        }
        onPageShown();
        // A pending delayed score guide is dropped and the sequence number reset before the run's
        // fields are cleared and mIsBackup is set.
        mHandler.removeMessages(MSG_SHOW_SCORE_GUIDE);
        SeqNoHolder.setSeqNo(-1);
        // 重置同步结果
        resetSyncState();
        mIsBackup = true;
        if (mLocalContactCount == -1) {
            FileLog.logInfo(LOG_TAG, "handleClickBackup() mLocalCount " + mLocalContactCount);
            showProgressDialog(true);
            loadLocalCountForBackup();
            return;
        }
        if (mLocalContactCount == 0) {
            // 本地联系人为0时弹窗提示
            FileLog.logInfo(LOG_TAG, "handleClickBackup() mLocalCount " + mLocalContactCount);
            showZeroContactTips(true);
        } else {
            FileLog.logInfo(LOG_TAG, "handleClickBackup() mLocalCount " + mLocalContactCount);
            if (mLocalContactCount <= 2) {
                // 本地联系人少于等于2时 先检查删除数量
                if (!AccountApiProvider.getAccount().isLogined()) {
                    // The login callback ends in loginReturnNeedSync, which reads task 18 and
                    // calls handleClickBackup again.
                    UiTaskManager.setTask(18);
                    LoginHelper.getInstance().login(getActivity(), new ReturnOkAndFinishTask());
                    return;
                }
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    // A progress dialog may still be showing from the earlier count or change
                    // pass, so it is closed before the network dialog opens.
                    dismissProgressDialog();
                    // 网络提示框
                    showCustomDialog(1, 0);
                    return;
                }

                if (localChangeInfo == null) {
                    showProgressDialog(true);
                    collectLocalChangeBeforeBackup();
                } else {
                    // 删除数量较多时先确认后再备份
                    if (localChangeInfo.deleteCount >= 20) {
                        showLargeDeleteConfirm();
                    } else {
                        startBackupSync();
                    }
                }
            } else {
                //直接备份本地数据
                startBackupSync();
            }
        }
    }

    /**
     * Unlike a backup, this neither loads a missing local count nor checks login or network
     * itself. restoreLocalCount takes mLocalContactCount as it stands, so it can be -1. A server
     * count of 0 shows the zero tip, and any other count starts the restore.
     */
    private void handleClickRestore() {
        FileLog.logInfo(LOG_TAG, "handleClickRestore");
        if (SyncInitUtil.isNeedRunInitSync() || SyncInitUtil.shouldRunReflow()) {
            handleSyncInit();
            return;
        }
        if (!ContactPermissionCheckUtil.miuiCheckContactPermission(getContext().getApplicationContext())) {
            this.showPermissionWarningDialog(R.string.str_warmtip_title, R.string.new_sync_main_contact_permission_deny, R.string.str_look_guide);
            return;
        }
        mHandler.removeMessages(MSG_SHOW_SCORE_GUIDE);
        SeqNoHolder.setSeqNo(-1);
        onPageShown();
        // 重置同步结果
        resetSyncState();
        mIsBackup = false;
        // 记录恢复前的本地联系人数量
        restoreLocalCount = mLocalContactCount;
        int serverContactNum = ContactRecordCounter.getServerContactNum();
        if (serverContactNum == 0) {
            showZeroContactTips(false);
        } else {
            UseStateTracker.getInstance().onCode(9);
            startRestore();
        }
    }

    /**
     * When logged out, the login callback checks the state again. On success it opens the init
     * page, otherwise it shows a toast, and in both cases it finishes the login activity passed in
     * as caller.
     */
    private void handleSyncInit() {
        SoftUseUploadController.reportCount(33151, false);
        FileLog.logInfo(LOG_TAG, "handleSyncinit");
        if (AccountApiProvider.getAccount().isLogined()) {
            SoftUseUploadController.reportCount(33152, false);
            goToSyncInit();
        } else {
            SoftUseUploadController.reportCount(33153, false);
            LoginHelper.getInstance().login(getActivity(), new ActivityCallback() {
                @Override
                public void run(Activity caller) {
                    FileLog.logInfo(LOG_TAG, "ICurrentLoginTask return");
                    if (AccountApiProvider.getAccount().isLogined()) {
                        SoftUseUploadController.reportCount(33154, false);
                        goToSyncInit();
                    } else {
                        ToastUtil.showToast("登录失败", 0);
                    }
                    if (caller != null && !caller.isFinishing()) {
                        try {
                            caller.finish();
                        } catch (Exception e) {
                            FileLog.logError(LOG_TAG, e.toString());
                        }
                    }
                }
            });
        }
    }

    private void goToSyncInit() {
        FileLog.logInfo(LOG_TAG, "doGoToSyncinit");
        SoftUseUploadController.reportCount(33155, false);
        MiuiJumpUtil.jumpToMiuiSyncinit(getContext());
    }

    /**
     * The Boolean true in obj makes MainHandler call handleClickBackup again once the count is
     * set. The handler can route false to a restore, but this method always sends true.
     */
    private void loadLocalCountForBackup() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int localCount = StatisticsFactory.getStatisticsUtil().getLocalContactNum(getContext());
                Message msg = new Message();
                msg.what = MSG_GET_LOCAL_LOCALCHANGE_COMPLETE_BACKUP;
                msg.arg1 = localCount;
                msg.obj = true;

                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * True between the start of the call-log task and its end-of-sync message. It tells
     * handleEstateSyncAllFinished and updateBackupProgress which phase a message belongs to.
     */
    private boolean callLogBackuping = false;

    /**
     * Collects the contact changes against the current account on a background thread. MainHandler
     * stores the result and calls handleClickBackup again, which then checks deleteCount.
     */
    private void collectLocalChangeBeforeBackup() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo(LOG_TAG, "getLocalLocalChangeBeforeBackup begin");
                AccountInfo2 loginInfo = getLoginInfo();
                FileLog.logInfo(LOG_TAG, "calling from getLocalLocalChangeBeforeBackup");
                CollectResult syncChangeInfo = StatisticsFactory.getStatisticsUtil().syncCollectLocalDataChange(1, loginInfo.account, true, true);
                Message msg = new Message();
                msg.what = MSG_GET_LOCAL_LOCALCHANGE_COMPLETEBACKUP_CHANGEINFO;
                msg.obj = syncChangeInfo;
                mHandler.sendMessage(msg);
                FileLog.logInfo(LOG_TAG, "getLocalLocalChangeBeforeBackup end");
            }
        });
    }


    /**
     * Records tracker code 8 before the backup starts. The confirmation dialog's positive button
     * calls beginBackupSync directly and does not record it.
     */
    private void startBackupSync() {
        UseStateTracker.getInstance().onCode(8);
        beginBackupSync();
    }

    /**
     * The negative button pauses the tracker and closes the progress dialog, and cancelling the
     * dialog only closes the progress dialog. Neither removes the pending task.
     */
    private void showLargeDeleteConfirm() {
        String dialogTitle = getString(R.string.str_warmtip_title);
        String contentStr = getString(R.string.str_continue_backup_large_del);
        String negButton = getString(R.string.str_CANCEL);
        String posButton = getString(R.string.str_continue_backup);
        DialogInterface.OnClickListener postListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                beginBackupSync();
            }
        };
        DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UseStateTracker.getInstance().onPause();
                dismissProgressDialog();
            }
        };
        DialogInterface.OnCancelListener noneListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgressDialog();
            }
        };

        Dialog toDialog = progressTccSyncDialog.buildCustomDialog(dialogTitle, contentStr, negButton, posButton, postListener, negListener,
                noneListener);

        // buildCustomDialog may return null, and a finishing activity also gets no dialog. In both
        // cases the progress dialog shown earlier stays up.
        if (null != toDialog) {
            if (null != getActivity() && !getActivity().isFinishing()) {
                SoftUseUploadController.reportCount(30190, false);
                toDialog.show();
            }
        }
    }

    /**
     * Used after a restore that left the local count unchanged. The positive button starts the
     * 33003 permission guide with empty callbacks, and the negative button only dismisses, except
     * for the fixed host package, which also finishes the activity.
     */
    private void showPermissionErrorDialog(@StringRes int errorDialogStrRes, @StringRes int errorDialogStrResTip, @StringRes int positiveTip, @StringRes int negativeTip) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getContext(), this.getClass());
        builder.setMessageRes(errorDialogStrRes).setSecondaryMessageRes(errorDialogStrResTip).setPositiveButtonRes(positiveTip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PermissionEntrance.handle33003Error(getContext(), new CheckSolutionCallback() {
                    @Override
                    public void onGuideCallback() {

                    }

                    @Override
                    public void onAccessibilityCallback() {

                    }
                }, 1, 1);
            }
        }).setNegativeButtonRes(negativeTip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if("com.tencent.mobileqq".equals(mProductPackage)){
                    getActivity().finish();
                }
            }
        });
        Dialog dialog = builder.create(2);
        if (null != getActivity() && !getActivity().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Same as showPermissionErrorDialog but with one button. It is shown when the contact
     * permission check fails before a backup or restore.
     */
    private void showPermissionWarningDialog(@StringRes int errorDialogStrRes, @StringRes int errorDialogStrResTip, @StringRes int positiveTip) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getContext(), this.getClass());
        builder.setMessageRes(errorDialogStrRes).setSecondaryMessageRes(errorDialogStrResTip).setPositiveButtonRes(positiveTip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PermissionEntrance.handle33003Error(getContext(), new CheckSolutionCallback() {
                    @Override
                    public void onGuideCallback() {

                    }

                    @Override
                    public void onAccessibilityCallback() {

                    }
                }, 1, 1);
            }
        });
        Dialog dialog = builder.create(1);
        if (null != getActivity() && !getActivity().isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Closes any progress dialog before the tip. Only the backup variant opens the permission
     * guide from its button, and the restore variant's button only dismisses.
     */
    private void showZeroContactTips(final boolean isBackup) {
        dismissProgressDialog();
        String contentStr;
        String okStr;
        if (isBackup) {
            contentStr = getString(R.string.contact_backup_local_zero_tips);
            okStr = getString(R.string.str_look_guide);
        } else {
            contentStr = getString(R.string.contact_restore_net_zero_tips);
            okStr = getString(R.string.str_OK);
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getContext(), this.getClass());
        builder.setMessageRes(R.string.str_warmtip_title).setSecondaryMessage(contentStr).setPositiveButton(okStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isBackup) {
                    PermissionEntrance.handle33003Error(getContext(), new CheckSolutionCallback() {
                        @Override
                        public void onGuideCallback() {

                        }

                        @Override
                        public void onAccessibilityCallback() {

                        }
                    }, 1, 1);
                }
            }
        });
        Dialog dialog = builder.create(1);
        if (null != getActivity() && !getActivity().isFinishing()) {
            dialog.show();
        }
    }



    /**
     * The flag is cleared so the coming end-of-sync message is treated as the contacts phase.
     * syncMode 1 is what the result Bundle reports for a backup.
     */
    private void beginBackupSync() {
        callLogBackuping = false;
        syncMode = SYNC_TYPE_BACKUP;
        mSyncLayer.startLoginSync(true);
        sendSyncStartMessage();
    }

    /**
     * The sync log check runs before message 33 tells the host that a sync has started.
     */
    private void sendSyncStartMessage() {
        reflowConditionUpload();
        Message msg = Message.obtain();
        msg.what = 33;
        mSyncListener.sendMessage(msg);
    }

    private void reflowConditionUpload() {
        FileLog.logInfo("REFLOW" + LOG_TAG, "reflowConditionUpload");
        // Reports 35665 when the current account has no sync log entries yet. Otherwise it only
        // logs how many there are.
        List<?> records2 = SyncLogMgrFactory.getSyncLogMgr().getNewestSyncLogEntity(AccountApiProvider.getAccount().getAccount());
        if (records2 == null || records2.size() == 0) {
            FileLog.logError("REFLOW" + LOG_TAG, "no sync records ");
            SoftUseUploadController.reportCount(35665, false);
        } else {
            FileLog.logError("REFLOW" + LOG_TAG, " sync records :  " + records2.size());
        }
    }

    /**
     * syncMode 2 is what the result Bundle reports for a restore. startLoginSync(false) selects
     * restore where beginBackupSync passes true.
     */
    private void startRestore() {
        syncMode = SYNC_TYPE_RESTORE;
        mSyncLayer.startLoginSync(false);
        sendSyncStartMessage();
    }

    /**
     * This callback only logs. The operation flag picks which of two string resources is written
     * to the log.
     */
    @Override
    public void onUserCancel(int syncType, boolean operation) {
        if (operation) {
            FileLog.logError(LOG_TAG, getString(R.string.dialog_keep_net));
        } else {
            FileLog.logError(LOG_TAG, getString(R.string.dialog_progress_state));
        }
    }

    /**
     * Dismisses the dialog without setting pd to null, then pauses the sync layer. No result is
     * sent for the stopped run.
     */
    @Override
    public void onUserStop(int syncType) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        mSyncLayer.pauseSync();
        updateUiState();
        FileLog.logInfo(LOG_TAG, "user cancel sync");
    }

    /**
     * The pending task is removed and resyncCount raised before the backup runs again. The next
     * result message carries the count, and sending it clears the count.
     */
    @Override
    public void requestResync() {
        FileLog.logError(LOG_TAG, "removeTask 这里");
        UiTaskManager.removeTask();
        resyncCount++;
        // 重新同步
        handleClickBackup();
    }

    /**
     * Only sets the doctor detect flag. That flag later makes onResume skip the guides and
     * handleSyncErrorCode finish the page.
     */
    @Override
    public void doctorDetectLoginReturnNeedSync() {
        MainUIState.setJumpFromDoctorDetect(true);
    }

    private void initRedDotAndRecommend() {
        showLeftRedDot();
        checkRedDotState();
        initMainRecommend();
    }


    private void checkRedDotState() {
        new ContactCleanupRedDot().start(false, new ContactCleanupRedDot.FinishCallback() {
            @Override
            public void onFinished(boolean needShowRedDot) {
                // The left red dot is set only when the cleanup check asks for it and the version
                // code saved in C_M_L_M_V differs from the installed one. Example: saved 0 and
                // installed 500 sets it; once saveRedDotState has stored 500 it is not set again
                // until the version changes.
                if (SharedPrefsSettings.getInstance().getInt("C_M_L_M_V", 0) != DeviceInfoFacade.getVersionCode(AppContext.context)
                        && needShowRedDot) {
                    RedDotManager.getInstance().setMainLeftRedDot(true);
                }
                if (UiTaskManager.getNormalTask() != 22) {
                    showLeftRedDot();
                }
            }
        });
    }

    private void showLeftRedDot() {
        FileLog.logInfo(LOG_TAG, "showLeftRedDot()");

    }

    /**
     * Called from the left edge click. It stores the installed version code so checkRedDotState
     * stops raising the dot for this version, and it clears the dot.
     */
    private void saveRedDotState() {
        SharedPrefsSettings.getInstance().putInt("C_M_L_M_V",
                DeviceInfoFacade.getVersionCode(getContext().getApplicationContext()));
        RedDotManager.getInstance().setMainLeftRedDot(false);
    }

    /**
     * Chooses the backup or restore branches through the finish path, the progress caps and the
     * recorded operation kind. It is set at the start of each handleClickBackup or
     * handleClickRestore run and by jumpToBackup.
     */
    private boolean mIsBackup = false;

    /**
     * Only sets the backup flag. No sync is started here.
     */
    @Override
    public void jumpToBackup() {
        mIsBackup = true;
    }

    /**
     * The conflict dialog appears only for the restore_contact mode, when both the intent's
     * account_name and the logged-in account are non-empty and differ. Any Throwable from reading
     * the extras or building the dialog is caught and printed.
     */
    private void readProductIntentExtras() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            try {
                Bundle bundle = intent.getBundleExtra("bundle_extras");
                if (bundle != null) {
                    String accountName = bundle.getString("account_name");
                    mProductPackage = bundle.getString("product_package");
                    String modeStr = bundle.getString("model_name");
                    if (null != modeStr) {
                        if ("restore_contact".equals(modeStr)) {
                            // 恢复联系人模式
                            if (!TextUtils.isEmpty(accountName)
                                    && !TextUtils.isEmpty(AccountApiProvider.getAccount().getAccount())
                                    && !accountName.equals(AccountApiProvider.getAccount().getAccount())) {
                                // 使用其他的账号恢复联系人
                                progressTccSyncDialog.buildAccountConflictDialog(accountName,
                                        AccountApiProvider.getAccount().getAccount()).show();
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshServerCount() {
        // Reads the cached server count without the login or sign check in setServerContactNum2,
        // so it may store 0 or a count from before the last refresh.
        mServerContactNum = ContactRecordCounter.getServerContactNum();
    }

    /**
     * Delivered on the main thread, so the announcement controller is touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RubbishFileScanEvent rubbishFileScanEvent) {
        announcementController.refreshFileArrangeItem();
    }

    /**
     * Priority -1 places this subscriber after subscribers of higher priority in the same thread
     * mode when a BooleanHolder is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
    public void onEvent(BooleanHolder booleanHolder) {
        announcementController.refreshFileArrangeItem();
    }

    /**
     * Runs on an EventBus background thread, so the refresh is posted to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(NameList nameUris) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                announcementController.refreshFileArrangeItem();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SelectedItem selectedItem) {
        // Only folders whose fileInfo.belong is 1 are handled. The file is removed from the
        // pending and recent caches, each list is written back only if it changed, and the
        // announcements refresh on the main thread only when something was removed.
        if (selectedItem.isFolder) {
            if (selectedItem.item.fileInfo.belong == 1) {
                ArrayList<LocalFileInfo> pending = FileListCache.getPendingFiles();
                ArrayList<LocalFileInfo> recent = FileListCache.getRecentFiles();

                boolean removedPending = false;
                boolean removedRecent = false;

                if (pending.contains(selectedItem.item.fileInfo)) {
                    pending.remove(selectedItem.item.fileInfo);
                    removedPending = true;
                }
                if (removedPending) {
                    FileListCache.setPendingFiles(pending);
                }

                if (recent.contains(selectedItem.item.fileInfo)) {
                    recent.remove(selectedItem.item.fileInfo);
                    removedRecent = true;
                }
                if (removedRecent) {
                    FileListCache.setRecentFiles(recent);
                }

                if (removedPending || removedRecent) {
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            announcementController.refreshFileArrangeItem();
                        }
                    });
                }
            }
        }
    }


    @Override
    public void setSyncStatusListener(MainSkinController listener) {

    }

    @Override
    public void setProgressVisible(boolean visible) {

    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean handleMessage2(SyncMessage message) {
        return false;
    }

    /**
     * This page takes no dispatched sync messages (getSyncState is 0), so it never asks for them.
     */
    @Override
    public boolean doctorDetectLoginReturnNeedSync2() {
        return false;
    }

    @Override
    public int getSyncState() {
        return 0;
    }

    @Override
    public void showContent() {

    }

    @Override
    public void hideContent() {

    }

    /**
     * A static class with a weak reference, so a pending strategy callback does not keep the
     * fragment alive. A false status, a collected fragment or a finished activity does nothing. On
     * true it unregisters the listener on the UI thread and clears mainRecommend.
     */
    private static final class FrameworkReadyCallback implements MainRecommendStrategy.Listener {

        private WeakReference<SyncMainFragmentForMiui> fragmentRef;

        FrameworkReadyCallback(SyncMainFragmentForMiui fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onStatusChanged(boolean status) {
            if (status) {
                final SyncMainFragmentForMiui fragment = fragmentRef.get();
                if (fragment == null || null == fragment.getActivity() || fragment.getActivity().isFinishing()) {
                    return;
                }
                FileLog.logInfo(LOG_TAG, "framework != null");
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.mainRecommend != null) {
                            fragment.mainRecommend.unregisterListener2();
                            fragment.mainRecommend = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Static, and holding the fragment weakly, so queued messages do not keep the fragment alive.
     * Any message is dropped once the fragment is collected or its activity is gone or finishing.
     */
    private static final class MainHandler extends Handler {

        private WeakReference<SyncMainFragmentForMiui> fragmentRef;

        MainHandler(SyncMainFragmentForMiui fragment) {
            fragmentRef = new WeakReference<SyncMainFragmentForMiui>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final SyncMainFragmentForMiui fragment = fragmentRef.get();
            if (fragment == null || null == fragment.getActivity() || fragment.getActivity().isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_SCORE_GUIDE:
                    fragment.startActivity(new Intent(fragment.getContext(), SyvaTraActivity.class));
                    break;
                case MSG_PROGRESS_BACKUP_PROGRESS:
                    fragment.handleProgressMessage((PMessage) msg.obj);
                    break;
                case MSG_DISMISS_BACKUP_RESULT_DIALOG:
                    fragment.dismissProgressDialog();
                    break;
                case MSG_SHOW_BACKUP_PROGRESS_DIALOG:
                    // 显示备份或恢复进度框
                    if (SyncInitProcessor.getSyncMode() == SYNC_MODE_BACKUP) {
                        fragment.showProgressDialog(true);
                    } else if (SyncInitProcessor.getSyncMode() == SYNC_MODE_RESTORE) {
                        fragment.showProgressDialog(false);
                    }
                    break;
                case MSG_GET_LOCAL_LOCALCHANGE_COMPLETE:
                    // The first message of countLocalContacts has a null obj, so this also sets
                    // localChangeInfo to null until the second message arrives.
                    fragment.setLocalContactCount(msg.arg1);
                    fragment.localChangeInfo = (CollectResult) msg.obj;
                    break;
                case MSG_REFRESH_COMPLETE:
                    // The server count is stored only when it is not negative and the user is
                    // logged in, and then a pending restart may begin a backup.
                    fragment.setServerContactNum2(ContactRecordCounter.getServerContactNum());
                    fragment.restartIfPending();
                    break;
                case MSG_GET_LOCAL_LOCALCHANGE_COMPLETE_BACKUP: {
                    // 获取到本地联系人的数量
                    int localCount = msg.arg1;
                    fragment.setLocalContactCount(localCount);
                    Boolean isBackup = (Boolean) msg.obj;
                    // A message without the Boolean stops after storing the count.
                    // loadLocalCountForBackup always sends true, which calls handleClickBackup
                    // again.
                    if (null == isBackup) {
                        return;
                    }
                    if (isBackup) {
                        fragment.handleClickBackup();
                    } else {
                        fragment.handleClickRestore();
                    }
                    break;
                }
                case MSG_GET_LOCAL_LOCALCHANGE_COMPLETEBACKUP_CHANGEINFO:
                    // 获取本地联系人变化信息
                    fragment.localChangeInfo = (CollectResult) msg.obj;
                    // 点击备份
                    fragment.handleClickBackup();
                    break;
                case MSG_PROGRESS_RATE_SOFT_BACKUP:
                    // Each tick shows the current value and raises it by one until 99, then posts
                    // itself again after 800 ms. It runs until removeMessages in syncAllFinished
                    // or resetSyncState, or the handler clear in onDestroy.
                    if (null != fragment.pd) {
                        fragment.pd.setProgress(fragment.progressValue);
                    }
                    if (fragment.progressValue < SOFT_BACKUP_MAX_SCORE) {
                        fragment.progressValue++;
                    }
                    fragment.mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_RATE_SOFT_BACKUP, 800);
                    break;
                case MSG_USER_ID:
                    // mSyncLayer is null after onDestroy, so a late user id result is dropped.
                    if (fragment.mSyncLayer != null) {
                        fragment.mSyncLayer.handleInitResult(msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
