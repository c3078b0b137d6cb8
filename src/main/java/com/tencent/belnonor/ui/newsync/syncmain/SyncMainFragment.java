/*
 * Runs the sync home page. onCreateView inflates the layout, gives each presenter its view, and
 * connects the click listeners. Those listeners pass user actions to an injected
 * SyncBaseFragment.SyncHandler as numbered Message codes. Sync results come back through
 * handleMessage2, which turns each SyncMessage event into a dialog, a toast, a permission prompt
 * or another handler message, then releases the sync button. The isToSyncing flag is shared by
 * every click listener and by doSync, so repeated taps are dropped until a result, the finish
 * animation or refreshStatistics clears it. After each visible resume, the first global layout
 * pass sizes the views and the next pass starts the intro animations. EventBus events about
 * scanned or selected files refresh the announcement's file item.
 */
package com.tencent.belnonor.ui.newsync.syncmain;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.SettingsLauncher;
import app.ui.util.SyncInitUtil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.belnonor.apps.health.WechatStepsHelper;
import com.tencent.belnonor.apps.health.missions.Mission;
import com.tencent.belnonor.apps.health.missions.MissionController;
import com.tencent.belnonor.apps.health.missions.WalkMission;
import com.tencent.belnonor.apps.health.ui.HealthMainActivity;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdCtrl;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.utils.ToastController;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.ui.IntroToTransferContactActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.belnonor.ui.newsync.SyncBaseFragment;
import com.tencent.belnonor.ui.newsync.synclogic.SyncMessage;
import com.tencent.belnonor.ui.newsync.synclogic.SyncMessageListener;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.ArcBg;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.MainBg;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.PullBlockLinearContainer;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.PullLayout;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.announcement.AnnounceView;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.announcement.AnnouncementController;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.autobackupblock.AutoBackupBlock;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.autobackupblock.AutoBackupIconPresenter;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.contactblock.ContactBlock;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.contactblock.ContactBlockPresenter;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.downloadcenterblock.DownloadCenterBlock;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.downloadcenterblock.DownloadCenterEntry;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.featureentrance.ContactEntranceController;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.featureentrance.FeatureContactEntranceView;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.festivallottery.DialogRecommendBlock;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.festivallottery.FestivalRecommendPresenter;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.softwareblock.SoftwareBlock;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.softwareblock.SoftwareBlockPresenter;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.syncbtn.SyncBtn;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.syncbtn.SyncBtnController;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.syncinfoblock.SyncInfoBlock;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.syncinfoblock.SyncInfoController;
import com.tencent.belnonor.ui.newsync.syncmain.syncjumptask.SyncTask;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.progress.ProgressListener;
import app.service.ServiceRegistry;
import app.task2.TaskRunner;
import app.util4.MainThread2;
import app.report2.SoftUseUploadController;
import app.device.ConfigFacade;
import app.contacts2.ContactCache;
import app.coupon2.CouponChecker;
import app.questionnaire.QuestionnaireBanner;
import app.skin.MainSkinController;
import common.display.ScreenUtil;
import model.BooleanHolder;
import model.NameList;
import model.SelectedItem;
import account.AccountApiProvider;
import account.AccountInfo2;
import prefs.SharedPrefsSettings;
import contactchange.ui.ContactChangePreviewLauncher;
import filecache.FileListCache;
import scanevent.RubbishFileScanEvent;
import health.steps.StepCounter;
import executor.BackgroundExecutor;
import login.LoginHelper;
import callback.ActivityCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 同步首页
 *
 */
public class SyncMainFragment extends AbsSyncMainFragment implements SyncMessageListener {

    /**
     * Static, so every constructed instance overwrites it. The constructor sets it to 24% of the
     * screen height minus the status bar. The first layout pass in onResume reads it to place the
     * sync button.
     */
    public static int cardTopOffset;

    /**
     * onCreateView registers five listeners on this layout: the button progress view, the card
     * container animator, the info block progress view, the arc background animator and the
     * announcement animation helper. All of them follow the same pull.
     */
    private PullLayout pullLayout;
    /**
     * The first layout pass sets this container's height and position rules. The result depends on
     * multi-window mode and on whether the feature entrance reports SDK support.
     */
    private PullBlockLinearContainer numCardContainer;
    private FeatureContactEntranceView featureEntranceView;
    private ArcBg arcBg;
    private MainBg mainBg;
    private View syncInfoView;
    private SyncBtn syncBtn;

    /**
     * unloginCard is shown only when no account is logged in. cloudInfoBlock and cardMidline are
     * shown only when one is. refreshStatistics switches the three together.
     */
    private LinearLayout unloginCard;
    private LinearLayout cloudInfoBlock;
    private View cardMidline;
    private View cardCenterContainer;

    /**
     * refreshStatistics compares this with the current account id. Only when they are equal are
     * contact and software counts read from cache. While it is null, both counts are refreshed
     * with needReadCache false.
     */
    private String lastAccountId;

    /**
     * onCreateView shows or hides this entry from the steps helper's shouldShowEntry. Each
     * home-tab resume checks it again, and the multi-window layout pass hides it.
     */
    private View healthBlock;   //健康步数入口

    /**
     * Holds the process records from events 1, 6 and 8. The continue-sync choice of the
     * continue-sync dialog passes them to a SyncTask and then sets this back to null.
     */
    private Bundle pendingSyncBundle;

    /**
     * onCreateView creates all presenters. They stay null until then, so lifecycle methods that
     * use them without a null check depend on the view having been created first.
     */
    private SyncBtnController syncBtnPresenter;
    private ContactBlockPresenter contactBlockPresenter;
    private ContactEntranceController featureEntrancePresenter;
    private SoftwareBlockPresenter softwareBlockPresenter;
    private SyncInfoController syncInfoBlockPresenter;
    private AutoBackupIconPresenter autoBackupBlockPresenter;
    private DownloadCenterEntry downloadCenterPresenter;
    private AnnouncementController announcePresenter;
    private FestivalRecommendPresenter festivalLotteryPresenter;

    /**
     * setSyncStatusListener supplies this controller. onCreateView binds it to the background and
     * the button and applies the skin, but only if it was supplied before the view was created.
     */
    private MainSkinController mainBgController;

    /**
     * Set by refreshStatistics and cleared on pause; read through doctorDetectLoginReturnNeedSync2.
     */
    private boolean statsRefreshed = false;

    /**
     * Reset to false on each visible resume. The first global layout pass sets it to true and does
     * the sizing. The next pass sees true, runs the animation setup and removes the listener.
     */
    private boolean layoutDone = false;

    /**
     * newInstance injects the handler. Every click listener returns early while it is null. All
     * navigation and sync requests leave this fragment as Message.what codes sent through it.
     */
    private SyncBaseFragment.SyncHandler syncHandler;

    /**
     * doSync sets this to true. It goes back to false when dispatchSyncMessage handles a
     * zero-result event, when runFinishAnim's delayed task runs, or when refreshStatistics runs
     * with keepSyncing false. While it is true, the block click listeners and doSync do nothing.
     */
    public boolean isToSyncing = false;

    /**
     * setProgressVisible sets this. While it is true, refreshStatistics leaves isToSyncing as it
     * is. onPause and onStop set it back to false when on the home tab.
     */
    public boolean keepSyncing = false;

    /**
     * On the accessibility callback, this starts the host activity's own class with
     * FLAG_ACTIVITY_CLEAR_TOP. If that activity is already in the task, the activities above it
     * are closed. The guide callback does nothing.
     */
    CheckSolutionCallback accessibilityCallback = new CheckSolutionCallback() {
        @Override
        public void onAccessibilityCallback() {
            // getActivity() is null once the fragment is detached, so the relaunch is skipped
            // then.
            if (getActivity() != null) {
                Intent mainIntent = new Intent(getActivity(), getActivity().getClass());
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(mainIntent);
            }
        }

        @Override
        public void onGuideCallback() {

        }
    };

    //监听点击同步按钮
    private SyncBtnController.ClickCallback syncBtnListener = new SyncBtnController.ClickCallback() {
        // Reports a count, logs the tap, then starts a sync with no bundle. That path goes through
        // startSync and initData, which may first ask for confirmation in a warm-tip dialog.
        @Override
        public void onClick() {
            FileLog.logInfo("SyncMainFragment", "Btn click !");
            SoftUseUploadController.reportCount(33347, false);
            FileLog.logInfo("SyncMainFragmentEMID", "_EMID_BELNONOR_Main_Fragment_Sync_Button_Click");
            clickSyncButton();
        }
    };

    // 点击预览
    private SyncInfoController.PreviewClickListener syncInfoListener = new SyncInfoController.PreviewClickListener() {
        // The tap is ignored while there is no handler or a sync is in progress. If the info block
        // reports the contact permission as denied, read and write contacts access is requested
        // with a rationale. The callbacks only log, so the user has to tap again after granting.
        // Otherwise message 20 is sent.
        @Override
        public void onClick() {
            FileLog.logInfo("SyncMainFragment", "onClickPreviewBtn");
            if (null == syncHandler) {
                return;
            }
            if (isToSyncing) {
                return;
            }
            // This extra count is reported only while the info block is in its choose-sync-type
            // state. The general count below is always reported.
            if (syncInfoBlockPresenter.isChooseSyncType()) {
                SoftUseUploadController.reportCount(37399, false);
            }
            SoftUseUploadController.reportCount(33349, false);
            FileLog.logInfo("SyncMainFragmentEMID", "_EMID_BELNONOR_Contact_Change_Info_Click");
            if (syncInfoBlockPresenter.isPermissionDenied()) {
                SoftUseUploadController.reportCount(33351, false);
                FileLog.logInfo("SyncMainFragmentEMID", "_EMID_BELNONOR_Contact_Change_Info_Permission_Deny_Click");
                // 请求联系人的权限
                new PermissionRequest.PermissionRequestBuilder()
                        .with(getActivity())
                        .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                FileLog.logInfo("SyncMainFragment    PERMISSION", "onAllowed");
                            }

                            @Override
                            public void onDenied(List<String> list) {
                                FileLog.logInfo("SyncMainFragment    PERMISSION", "onDenied : " + list);
                            }
                        })
                        .rationaleTips(R.string.str_sync_contact_permission_rationale)
                        .build().request();


            } else {
                // 直接跳转到预览界面
                syncHandler.sendEmptyMessage(20);
            }
        }
    };

    //查看联系人
    private ContactBlockPresenter.OnContactClickListener contactBlockListener = new ContactBlockPresenter.OnContactClickListener() {
        // Opens the contacts view by sending message 21. Taps are dropped while there is no
        // handler or isToSyncing is true; the second case is logged.
        @Override
        public void onClick() {
            FileLog.logInfo("SyncMainFragment", "onClickContactBlock");
            if (null == syncHandler) {
                return;
            }
            if (isToSyncing) {
                FileLog.logInfo("SyncMainFragment", "isToSyncing : " + Boolean.toString(isToSyncing));
                return;
            }
            SoftUseUploadController.reportCount(33354, false);
            FileLog.logInfo("SyncMainFragmentEMID", "_EMID_BELNONOR_CLICK_VIEW_CONTACTS");
            syncHandler.sendEmptyMessage(21);
        }
    };

    //查看应用
    private SoftwareBlockPresenter.Callback softwareBlockListener = new SoftwareBlockPresenter.Callback() {
        // Unlike the contact listener, this one checks the handler before logging. The busy check
        // then drops taps during a sync.
        @Override
        public void onClick() {
            if (null == syncHandler) {
                return;
            }
            FileLog.logInfo("SyncMainFragment", "onClickSoftwareBlock");
            if (isToSyncing) {
                FileLog.logInfo("SyncMainFragment", "isToSyncing : " + Boolean.toString(isToSyncing));
                return;
            }
            SoftUseUploadController.reportCount(33355, false);
            FileLog.logInfo("SyncMainFragmentEMID", "_EMID_BELNONOR_CLICK_VIEW_SOFTWARE");
            // Message 26 is sent when SoftRcmdCtrl.startTaskIfAllowedA() returns true, and message
            // 22 otherwise. The handler receives exactly one of the two.
            if (SoftRcmdCtrl.startTaskIfAllowedA()) {
                syncHandler.sendEmptyMessage(26);
            } else {
                syncHandler.sendEmptyMessage(22);
            }

        }
    };

    //点击自动备份图标
    private AutoBackupIconPresenter.OnIconClickListener autoBackupListener = new AutoBackupIconPresenter.OnIconClickListener() {
        // Sends message 25 after reporting a count. It follows the same null-handler and busy
        // guards as the other block listeners.
        @Override
        public void onClick() {
            if (null == syncHandler) {
                return;
            }
            FileLog.logInfo("SyncMainFragment", "onClickAutoBackupIcon");
            if (isToSyncing) {
                return;
            }
            SoftUseUploadController.reportCount(33357, false);
            syncHandler.sendEmptyMessage(25);
        }
    };

    /**
     * Runs for each new instance, before the fragment is attached. The height calculation here
     * matches the one used in the first layout pass.
     */
    public SyncMainFragment() {
        // 按可用屏幕高度计算卡片顶部偏移
        double availableHeight = ScreenUtil.getScreenHeight() - ScreenUtil.getStatusBarHeight(getContext());
        // The cast truncates toward zero. For example, a 2340 px screen with a 90 px status bar
        // gives 2250 × 0.24 = 540.0, so cardTopOffset is 540.
        cardTopOffset = (int) (availableHeight * 0.24);
    }

    /**
     * Wires the whole page in a fixed order: find views, set up the health entry, create
     * presenters, register pull listeners, set click listeners, apply the skin, register on
     * EventBus, then show the environment tag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FileLog.logInfo("SyncMainFragment", "onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_sync_main, container, false);
        // new Instance and set value
        pullLayout = (PullLayout) view.findViewById(R.id.sync_main_pull_layout);
        numCardContainer = (PullBlockLinearContainer) view.findViewById(R.id.num_card_container);
        arcBg = (ArcBg) view.findViewById(R.id.arc_bg);
        unloginCard = (LinearLayout) view.findViewById(R.id.sync_main_unlogin_card);
        cloudInfoBlock = (LinearLayout) view.findViewById(R.id.sync_main_cloud_info_block);
        cardMidline = view.findViewById(R.id.sync_main_card_midline);
        syncBtn = (SyncBtn) view.findViewById(R.id.sync_btn);
        syncInfoView = view.findViewById(R.id.sync_info_block);
        mainBg = (MainBg) view.findViewById(R.id.main_bg);
        cardCenterContainer = view.findViewById(R.id.card_center_container);

        //健康步数入口
        healthBlock = view.findViewById(R.id.health_block);
        // The field is declared further down next to healthTipShown. It must be assigned here
        // before checkHealthEntry can post text into it.
        healthEntryTips = (TextView) view.findViewById(R.id.health_entry_tips);
        // Reports an entry count and, once any tip has been shown in this instance, a second
        // count. Then opens the health main screen.
        healthBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(35503, false);
                if (healthTipShown) {
                    SoftUseUploadController.reportCount(35505, false);
                }
                HealthMainActivity.jumpToMe(getContext());
            }
        });
        // Only when the entry is shown are the exposure counts reported and the background tip
        // check started. Otherwise the block is hidden and no check runs.
        if (WechatStepsHelper.shouldShowEntry()) {
            SoftUseUploadController.reportCount(35502, false);  //显示入口上报
            SoftUseUploadController.reportCount(35725, false);
            healthBlock.setVisibility(View.VISIBLE);
            checkHealthEntry();
        } else {
            healthBlock.setVisibility(View.GONE);
        }

        syncBtnPresenter = new SyncBtnController((SyncBtn) view.findViewById(R.id.sync_btn), getActivity());
        contactBlockPresenter = new ContactBlockPresenter(
                (ContactBlock) view.findViewById(R.id.sync_contact_block),
                getActivity());

        softwareBlockPresenter = new SoftwareBlockPresenter(
                (SoftwareBlock) view.findViewById(R.id.sync_software_block),
                getActivity());

        syncInfoBlockPresenter = new SyncInfoController(
                (SyncInfoBlock) view.findViewById(R.id.sync_info_block),
                getActivity());

        autoBackupBlockPresenter = new AutoBackupIconPresenter(
                (AutoBackupBlock) view.findViewById(R.id.auto_backup_block),
                getActivity());

        downloadCenterPresenter = new DownloadCenterEntry(getActivity(),
                (DownloadCenterBlock) view.findViewById(R.id.downloadcenter_block));

        announcePresenter = new AnnouncementController(getActivity(),
                (AnnounceView) view.findViewById(R.id.sync_main_announce_tips));

        // The feature entrance is built only when an activity is attached. If it is not, the view
        // and presenter fields stay null, and onResume and the layout pass check for that.
        if (getActivity() != null) {
            this.featureEntranceView = (FeatureContactEntranceView) view.findViewById(R.id.feature_entrance_view);
            this.featureEntrancePresenter = new ContactEntranceController(this.featureEntranceView, getActivity());
            // The "IS_FIRST_TIME_GO2_OFFICE_CONTACT" preference defaults to true when unset, which
            // chooses between two counts. The TaskRunner is then started, directly when logged in
            // or from the login callback otherwise.
            this.featureEntrancePresenter.setClickListener(new FeatureContactEntranceView.ContactEntranceListener() {
                @Override
                public void onContactClick() {
                    boolean firstTime = SharedPrefsSettings.getInstance().getBoolean(
                            "IS_FIRST_TIME_GO2_OFFICE_CONTACT", true);
                    if (firstTime) {
                        SoftUseUploadController.reportCount(38148, false);
                    } else {
                        SoftUseUploadController.reportCount(38146, false);
                    }
                    SoftUseUploadController.reportCount(38017, false);

                    boolean logined = AccountInfo2.getInstance().isLogined();
                    if (!logined) {
                        LoginHelper.getInstance().login(getActivity(), new ActivityCallback() {
                            @Override
                            public void run(Activity activity) {
                                // The activity handed to the login callback is finished first if
                                // it is still open. The TaskRunner starts afterwards, just as in
                                // the logged-in branch.
                                if (activity != null && !activity.isFinishing()) {
                                    activity.finish();
                                }

                                TaskRunner taskRunner = ServiceRegistry.getInstance().getService(TaskRunner.class);
                                taskRunner.start();
                            }
                        });
                    } else {
                        TaskRunner taskRunner = ServiceRegistry.getInstance().getService(TaskRunner.class);
                        taskRunner.start();
                    }
                }
            });
        }

        // The festival block is filled once here. Each home-tab resume reloads it later.
        festivalLotteryPresenter = new FestivalRecommendPresenter(getActivity(),
                (DialogRecommendBlock) view.findViewById(R.id.festival_lottery));
        festivalLotteryPresenter.refresh();

        // register pull listeners
        pullLayout.addListener(syncBtnPresenter.getProgressView());
        // Each registered listener is handed to the pull layout, so the card container, arc
        // background and announcement move with the same pull as the two progress views.
        pullLayout.addListener(numCardContainer.getAnimator());
        pullLayout.addListener(syncInfoBlockPresenter.getProgressView());
        pullLayout.addListener(arcBg.getAnimator());
        pullLayout.addListener(announcePresenter.getAnimHelper());

        // The banner object is not kept. After bind it works only through the top-left block and
        // questionnaire views it was given.
        ViewGroup topLeftBlock = (ViewGroup) view.findViewById(R.id.topleft_block_vg);
        View qRoot = view.findViewById(R.id.questionnaire);
        new QuestionnaireBanner(topLeftBlock, qRoot).bind();

        // set listeners
        syncBtnPresenter.setCallback(syncBtnListener);
        contactBlockPresenter.setOnContactClickListener(contactBlockListener);
        syncInfoBlockPresenter.setPreviewListener(syncInfoListener);
        softwareBlockPresenter.setCallback(softwareBlockListener);
        autoBackupBlockPresenter.setOnIconClickListener(autoBackupListener);

        // When the change info is shown, the pull target becomes false, and when it is hidden the
        // target becomes true. Both changes take 500 ms. runFinishAnim also sets the target to
        // true.
        syncInfoBlockPresenter.setListener(new SyncInfoController.ChangeInfoListener() {
            @Override
            public void onChangeInfoShown(boolean isShow) {
                setPullTarget(!isShow, 500);
            }
        });

        // A tap on the not-logged-in card sends message 24 to the handler.
        unloginCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncHandler.sendEmptyMessage(24);
            }
        });

        // mainBgController is set only through setSyncStatusListener. If that call comes after
        // this point, no binding or skin is applied until the next view is created.
        if (null != mainBgController) {
            mainBgController.bindViews(mainBg, syncBtnPresenter);
            mainBgController.applySkin();
        }

        // Registration happens once per instance, on the first created view, and is undone only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The suffix is built in a fixed order. A test environment with the debug switch on shows
        // "_dev_debug", and all three flags together show "_dev_debug_logcat". With no flag set,
        // the title view keeps its layout visibility.
        if (ConfigFacade.isTestEnvironment() || ConfigFacade.isReleaseEnv() || ConfigFacade.isDebugSwitch()) {  //非正式版或开启日志/调试时，在标题上显示环境标识
            String sEnv = "";
            if (ConfigFacade.isTestEnvironment()) {
                sEnv += "_dev";
            }
            if (ConfigFacade.isDebugSwitch()) {
                sEnv += "_debug";
            }
            if (ConfigFacade.isReleaseEnv()) {
                sEnv += "_logcat";
            }
            TextView tvEnv = (TextView) view.findViewById(R.id.title_env);
            tvEnv.setText(sEnv);
            tvEnv.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Filled by checkHealthEntry and hidden again 10 seconds after each display. The multi-window
     * layout pass also hides it.
     */
    private TextView healthEntryTips;

    /**
     * Only ever assigned true, so after the first tip in this instance every later tap on the
     * health entry reports the extra count.
     */
    private boolean healthTipShown = false;

    // 检查健康入口是否需要显示提示
    private void checkHealthEntry() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Not enabled leads straight to the unused tip with no further queries. The
                // enabled branch needs the health login before anything is shown.
                if (!WechatStepsHelper.isHealthEntryEnabled()) {
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            healthEntryTips.setText(R.string.health_entrance_tips_unused);
                            healthEntryTips.setVisibility(View.VISIBLE);
                            healthTipShown = true;
                            SoftUseUploadController.reportCount(35504, false);  //有红点上报
                            SoftUseUploadController.reportCount(35726, false);  //有红点上报
                            MainThread2.runOnMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    healthEntryTips.setVisibility(View.GONE);
                                }
                            }, 1000 * 10);
                        }
                    });
                } else {
                    // Without a health login, the enabled branch ends here and neither tip
                    // appears.
                    if (!HealthLoginManager.getInstance().isLoggedIn()) {
                        return;
                    }
                    // The step and mission callbacks may arrive on any thread. That is why both
                    // tip branches touch the views only inside runOnMainThread.
                    StepCounter.getInstance().queryCloudStepAndNotify(new StepCounter.StepListener() {
                        @Override
                        public void onStepChanged(final int cloudStep) {
                            FileLog.logInfo(SyncMainFragment.this.toString(), "onStepChanged " + cloudStep);
                            // A new MissionController is made for each step notification. A second
                            // notification queries the missions again and can post a second tip.
                            MissionController missionController = new MissionController();
                            missionController.queryMissions(new MissionController.MissionsCallback() {
                                @Override
                                public void onMissions(int i, List<Mission> missions) {
                                    FileLog.logInfo(SyncMainFragment.this.toString(), "queryMission " + missions);
                                    // A null list shows no tip. An empty list also leaves
                                    // hasReward false.
                                    if (missions == null) {
                                        return;
                                    }
                                    boolean hasReward = false;
                                    for (Mission m : missions) {
                                        if (m instanceof WalkMission) {
                                            WalkMission wm = (WalkMission) m;
                                            // A reward is pending when either target has been
                                            // reached but not received. For example, with
                                            // cloudStep 6000, firstTarget 5000 and received false,
                                            // the tip shows. With received true and secondTarget
                                            // 10000, it does not. The first matching walk mission
                                            // ends the loop.
                                            if ((cloudStep >= wm.secondTarget && !wm.secondReceived) || (cloudStep >= wm.firstTarget && !wm.received)) {
                                                hasReward = true;
                                                break;
                                            }
                                        }
                                    }

                                    // This tip uses the has-coins text. It sets the same flag and
                                    // counts as the unused tip, and is likewise hidden after 1000
                                    // × 10 = 10,000 ms.
                                    if (hasReward) {
                                        MainThread2.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                healthEntryTips.setText(R.string.health_entrance_tips_has_coins);
                                                healthEntryTips.setVisibility(View.VISIBLE);
                                                healthTipShown = true;
                                                SoftUseUploadController.reportCount(35504, false);  //有红点上报
                                                SoftUseUploadController.reportCount(35726, false);  //有红点上报
                                                MainThread2.runOnMainThreadDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        healthEntryTips.setVisibility(View.GONE);
                                                    }
                                                }, 1000 * 10);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FileLog.logInfo("SyncMainFragment", "onActivityCreated");
    }

    /**
     * The controller is only stored here. It takes effect in onCreateView, so it must be set
     * before the view is created.
     */
    @Override
    public void setSyncStatusListener(MainSkinController listener) {
        this.mainBgController = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.logInfo("SyncMainFragment", "onCreate");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        FileLog.logInfo("SyncMainFragment", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    //初始化
    private void initExecutors() {
        // Called on the second layout pass, after sizes are final. It starts the button progress,
        // hides the info progress and records the original Y of the card container and the arc, so
        // later pull and exit animations have a base. It also stops the announcement animation.
        FileLog.logInfo("SyncMainFragment", "init Executor");
        syncBtnPresenter.playProgress();
        syncInfoBlockPresenter.hideProgress();
        numCardContainer.saveOriginalY();
        arcBg.saveOriginalY();
        announcePresenter.stopAnimation();
    }

    /**
     * A hidden fragment skips everything, including the layoutDone reset. The feature entrance is
     * updated for any visible resume. All other work runs only when the host activity shows page
     * 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        FileLog.logInfo("SyncMainFragment", "onResume");
        if (isHidden()) {
            return;
        }
        layoutDone = false;
        SoftUseUploadController.reportCount(33602, false);

        if (null != this.featureEntrancePresenter) {
            this.featureEntrancePresenter.updateVisibility();
            this.featureEntranceView.requestLayout();
        }
        if (!isOnHomeTab()) {
            return;
        }
        FileLog.logInfo("SyncMainFragment", "onResume");
        SoftUseUploadController.reportCount(33384, false);
        // Reuses the unhide path, which refreshes statistics, releases the background and stops
        // the ring.
        onHiddenChanged(false);

        checkOfficeContact();

        // Download center and toast cleanup happen before the festival reload and the coupon
        // dialog, all before the layout listener is added.
        downloadCenterPresenter.refreshWithStats();

        //先取消检测权限的悬浮窗
        ToastController.release();


        festivalLotteryPresenter.reload();

        if (getActivity() != null) {
            // The coupon dialog is requested with the id string as given, and only while an
            // activity is attached.
            CouponChecker.showCouponDialog("500301", getActivity());
        }

        //由于首次打开的时候，控件的宽高还没确定，所以需要在全局布局监听中去初始化控件
        final ViewTreeObserver vto = getView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FileLog.logInfo(toString(), "wtf onGlobalLayout ");
                // The first pass, right after layoutDone was reset, does the sizing. Any later
                // pass goes to the animation branch.
                if (!layoutDone) {
                    layoutDone = true;
                    FileLog.logInfo("SyncMainFragment", "DPI : " + ScreenUtil.getDensityDpi());
                    FileLog.logInfo("SyncMainFragment", "height : " + ScreenUtil.getScreenHeight());
                    FileLog.logInfo("SyncMainFragment", "width : " + ScreenUtil.getScreenWidth());
                    // isInMultiWindowMode exists only from API 24 (N), so older devices always
                    // take the full layout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The compact layout raises the button by 30 dp and hides the info block
                        // with INVISIBLE, which keeps its space. It also hides the announcement,
                        // sets the cards to 120 dp and hides the health entry. The return skips
                        // the full sizing, and layoutDone is already true, so the next pass still
                        // runs the animations.
                        if (null != getActivity() && getActivity().isInMultiWindowMode()) {
                            FileLog.logInfo("SyncMainFragment", "isInMultiWindowMode");
                            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)
                                    syncBtn.getLayoutParams();
                            rp.setMargins(0, -(ScreenUtil.dpToPx(30)), 0, 0);
                            syncBtn.setLayoutParams(rp);


                            syncInfoView.setVisibility(View.INVISIBLE);
                            announcePresenter.setHidden(true);
                            ViewGroup.LayoutParams params = numCardContainer.getLayoutParams();
                            params.height = ScreenUtil.dpToPx(120);
                            numCardContainer.setLayoutParams(params);
                            healthEntryTips.setVisibility(View.GONE);
                            healthBlock.setVisibility(View.GONE);
                            return;
                        }
                    }
                    FileLog.logInfo("SyncMainFragment", "isNotInMultiWindowMode");
                    int height = ScreenUtil.getScreenHeight() - ScreenUtil.getStatusBarHeight(getContext());
                    RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)
                            syncInfoView.getLayoutParams();
                    // The info block's top margin is 42% of the usable height. With a usable
                    // height of 2250 px that is 945 px.
                    rp.setMargins(0, (int) (height * 0.42), 0, 0);
                    syncInfoView.setLayoutParams(rp);

                    announcePresenter.setHidden(false);
                    rp = (RelativeLayout.LayoutParams)
                            syncBtn.getLayoutParams();
                    // The button's top margin is cardTopOffset minus 125 dp. With an offset of 540
                    // px and 125 dp converting to 375 px, the margin is 165 px.
                    rp.setMargins(0, cardTopOffset - ScreenUtil.dpToPx(125), 0, 0);
                    syncBtn.setLayoutParams(rp);

                    syncInfoView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams) numCardContainer.getLayoutParams();
                    RelativeLayout.LayoutParams cardContainerParams = (RelativeLayout.LayoutParams) cardCenterContainer.getLayoutParams();
                    FrameLayout.LayoutParams arcBgLayoutParams = (FrameLayout.LayoutParams) arcBg.getLayoutParams();
                    // When the feature entrance was never created, the rules stay as they are, but
                    // the three LayoutParams are still applied again below.
                    if (featureEntrancePresenter != null) {
                        // Without SDK support, the cards are pinned to the parent bottom and the
                        // ABOVE rule is cleared by passing 0. They take 17% of the usable height,
                        // which is 382 px for 2250, and the arc is 300 dp tall.
                        if (!featureEntrancePresenter.isSdkSupported()) {
                            cardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            cardLayoutParams.addRule(RelativeLayout.ABOVE, 0);
                            cardLayoutParams.height = (int) (height * 0.17);
                            cardLayoutParams.setMargins(ScreenUtil.dpToPx(11), ScreenUtil.dpToPx(10),
                                    ScreenUtil.dpToPx(11), ScreenUtil.dpToPx(10));
                            cardContainerParams.setMargins(0, ScreenUtil.dpToPx(5), 0, ScreenUtil.dpToPx(5));
                            arcBgLayoutParams.height = ScreenUtil.dpToPx(300);
                        } else {
                            // With SDK support, the cards sit above the entrance view and the
                            // bottom rule is cleared. They take 13% of the usable height, which is
                            // 292 px for 2250, and the arc grows to 450 dp to reach behind them.
                            cardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                            cardLayoutParams.addRule(RelativeLayout.ABOVE, featureEntranceView.getId());
                            // Only logs the card container's current rules. None of them are
                            // changed.
                            int[] rules = cardContainerParams.getRules();
                            for (int i = 0; i < rules.length; i++) {
                                FileLog.logInfo("SyncMainFragment", "rules : " + rules[i]);
                            }
                            cardLayoutParams.height = (int) (height * 0.13);
                            cardContainerParams.setMargins(0, ScreenUtil.dpToPx(5), 0, ScreenUtil.dpToPx(5));
                            arcBgLayoutParams.height = ScreenUtil.dpToPx(450);
                        }
                    }
                    // Setting the params again applies the edits made above and triggers a new
                    // layout. That new layout produces the second pass.
                    numCardContainer.setLayoutParams(cardLayoutParams);
                    arcBg.setLayoutParams(arcBgLayoutParams);
                    cardCenterContainer.setLayoutParams(cardContainerParams);
                } else {
                    initExecutors();
                    // The "h_s_s_b_e_a" flag defaults to true, so the emphasis animation runs only
                    // when false has been stored. It is then written back to true, so it runs once
                    // per stored false.
                    boolean animTriggered = SharedPrefsSettings.getInstance().getBoolean("h_s_s_b_e_a", true);
                    if (!animTriggered) {
                        SharedPrefsSettings.getInstance().putBoolean("h_s_s_b_e_a", true);

                        if (null != syncHandler) {
                            // After 1000 ms, the button rotates 315 degrees over 2000 ms, the
                            // background releases its resources and the ring stops. Nothing is
                            // scheduled if there is no handler.
                            syncHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FileLog.logInfo("SyncMainFragment", "runEmphasizeAnim");
                                    syncBtnPresenter.rotateButton(315.0f, 2000);
                                    mainBg.releaseResources();
                                    syncBtnPresenter.stopRing();
                                }
                            }, 1000);
                        }

                    }
                    // Removing the listener here ends the two-pass cycle for this resume. Later
                    // layouts do nothing until the next resume adds a new listener.
                    vto.removeGlobalOnLayoutListener(this);
                }
            }
        });
        // 健康步数入口
        if (WechatStepsHelper.shouldShowEntry()) {
            // Checked again on every home-tab resume, while the tip check runs only at view
            // creation. A multi-window layout pass can still hide the entry afterwards.
            healthBlock.setVisibility(View.VISIBLE);
        } else {
            healthBlock.setVisibility(View.GONE);
        }

        // onStart also calls this when on the home tab.
        announcePresenter.onFragmentResume();
    }

    /**
     * The "IS_FIRST_TIME_GO2_OFFICE_CONTACT" preference defaults to true. Only after it is false
     * does the entrance show its count and follow TaskRunner progress. Otherwise only a first-time
     * count is reported.
     */
    private void checkOfficeContact() {
        boolean firstTime = SharedPrefsSettings.getInstance().getBoolean(
                "IS_FIRST_TIME_GO2_OFFICE_CONTACT", true);
        if (!firstTime) {
            featureEntrancePresenter.showOfficeContactNowNum();
            TaskRunner taskRunner = ServiceRegistry.getInstance().getService(TaskRunner.class);
            taskRunner.setProgressListener(new ProgressListener() {
                @Override
                public void onProgress(final long count) {
                    // Progress may come from another thread, so each count is reported and shown
                    // on the main thread as a decimal string.
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            SoftUseUploadController.reportCount(38145, false);
                            featureEntrancePresenter.setOfficeContactNum(String.valueOf(count));
                        }
                    });
                }
            });
        } else {
            SoftUseUploadController.reportCount(38147, false);
        }
    }

    /**
     * The null check allows this to be called before onCreateView has created the presenters.
     */
    @Override
    public void hideContent() {
        if (null != autoBackupBlockPresenter) {
            autoBackupBlockPresenter.hideIcon();
        }
    }

    /**
     * Clears running animations and may reset isToSyncing. It then switches the cards between the
     * not-logged-in and logged-in layouts and refreshes the counts, the info block and the
     * auto-backup icon. Finally it warms the contact cache.
     */
    public void refreshStatistics() {
        statsRefreshed = true;
        syncBtnPresenter.clearAnimations();
        arcBg.clearAnimation();
        numCardContainer.clearAnimation();
        if (!keepSyncing) {
            isToSyncing = false;
        }
        FileLog.logInfo("SyncMainFragment", "refreshStatistics  isToSyncing " + Boolean.toString(isToSyncing));
        if (!AccountApiProvider.getAccount().isLogined()) {
            unloginCard.setVisibility(View.VISIBLE);
            cloudInfoBlock.setVisibility(View.GONE);
            cardMidline.setVisibility(View.GONE);
        } else {
            unloginCard.setVisibility(View.GONE);
            cloudInfoBlock.setVisibility(View.VISIBLE);
            cardMidline.setVisibility(View.VISIBLE);
            // 登录过的情况下，后续刷新使用缓存
            boolean needReadCache = lastAccountId != null && lastAccountId.equals(AccountApiProvider.getAccount().getAccount());
            contactBlockPresenter.refreshContactNum(needReadCache);
            softwareBlockPresenter.refreshSoftwareNum(needReadCache);
        }
        syncInfoBlockPresenter.refresh(false);
        autoBackupBlockPresenter.refreshIcon();
        //刷新缓存
        ContactCache.getInstance().getLocalContactNum(null, false);
        ContactCache.getInstance().getRecycleList(null, false);
        ContactCache.getInstance().getTimeMachineList(null, false);
    }

    /**
     * Posts to the UI thread and checks the activity again inside the task, because it can finish
     * or be destroyed between posting and running. All counts are refreshed with needReadCache
     * false.
     */
    @Override
    public void showContent() {
        if (null != getActivity() && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The destroyed check adds to the outer finishing check. Activity.isDestroyed
                    // needs API 17 or later.
                    if (null == getActivity() || getActivity().isFinishing()
                            || getActivity().isDestroyed()) {
                        return;
                    }
                    if (null != contactBlockPresenter) {
                        contactBlockPresenter.refreshContactNum(false);
                    }
                    if (null != softwareBlockPresenter) {
                        softwareBlockPresenter.refreshSoftwareNum(false);
                    }
                    if (null != syncInfoBlockPresenter) {
                        syncInfoBlockPresenter.refresh(false);
                    }
                }
            });
        }
    }

    /**
     * Hiding stops the pre-animation and starts the ring. Showing refreshes the statistics,
     * releases the background and stops the ring. onResume calls this with false.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        FileLog.logInfo("SyncMainFragment", "onHiddenChanged " + Boolean.toString(hidden));
        if (hidden) {
            stopPreAnim();
            syncBtnPresenter.startRing();
        } else {
            refreshStatistics();
            mainBg.releaseResources();
            syncBtnPresenter.stopRing();
        }
    }

    /**
     * Stores the progress visibility in keepSyncing, which refreshStatistics checks before
     * clearing isToSyncing.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        keepSyncing = visible;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isOnHomeTab()) {
            return;
        }
        announcePresenter.onFragmentResume();
        FileLog.logInfo("SyncMainFragment", "onStart");
    }

    /**
     * Only on the home tab: starts the ring and clears keepSyncing. Other tabs only get the
     * superclass call.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!isOnHomeTab()) {
            return;
        }
        FileLog.logInfo("SyncMainFragment", "onStop");
        syncBtnPresenter.startRing();
        keepSyncing = false;
    }

    /**
     * Also clears statsRefreshed, so doctorDetectLoginReturnNeedSync2 returns false until the next
     * refreshStatistics.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isOnHomeTab()) {
            return;
        }
        FileLog.logInfo("SyncMainFragment", "onPause");
        syncBtnPresenter.startRing();
        statsRefreshed = false;
        keepSyncing = false;
    }

    /**
     * Every start from this page uses arg 200, which doSync passes on as msg.arg1.
     */
    public void startSync(final Bundle bundle) {
        final int arg = 200;
        initData(bundle, arg);
    }

    /**
     * When init or reflow is needed, or a bundle is given, doSync runs straight away. Otherwise a
     * warm-tip dialog is posted to the main thread. Its body depends on "N_B_S" (default true):
     * true mentions software and contacts, false mentions contacts only. Confirming runs doSync
     * and cancelling only dismisses.
     */
    @Override
    public void initData(final Bundle bundle, final int arg) {
        boolean needSyncInit = SyncInitUtil.isNeedRunInitSync() || SyncInitUtil.shouldRunReflow();
        if (needSyncInit || bundle != null) { // flow changes or needReFlow, no warm tip
            doSync(bundle, arg);
        } else {
            final boolean showSoftware = SharedPrefsSettings.getInstance().getBoolean(
                    "N_B_S", true);
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (null == getActivity() || getActivity().isFinishing()) {
                        return;
                    }
                    DialogManager.DialogBuilder builder =
                            new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
                    builder.setMessage(getString(R.string.str_warmtip_title))
                            .setSecondaryMessageRes(
                                    showSoftware ? R.string.str_sync_software_and_contacts_tips : R.string.str_sync_contacts_tips)
                            .setPositiveButtonRes(R.string.str_btn_sync_confirm, (DialogInterface di, int w) -> {
                                doSync(bundle, arg);
                                di.dismiss();
                            })
                            .setNegativeButtonRes(R.string.str_btn_sync_cancel, (DialogInterface di, int w) -> {
                                di.dismiss();
                            });
                    // Mode 2 is the value createDialog uses when a negative button is set.
                    builder.create(2).show();
                }
            });
        }
    }

    /**
     * Does nothing without a handler or while a sync is in progress. The flag is set before the
     * message is sent, so a second tap before the result arrives is dropped.
     */
    private void doSync(final Bundle bundle, final int arg) {
        if (null == syncHandler) {
            return;
        }
        if (!isToSyncing) {
            isToSyncing = true;
            FileLog.logInfo("SyncMainFragment", "setisToSyncing : true");
            // The message carries what=0, the caller's arg in arg1 and, when given, the bundle.
            // The pre-animation starts after sending.
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = arg;
            if (null != bundle) {
                msg.setData(bundle);
            }
            syncHandler.sendMessage(msg);
            runPreAnim();
            FileLog.logInfo("SyncMainFragment", "sync");
            FileLog.logInfo("SyncMainFragment", "isToSyncing : " + Boolean.toString(isToSyncing));
        }
    }

    private void clickSyncButton() {
        FileLog.logInfo("SyncMainFragmentSYNCBUTTON", "clickBtn2sync");
        startSync(null);
    }

    private void runPreAnim() {
        FileLog.logInfo("SyncMainFragment", "runPreAnim");
        syncBtnPresenter.runPreAnim();
    }

    /**
     * Runs on the UI thread because sync results may arrive off it. When the activity is gone or
     * finishing, the animations are left as they are.
     */
    private void stopPreAnim() {
        if (null != getActivity() && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FileLog.logInfo("SyncMainFragment", "stopPreAnim");
                    syncBtnPresenter.stopPreAnim();
                    mainBg.clearAnimation();
                }
            });
        }
    }

    /**
     * At 0 ms, the pull target goes to true over 500 ms and the button rotates for 1000 ms. At 500
     * ms, the button shows, the cards and arc animate out by the display height, and the info
     * block fades out. At 1400 ms, the pre-animation stops and isToSyncing is cleared.
     */
    private void runFinishAnim() {
        setPullTarget(true, 500);

        syncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null == getActivity() || getActivity().isFinishing()) {
                    return;
                }

                // The exit distance is the full display height in pixels, so the cards and arc
                // leave the screen completely.
                int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

                syncBtnPresenter.playShowAnim(500);
                numCardContainer.animateOut(height, 500);
                arcBg.animateOut(height, 500);
                syncInfoBlockPresenter.playFadeOut(500);
            }
        }, 500);
        syncBtnPresenter.playRotateAnim(1000);
        syncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopPreAnim();
                isToSyncing = false;
            }
        }, 1400);
    }

    /**
     * Only newInstance calls this in this class. The handler lives only in this field and is not
     * stored in the arguments bundle.
     */
    public void setSyncHandler(SyncBaseFragment.SyncHandler syncHandler) {
        this.syncHandler = syncHandler;
    }

    /**
     * The arguments are an empty Bundle, and the handler is set before the fragment is returned.
     */
    public static SyncMainFragment newInstance(SyncBaseFragment.SyncHandler syncHandler) {
        SyncMainFragment fragment = new SyncMainFragment();
        fragment.setSyncHandler(syncHandler);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Reports whether statistics have been refreshed since the last home-tab pause.
     */
    @Override
    public boolean doctorDetectLoginReturnNeedSync2() {
        return statsRefreshed;
    }

    /**
     * Always returns false after dispatching the message.
     */
    @Override
    public boolean handleMessage2(SyncMessage msg) {
        FileLog.logInfo("SyncMainFragment", "GET message : " + msg.toString());
        dispatchSyncMessage(msg);
        return false;
    }

    /**
     * A null message or a missing or finishing activity is ignored. A non-zero result is handled
     * only for event 10. Every zero-result event goes through the switch and then releases the
     * button.
     */
    private void dispatchSyncMessage(SyncMessage msg) {

        if (null == msg) {
            return;
        }

        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }

        // With a non-zero result, only event 10 does anything: it plays the finish animation and
        // sends message 1 after 1000 ms. This branch returns before the release code, so
        // isToSyncing is cleared by runFinishAnim's 1400 ms task.
        if (0 != msg.getSyncResult()) {
            if (10 == msg.getSyncEvent()) {
                if (null != syncHandler) {
                    //back UI thread to perform an animation.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runFinishAnim();
                        }
                    });
                    syncHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            return;
        }
        switch (msg.getSyncEvent()) {

            case 2: // 网络错误
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createNetErrorDialog().show();
                    }
                });
                break;
            case 0: // 超时
                // An extra of -1 means no code, which gives an empty suffix. A code of 5 makes the
                // toast read the timeout text followed by " 5".
                final String timeoutCode = msg.getExtraInt("TIME_OUT_ERROR_CODE") != -1
                        ? Integer.toString(msg.getExtraInt("TIME_OUT_ERROR_CODE")) : "";
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String s = getResources().getString(R.string.new_sync_main_time_out);
                        Toast.makeText(getActivity(), s + " " + timeoutCode, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 5: // 没有联系人
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createNoContactDialog().show();
                    }
                });
                break;
            case 3: // 需要联系人权限
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileLog.logInfo("SyncMainFragment", "CHECK_CONTACT_PERMISSION_GRANTED");
                        SoftUseUploadController.reportCount(33402, false);
                        FileLog.logInfo("SyncMainFragmentEMID", "_EMID_BELNONOR_Main_Fragment_Sync_Init_Contact_Permission_Denied_Dialog_Exposed");
                        new PermissionRequest.PermissionRequestBuilder()
                                .with(getActivity())
                                .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                                .callback(new PermissionRequest.IPermissionRequestCallback() {
                                    @Override
                                    public void onAllowed() {
                                        FileLog.logInfo("SyncMainFragment    PERMISSION", "onAllowed");
                                        // On devices matched by the check in MiuiJumpUtil, a grant
                                        // sends message 34. Other devices re-run the sync-button
                                        // path on the main thread, which may show the warm-tip
                                        // dialog again.
                                        if (MiuiJumpUtil.isXiaomiDevice()) {
                                            syncHandler.sendEmptyMessage(34);

                                        } else {
                                            MainThread2.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    clickSyncButton();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> list) {
                                        FileLog.logInfo("SyncMainFragment    PERMISSION", "onDenied : " + list);
                                        // A denial sends message 34 only on those same devices.
                                        // Elsewhere it just logs.
                                        if (MiuiJumpUtil.isXiaomiDevice()) {
                                            syncHandler.sendEmptyMessage(34);
                                        }
                                    }
                                }).rationaleTips(R.string.str_sync_contact_permission_rationale)
                                .build().request();
                    }
                });
                break;
            case 6: // 继续同步或去回收站
                // The records are saved before the dialog opens, because its continue-sync choice
                // reads pendingSyncBundle.
                pendingSyncBundle = msg.getProcessRecords();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createContinueSyncDialog().show();
                    }
                });
                break;
            case 1:
            case 8:
                // Events 1 and 8 both forward the records as message 11 and keep a copy in
                // pendingSyncBundle.
                Message message = Message.obtain();
                pendingSyncBundle = msg.getProcessRecords();
                message.setData(pendingSyncBundle);
                message.what = 11;
                if (null != syncHandler) {
                    syncHandler.sendMessage(message);
                }
                break;
            case 4:
                message = Message.obtain();
                message.what = 10;
                // arg1 carries the local contact count from the statistics util and arg2 the count
                // the contact block currently holds. The receiver gets both numbers together.
                message.arg1 = StatisticsFactory.getStatisticsUtil().getLocalContactNum(
                        AppContext.context);
                message.arg2 = contactBlockPresenter.getContactNum();
                syncHandler.sendMessage(message);
                break;
            case 7:
                message = Message.obtain();
                // Event 7 is sent on as message 12 with arg1 set to 7 and the records attached as
                // data.
                message.what = 12;
                message.arg1 = 7;
                Bundle data = msg.getProcessRecords();
                message.setData(data);
                syncHandler.sendMessage(message);
                break;
            case 9: // 联系人变化预览
                SoftUseUploadController.reportCount(37783, false);
                Bundle bundle = msg.getProcessRecords();
                // The preview opens with the event's records and a mode value of 1. It is launched
                // directly instead of through the handler.
                ContactChangePreviewLauncher contactChangePreviewLauncher = new ContactChangePreviewLauncher(getActivity());
                contactChangePreviewLauncher.open(bundle, 1);
                break;
            default:
                break;

        }
        // release the sync button
        stopPreAnim();
        // Runs for every zero-result event, including default, so any unknown event still unlocks
        // the button and page switching. The activity is cast to BelnoNorHomeActivity, so this
        // fragment only works inside that activity.
        isToSyncing = false;
        ((BelnoNorHomeActivity) getActivity()).setPageChangeable(true);
        FileLog.logInfo("SyncMainFragment", "isToSyncing : " + Boolean.toString(isToSyncing));
    }

    /**
     * A single-button dialog whose button opens the settings screen. Passing 0 and null selects
     * create mode 1.
     */
    Dialog createNetErrorDialog() {
        return createDialog(
                R.string.str_warmtip_title,
                R.string.dialog_net_access_err,
                R.string.str_view_net_setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(getActivity());
                    }
                },
                0,
                null);
    }

    /**
     * The positive button sends message 13. The negative, continue-sync button wraps the saved
     * records in a SyncTask with init event 6 and state 1. It sends that task as the "SYNC_TASK"
     * parcelable in message 14 and then clears pendingSyncBundle.
     */
    Dialog createContinueSyncDialog() {
        return createDialog(
                R.string.str_warmtip_title,
                R.string.str_continue_sync_or_goto_recycle_wording,
                R.string.str_goto_recycle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        syncHandler.sendEmptyMessage(13);
                    }
                },
                R.string.str_continue_sync,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SyncTask syncTask = new SyncTask();
                        syncTask.setRetryRecords(pendingSyncBundle);
                        syncTask.setInitEvent(6);
                        syncTask.setState(1);
                        Message message = Message.obtain();
                        message.what = 14;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("SYNC_TASK", syncTask);
                        message.setData(bundle);
                        syncHandler.sendMessage(message);
                        // Cleared after sending, so choosing continue a second time without a new
                        // event passes null retry records.
                        pendingSyncBundle = null;
                    }
                }
        );
    }

    /**
     * A single-button dialog whose button opens the contact transfer introduction screen.
     */
    Dialog createNoContactDialog() {
        return createDialog(
                R.string.str_warmtip_title,
                R.string.mainui_no_contact,
                R.string.str_OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().
                                startActivity(new Intent(getActivity(), IntroToTransferContactActivity.class));
                    }
                },
                0,
                null);
    }

    /**
     * The header id becomes the main message and the body id the secondary message. The negative
     * button is added only when both its id and its listener are given. Mode 1 is used only when
     * the id is 0 and the listener is null, as for the net-error and no-contact dialogs. The
     * continue-sync dialog passes both and gets mode 2.
     */
    Dialog createDialog(
            @StringRes int headerResId,
            @StringRes int messageResId,
            int positiveResId,
            DialogInterface.OnClickListener onRightClickListener,
            int negativeResId,
            DialogInterface.OnClickListener onLeftClickListener) {
        DialogManager.DialogBuilder builder =
                new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setMessageRes(headerResId)
                .setSecondaryMessageRes(messageResId)
                .setPositiveButtonRes(positiveResId, onRightClickListener);
        if (negativeResId != 0 && onLeftClickListener != null) {
            builder.setNegativeButtonRes(negativeResId, onLeftClickListener);
        }
        return builder.create(
                negativeResId == 0 && onLeftClickListener == null
                        ? 1
                        : 2
        );
    }

    /**
     * The background and the button always get the same target and duration, so they move
     * together.
     */
    private void setPullTarget(boolean target, long time) {
        mainBg.setTarget(target, time);
        syncBtnPresenter.setBtnTarget(target, time);
    }

    /**
     * Casts the host to BelnoNorHomeActivity, which throws ClassCastException under any other
     * activity type. Returns true only when that activity reports showing position 0, and false
     * when detached.
     */
    public boolean isOnHomeTab() {
        BelnoNorHomeActivity activity = (BelnoNorHomeActivity) getActivity();
        if (null == activity) {
            return false;
        }
        FileLog.logInfo("SyncMainFragment", " activity.getShowingPosition()  : " + Integer.toString(activity.getShowingPosition()));
        return activity.getShowingPosition() == 0 ? true : false;
    }

    /**
     * Undoes the EventBus registration from onCreateView and the listeners held by the download
     * center and announcement presenters.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        downloadCenterPresenter.unregister();
        announcePresenter.unregisterListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RubbishFileScanEvent event) {
        announcePresenter.refreshFileArrangeItem();
    }

    /**
     * With priority -1, subscribers of the same thread mode that have the default priority 0
     * receive this event first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
    public void onEvent(BooleanHolder holder) {
        announcePresenter.refreshFileArrangeItem();
    }

    /**
     * BACKGROUND delivery runs off the main thread, so the refresh is posted back to it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(NameList nameList) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                announcePresenter.refreshFileArrangeItem();
            }
        });
    }

    /**
     * Only folder selections whose fileInfo.belong is 1 are handled. The file is removed from the
     * pending and recent caches, and only the lists that changed are written back. remove deletes
     * the first equal entry, so it depends on LocalFileInfo equality. The announcement refreshes
     * on the main thread only when something changed.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SelectedItem holder) {
        if (holder.isFolder) {

            if (holder.item.fileInfo.belong == 1) {
                boolean pendingChanged = false;
                boolean recentChanged = false;
                ArrayList<LocalFileInfo> pendingList = FileListCache.getPendingFiles();
                ArrayList<LocalFileInfo> recentFiles = FileListCache.getRecentFiles();


                if (pendingList.contains(holder.item.fileInfo)) {
                    pendingChanged = true;
                    pendingList.remove(holder.item.fileInfo);
                }
                if (pendingChanged) {
                    FileListCache.setPendingFiles(pendingList);
                }

                if (recentFiles.contains(holder.item.fileInfo)) {
                    recentChanged = true;
                    recentFiles.remove(holder.item.fileInfo);
                }
                if (recentChanged) {
                    FileListCache.setRecentFiles(recentFiles);
                }

                if (pendingChanged || recentChanged) {
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            announcePresenter.refreshFileArrangeItem();
                        }
                    });
                }
            }
        }
    }

    /**
     * Always reports state 1, whatever the current sync progress.
     */
    @Override
    public int getSyncState() {
        return 1;
    }

}
