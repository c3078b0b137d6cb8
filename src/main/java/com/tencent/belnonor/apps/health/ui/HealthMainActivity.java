/*
 * Hosts the earning screen: one RecyclerView whose MissionAdapter shows missions, paged news tasks
 * and shuffled ad items together, plus a sign-in entry, guide overlays and several dialogs.
 * initData wires the views and listeners, shows a login dialog and calls
 * HealthMainController.prepare. On success it starts a background chain (loadServerDataSync,
 * loadDownloadMissions, showNewUserMissionIfNeeded, jumpToBackUriIfNeeded, autoReceiveWalkMission)
 * whose blocking steps wait on a CountDownLatch, so each step sees the data the previous one
 * stored. In parallel, readJumpFromIntent starts the step query and the news and ad loads, which
 * refresh the adapter when they return data. The missions list, wxStep and newsLoading are shared
 * across threads and written under the HealthMainActivity.class lock. stepReady gates the step
 * guide, and autoReceiveHandled feeds the exposure check in MainHandler.
 */
package com.tencent.belnonor.apps.health.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.LinearLayoutManagerWithSmoothScroller;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.belnonor.apps.goldscore.GoldScoreItem;
import com.tencent.belnonor.apps.goldscore.GoldScoreItemStore;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.belnonor.apps.health.HealthMainController;
import com.tencent.belnonor.apps.health.NotificationSettingsHelper;
import com.tencent.belnonor.apps.health.WechatStepsHelper;
import com.tencent.belnonor.apps.health.missions.DownloadMission;
import com.tencent.belnonor.apps.health.missions.HealthMissionFilter;
import com.tencent.belnonor.apps.health.missions.Mission;
import com.tencent.belnonor.apps.health.missions.MissionController;
import com.tencent.belnonor.apps.health.missions.MissionManager;
import com.tencent.belnonor.apps.health.missions.WalkMission;
import com.tencent.qqpim.apps.health.news.HealthNewsAdManager;
import com.tencent.qqpim.apps.health.news.HealthNewsLoader;
import com.tencent.qqpim.apps.health.news.HealthWebViewActivity;
import com.tencent.qqpim.apps.health.news.ReadCountHelper;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionResultCallback;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionGuideActivityV2;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import accountsecurity.AccountBindChecker;
import executor.BackgroundExecutor;
import app.AppContext;
import app.ads.model.AdItem;
import app.gold.data.SignState;
import app.health.missions.StepCountCalculator;
import app.tasks.Task;
import app.util4.MainThread2;
import app.report2.SoftUseUploadController;
import belvinix.GoldManager;
import health.feed.MissionAdapter;
import health.steps.StepCounter;
import model.counter.FeatureCounts;
import prefs.SharedPrefsSettings;
import ui.guide2.GuideOverlayHelper;
import common.display.ScreenUtil;
import common.display.StatusBarUtil2;

/**
 * 赚钱界面
 *
 */
public class HealthMainActivity extends PimBaseActivity {
    // 任务列表
    private List<Mission> missions = new ArrayList<Mission>();
    /**
     * Intent extra read in initData only when SRC is SRC_NOTIFICATION; types 12, 13, 14, 16 and 17
     * each add their own count, and a missing extra falls back to 14.
     */
    public static final String NTF_TYPE = "ntf_type";
    /**
     * Intent extra copied into sourceType; only SRC_NOTIFICATION changes behaviour, by turning on
     * the notification counting branch in initData.
     */
    public static final String SRC = "src";
    /**
     * Intent extra holding a step count, stored in notificationSteps and compared against the two
     * WalkMission targets to pick one of three counts.
     */
    public static final String NOTIFICATION_STEPS = "ntf_steps";
    public static final String AUTO_RECEIVE_COINS = "auto_receive_coins";
    public static final int SRC_DEFAULT = 0;
    public static final int SRC_NOTIFICATION = 1; // 从通知栏进来

    /**
     * Implemented once, inline in initData, and handed to missionAdapter.setMissionListener; the
     * four callbacks split taps into mission actions, article opens, ad clicks and reward claims.
     */
    public interface MissionActionListener {
        /**
         * 点击了任务
         */
        void onMissionAction(Mission mission);

        /**
         * 点击 了新闻
         */
        void onArticleClick(Task task);

        /**
         * 点击了广告
         */
        void onNewsClick(AdItem adItem);

        /**
         * 领取任务
         */
        void onMissionClick(Mission mission);
    }

    /**
     * The only message MainHandler reacts to; the handler is passed into MissionAdapter in
     * initData, and any other what value is ignored.
     */
    public static final int MSG_RECEIVE_BTN_EXPOSED = 1; // 收款按钮暴露

    /**
     * Holds the activity through a WeakReference, so a message still queued after the screen
     * closes does not keep the activity reachable; a cleared reference simply drops the message.
     */
    public static class MainHandler extends Handler {
        private WeakReference<HealthMainActivity> activityRef;

        public MainHandler(HealthMainActivity activity) {
            activityRef = new WeakReference<HealthMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HealthMainActivity act = activityRef.get();
            // Covers both a collected activity and one that is finishing, so no report is made for
            // a screen that is going away.
            if (act == null || act.isFinishing()) { // 已经销毁了
                return;
            }

            if (msg.what == MSG_RECEIVE_BTN_EXPOSED) {
                FileLog.logInfoByObject(HealthMainActivity.class, "wtfhealth MSG_RECEIVE_BTN_EXPOSED");
                // Clears any other queued copies first, so repeated triggers and the re-post below
                // never stack up into several polls.
                removeMessages(MSG_RECEIVE_BTN_EXPOSED);

                // autoReceiveHandled stays null until autoReceiveWalkMission reaches a decision,
                // so the check re-posts itself every 2 seconds until then; if no decision is ever
                // made, polling continues while the activity lives.
                if (act.autoReceiveHandled == null) {// 这时候还没判断自动收
                    FileLog.logInfoByObject(HealthMainActivity.class, "wtfhealth activity.mAutoReceiveHandled == null");
                    sendEmptyMessageDelayed(MSG_RECEIVE_BTN_EXPOSED, 2 * 1000);
                } else {
                    // Logged only; the value is read again below for the decision itself.
                    final boolean autof = act.autoReceiveHandled.get();
                    FileLog.logInfoByObject(HealthMainActivity.class, "wtfhealth mAutoReceiveHandled=" + autof);
                    // The exposure is counted only when auto-receive did not run; a true value
                    // means coins were claimed automatically and nothing is counted.
                    if (!act.autoReceiveHandled.get()) {
                        SoftUseUploadController.reportCount(35685, false);
                    }
                }
            }
        }
    }

    /**
     * Bound to the main Looper in its constructor, so it delivers on the main thread no matter
     * which thread creates it; it ignores the message contents and only re-checks whether binding
     * is still required.
     */
    private static class MainLooperHandler extends Handler {

        public MainLooperHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Counts 36041 only while binding is still required at the moment the bind-info reply
            // arrives.
            if (WechatStepsHelper.isBindRequired()) {
                SoftUseUploadController.reportCount(36041, false);
            }
        }

    }

    // 赚钱管理器
    private HealthMainController healthManager;

    // 任务展示
    private RecyclerView missionRecyclerView;

    /**
     * One adapter carries missions, news tasks and ad items; setData in refreshAdapter replaces
     * all three lists together.
     */
    private MissionAdapter missionAdapter;

    // 新闻
    private HealthNewsLoader newsManager;

    /**
     * Kept as a LinearLayoutManager so the scroll listener can call
     * findLastCompletelyVisibleItemPosition.
     */
    private LinearLayoutManager missionLayoutManager;

    // 任务加载器
    private MissionController missionLoader;

    // 顶部栏
    private AndroidLTopbar topbar;

    // 签到
    private TextView signEntryView;

    // 下载类任务区域
    private ViewGroup downloadBlock;

    /**
     * Together with myCashView and softRecommendLayout, a null here means the post-layout lookup
     * in refreshAdapter has not yet found its views, and the lookup is scheduled again on the next
     * refresh.
     */
    private ViewGroup summaryBlock;

    // 任务RecycleView容器
    private ViewGroup missionRvContainer;

    /**
     * Stored in a field so the global-layout listener can remove itself from the same observer
     * that registered it.
     */
    private ViewTreeObserver viewTreeObserver;
    /**
     * Shared by showLoadingDialog and dismissLoadingDialog; both touch it only inside main-thread
     * runnables.
     */
    private Dialog loadingDialog;
    // 我的钱包
    private View myCashView;
    private View summaryWithdrawView;
    // 软件下载区域
    private View downloadHintArea;
    // 推荐软件
    private View softRecommendLayout;

    // 任务来源
    private int sourceType = SRC_DEFAULT;

    // 从通知栏进来时的步数
    private int notificationSteps = 0;

    private final int topOffsetPx = ScreenUtil.dpToPx(150 + 2);
    private final int bottomOffsetPx = ScreenUtil.dpToPx(50 + 5);

    //数据是否已经加载完毕
    private AtomicBoolean dataLoaded = new AtomicBoolean(false);
    private int pendingCount = 0;

    /**
     * Only ever appended to, one page at a time, by loadNextPageOfNews; onMissionAction opens its
     * first entry for mission 10008.
     */
    private List<Task> newsItems = new ArrayList<Task>();
    /**
     * Replaced wholesale by a shuffled copy each time the ad fetch returns a non-null list.
     */
    private List<AdItem> newsList = new ArrayList<AdItem>();
    /**
     * True while a page request is in flight; read and written under the HealthMainActivity.class
     * lock so the scroll listener never starts two requests at once.
     */
    private boolean newsLoading = false;
    /**
     * Created while the activity is constructed, so it is bound to that thread's Looper; it is the
     * handler given to MissionAdapter.
     */
    private MainHandler mainHandler = new MainHandler(this);
    private boolean showGuide = false;

    /**
     * Becomes true once showWithdrawGuide runs, is passed to healthManager.withdraw and adds count
     * 36031 on a later withdraw tap.
     */
    private boolean withdrawGuideShown = false;
    private View summaryBlockSummaries; // 收益简介

    private Dialog bindMobileDialog = null;
    /**
     * Set when the user leaves for the bind page; onResume consumes it once to re-check binding
     * and retry the withdraw.
     */
    private boolean bindMobileReturned = false; // 从绑手机页面回来了

    /**
     * Coin total from the latest mission query; refreshAdapter copies it into missionTotalCounter.
     */
    private int missionTotal = 0;

    // 需要触发权限页面
    private boolean needsPermissionGuide = false;

    /**
     * Gate for handleWechatStepGuide: until setStepReady(true) runs after the new-user flow, step
     * callbacks cannot open the step guide.
     */
    private boolean stepReady = false; // 步数链路可以往下走了
    private View receiveGuideTarget;

    /**
     * Non-null while the download or receive overlay is attached; doubles as the already-showing
     * check in showDownloadGuide.
     */
    private View downloadGuideView;
    private View withdrawGuideView;
    private Dialog withdrawLoadingDialog;

    /**
     * Three states: null means no decision yet, false means auto-receive was skipped, true means
     * it was started; MainHandler polls it for the exposure report.
     */
    private AtomicBoolean autoReceiveHandled = null;
    private AtomicInteger missionTotalCounter = new AtomicInteger(0);

    /**
     * -1 means no step count has arrived yet; written under the class lock by the step listener in
     * handleAboutStep.
     */
    private int wxStep = -1;

    /**
     * Set just before opening the permission guide so the next onResume, when the user comes back,
     * can follow up once.
     */
    private boolean permissionPending = false;

    /**
     * Shared click listener; the settings button uses it, and a view with the notification banner
     * id would open the notification guide.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.health_main_notification_banner) {
                SoftUseUploadController.reportCount(35543, false);
                showNotificationGuide();
                notificationClicked = true;
            } else if (id == R.id.health_main_setting_btn) {
                Intent intent = new Intent(HealthMainActivity.this, HealthSettingActivity.class);
                startActivity(intent);
            }
        }
    };
    private boolean notificationClicked = false; // 点了通知栏的按钮
    /**
     * Kept so a repeated open first dismisses a dialog that is still showing before replacing it.
     */
    private NotificationGuideDialog notificationGuideDialog = null;

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * Builds the screen and starts loading. The first ever entry stores a flag and a timestamp;
     * later entries add counts based on that stored time. Views, the adapter and its listener are
     * wired before prepare is called, because prepare's success path loads data that ends in
     * refreshAdapter.
     */
    @Override
    protected void initData() {
        SoftUseUploadController.reportCount(35684, false);
        // The first visit only records the flag and the current time; every later visit counts
        // 35694 plus whichever of the three day checks on the stored time pass.
        if (!SharedPrefsSettings.getInstance().getBoolean("K_H_H_E_H_M_P", false)) {
            SharedPrefsSettings.getInstance().putBoolean("K_H_H_E_H_M_P", true);
            SharedPrefsSettings.getInstance().putLong("KE_HE_FR_T_S_HE", System.currentTimeMillis());
        } else {
            SoftUseUploadController.reportCount(35694, false);
            long installTime = SharedPrefsSettings.getInstance().getLong("KE_HE_FR_T_S_HE", 0);

            if (!WechatStepsHelper.isSameDay(installTime)) {
                SoftUseUploadController.reportCount(36046, false);
            }
            if (WechatStepsHelper.isYesterday(installTime)) { // 昨天
                SoftUseUploadController.reportCount(36047, false);
            }

            if (WechatStepsHelper.calcDayDelta(installTime) <= 7) { //  7天以内
                SoftUseUploadController.reportCount(36048, false);
            }
        }

        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_health_main);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
        missionLoader = new MissionController();

        Intent intent = getIntent();
        // An intent without the extra keeps SRC_DEFAULT, and the notification branch is skipped.
        sourceType = intent.getIntExtra(SRC, SRC_DEFAULT);
        if (sourceType == SRC_NOTIFICATION) {
            SoftUseUploadController.reportCount(35716, false); // 从通知栏点击进入
            notificationSteps = intent.getIntExtra(NOTIFICATION_STEPS, 0);

            // The default of 14 means a notification intent without a type still counts 35553.
            int ntfType = intent.getIntExtra(NTF_TYPE, 14);
            switch (ntfType) {
                case 12:
                    SoftUseUploadController.reportCount(35557, false);
                    break;
                case 13:
                    SoftUseUploadController.reportCount(35555, false);
                    break;
                case 14:
                    SoftUseUploadController.reportCount(35553, false);
                    break;
                case 16:
                    SoftUseUploadController.reportCount(35895, false);
                    break;
                case 17:
                    SoftUseUploadController.reportCount(36309, false);
                    break;
                default:
                    break;
            }

            // A second count chosen from the step thresholds, highest first: steps at or above
            // defaultSecondTarget count 35557, steps at or above defaultFirstTarget count 35555,
            // anything lower counts 35553. These ids overlap the type switch above, so an entry
            // can add the same id twice.
            if (notificationSteps >= WalkMission.defaultSecondTarget) {
                SoftUseUploadController.reportCount(35557, false);
            } else if (notificationSteps >= WalkMission.defaultFirstTarget) {
                SoftUseUploadController.reportCount(35555, false);
            } else {
                SoftUseUploadController.reportCount(35553, false);
            }
        }

        HealthMissionFilter filter = new HealthMissionFilter();
        missionAdapter = new MissionAdapter(mainHandler, filter);
        missionRecyclerView = (RecyclerView) findViewById(R.id.health_main_mission_rv);
        // The list does not take part in nested scrolling.
        missionRecyclerView.setNestedScrollingEnabled(false);

        // The smooth-scrolling manager serves both smoothScrollToPosition calls, from the top bar
        // and from mission 10008.
        missionLayoutManager = new LinearLayoutManagerWithSmoothScroller(this);
        missionRecyclerView.setLayoutManager(missionLayoutManager);

        // No item animator, so notifyDataSetChanged and notifyMissionChanged redraw rows without
        // change animations.
        missionRecyclerView.setItemAnimator(null);
        missionRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires once the last item is fully visible; for example, with 12 items, a last
                // completely visible position of 11 starts the next news page.
                if (missionLayoutManager.findLastCompletelyVisibleItemPosition() == missionAdapter.getItemCount() - 1) {
                    FileLog.logInfo(HealthMainActivity.this.toString(), "到底了 " + newsLoading);

                    // Same lock loadNextPageOfNews takes, so the check and the start of a load
                    // cannot interleave with another scroll event.
                    synchronized (HealthMainActivity.class) {
                        if (!newsLoading) {
                            loadNextPageOfNews();

                        }
                    }
                }
            }
        });
        missionAdapter.setMissionListener(new MissionActionListener() {
            @Override
            public void onMissionAction(Mission mission) {
                if (mission == null) {
                    return;
                }

                // Mission ids 10001 and 10007 are treated as DownloadMission and cast without a
                // check; 10002 starts the step fetch, 10006 the permission guide, and 10008 jumps
                // to the news section.
                switch (mission.missionId) {
                    case 10001:
                    case 10007:
                        // Counted and flagged only while receiveGuideTarget exists and is visible.
                        if (receiveGuideTarget != null && receiveGuideTarget.getVisibility() == View.VISIBLE) {
                            SoftUseUploadController.reportCount(36026, false);

                            missionAdapter.setShowReportFlag(true);
                        }
                        // The download guide is marked done before the storage permission request
                        // for this mission.
                        healthManager.markDownloadGuideDone();
                        healthManager.requestStoragePermission(HealthMainActivity.this, (DownloadMission) mission);
                        break;
                    case 10002:
                        // getWXStep does not use its View argument, so null is passed.
                        getWXStep(null);
                        break;
                    case 10006: {
                        requestPermissionGuide();
                        break;
                    }
                    // getNewsPosition returns a negative value when there is no news row; in that
                    // case neither the scroll nor the article open happens.
                    case 10008: {
                        int position = missionAdapter.getNewsPosition();
                        SoftUseUploadController.reportCount(36169, false);
                        if (position >= 0) {
                            missionRecyclerView.smoothScrollToPosition(position);
                            // Opens the first loaded article automatically; nothing opens if no
                            // news page has arrived yet.
                            if (!newsItems.isEmpty()) {// 默认点击第一个
                                onArticleClick(newsItems.get(0));
                            }
                        }
                    }
                    break;
                }
            }

            @Override
            public void onArticleClick(Task task) {
                if (task == null) {
                    return;
                }

                SoftUseUploadController.reportCount(36177, false);
                switch (task.getType()) {
                    case 1:
                        SoftUseUploadController.reportCount(36192, false);
                        break;
                    case 2:
                        SoftUseUploadController.reportCount(36190, false);
                        break;

                }
                // The read count and the first mission with id 10008 in MissionManager's list,
                // which may be null, are handed to the web page together with the article
                // description.
                final int readNum = ReadCountHelper.getReadCount();
                Mission realReadNewsMission = null; // 阅读新闻任务
                final List<Mission> missionList = MissionManager.getInstance().getMissionList();
                if (missionList != null) {
                    for (Mission item : missionList) {
                        if (item.missionId == 10008) {
                            realReadNewsMission = item;
                            break;
                        }
                    }
                }

                HealthWebViewActivity.jumpToMeForNews(AppContext.context, task.taskDesc, readNum, realReadNewsMission);
            }

            @Override
            public void onNewsClick(AdItem adItem) {
                if (adItem == null) {
                    return;
                }

                SoftUseUploadController.reportCount(36180, false);

                // The click is reported for the ad's displayModel before it is counted by index;
                // only indexes 260 and 261 get extra counts.
                HealthNewsAdManager.getInstance().reportClick(adItem.displayModel);

                // 点击广告
                switch (adItem.index) {
                    case 260:
                        SoftUseUploadController.reportCount(36186, false);
                        break;
                    case 261:
                        SoftUseUploadController.reportCount(36188, false);
                        break;
                }
            }

            @Override
            public void onMissionClick(Mission mission) {

                if (mission == null) {
                    return;
                }

                SoftUseUploadController.reportCount(35693, false);
                SoftUseUploadController.reportCount(35692, false);

                missionLoader.accomplishMission(HealthMainActivity.this, mission, new MissionController.ReceiveCallback() {
                    @Override
                    public void onReceived(int resultCode, boolean isSuccess, int receivedAmount, final String errorMsg) {
                        FileLog.logInfo(HealthMainActivity.this.toString(), "accomplishMission " + resultCode + " " + isSuccess);
                        // The mission list is reloaded after every result, success or failure, so
                        // the rows show the server's latest state.
                        refreshMission();
                        if (!isSuccess) {

                            // The toast is posted to the main thread because the callback thread
                            // is not known here; an empty errorMsg falls back to a fixed prompt.
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.isEmpty(errorMsg)) {
                                        Toast.makeText(AppContext.context, "请先完成任务哦", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(AppContext.context, errorMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        // Stores the claim time only when mission 10006 succeeds.
                        if (isSuccess && mission.missionId == 10006) {
                            SharedPrefsSettings.getInstance().putLong("K_HT_MS_AO_R_PSN_APH_T", System.currentTimeMillis());
                        }
                        // resultCode is compared with the same ids used for missions; on success,
                        // or when the mission was already received, the binding is saved with
                        // FINISH status and MissionManager's entry for that code is reset.
                        if (resultCode == 10001 || resultCode == 10007) {
                            if (isSuccess || mission.received) {

                                healthManager.markReceiveGuideDone();

                                DownloadMission mis = (DownloadMission) mission;
                                SoftItem downloadedItem = mis.goldScoreInfo.softItem;
                                // Any exception while reading the nested mission fields or saving
                                // the binding is logged and swallowed, so the rest of the callback
                                // still runs.
                                try {
                                    GoldScoreItemStore.saveBinding(mis.goldScoreInfo.missionDetail.value,
                                            downloadedItem.name, downloadedItem.summary, downloadedItem.packageName,
                                            GoldScoreItemStore.BoundItem.BindStatus.FINISH, downloadedItem.uniqueKey,
                                            mis.goldScoreInfo.missionDetail.reportedCount, downloadedItem.authorName,
                                            downloadedItem.authorUrl);
                                } catch (Exception e) {
                                    FileLog.logError(HealthMainActivity.this.toString(), e.toString());
                                }
                                MissionManager.getInstance().putItem(resultCode, null, null);
                            }
                        }
                    }
                });

                // For ids 10001 and 10007, 3 seconds after the claim is sent, a success toast
                // shows and the launch intent for the item is started; any failure there is logged
                // and ignored.
                switch (mission.missionId) {
                    case 10007:
                    case 10001: {
                        MainThread2.runOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DownloadMission downloadMission = (DownloadMission) mission;
                                    Intent intent = getPackageManager().getLaunchIntentForPackage(downloadMission.goldScoreInfo.softItem.name);
                                    Toast.makeText(AppContext.context, getString(R.string.gold_socre_receive_success), Toast.LENGTH_SHORT).show();
                                    startActivity(intent);
                                } catch (Exception e) {
                                    FileLog.logError(HealthMainActivity.this.toString(), e.toString());
                                }

                            }
                        }, 3000);
                        break;
                    }
                    case 10008: {
                        SoftUseUploadController.reportCount(36175, false);
                        break;
                    }
                }
            }
        });
        missionRecyclerView.setAdapter(missionAdapter);
        signEntryView = (TextView) findViewById(R.id.sign_entry);

        topbar = (AndroidLTopbar) findViewById(R.id.health_main_topbar);
        // The top bar is transparent with a black title and back icon; the back icon behaves like
        // the system back key.
        topbar.setBackgroundTransparent(true);
        topbar.setTitleText(getString(R.string.health_main_page_title), getResources().getColor(R.color.black));
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, R.drawable.pimui_back_def_black);

        // 点topbar，页面滑到顶部
        topbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the scroll when the list is empty, since there is no position 0 to scroll
                // to.
                if (missionAdapter.getItemCount() > 0) {
                    missionRecyclerView.smoothScrollToPosition(0);
                }
            }
        });

        findViewById(R.id.health_main_setting_btn).setOnClickListener(clickListener);

        // Dismissed either by loadDownloadMissions once data arrives or by the failure branch
        // below.
        showLoadingDialog("登录中");

        healthManager = new HealthMainController(this);
        // The result may arrive off the main thread, so only the counts and checkTaskStatus run
        // directly and the UI work is posted. On success the background load, news, steps and the
        // bind check start; on failure the screen closes.
        healthManager.prepare(this, new HealthMainController.CheckCallback() {
            @Override
            public void onResult(final boolean success) {
                if (success) { // 准备好了
                    SoftUseUploadController.reportCount(35514, false);
                    GoldManager.getInstance().checkTaskStatus();//主动检测一次任务流程
                } else {
                    SoftUseUploadController.reportCount(35515, false);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            BgCmdAccessor.sendTask(96, (BgTaskParam) null);
                            loadServerDataAsync();
                            readJumpFromIntent();
                            AccountBindChecker checker = new AccountBindChecker();
                            checker.requestBindInfo2(new MainLooperHandler()); // 使用主线程的Looper
                        } else {
                            dismissLoadingDialog();
                            finish();
                        }
                    }
                });
            }
        });

        // Runs right after prepare is called, without waiting for its result.
        healthManager.recordTaskOpen();
    }

    /**
     * Starts the step query, the ad fetch and the first news page. newsManager is created here, so
     * loadNextPageOfNews relies on this method having run first.
     */
    private void readJumpFromIntent() {
        handleAboutStep();
        HealthNewsAdManager.getInstance().fetchNews(new HealthNewsAdManager.AdListCallback() {
            @Override
            public void onResult(List<AdItem> adItems) {
                FileLog.logInfo(HealthMainActivity.this.toString(), "onNewsResult " + (adItems == null ? adItems : adItems.size()));
                // A null ad list keeps the previous list, but the adapter is refreshed either way.
                if (adItems != null) {
                    newsList = new ArrayList<AdItem>(adItems);
                    Collections.shuffle(newsList);
                }
                refreshAdapter();
            }
        });
        newsManager = new HealthNewsLoader();
        loadNextPageOfNews();
    }

    /**
     * A null state leaves the entry unchanged. An incomplete day shows the total step count with a
     * coin icon; a completed day shows the signed style.
     */
    private void updateSignEntry(final SignState state) {
        if (state == null) {
            return;
        }

        signEntryView.setCompoundDrawablePadding(ScreenUtil.dpToPx(3));
        if (!StepCountCalculator.isDayCompleted(state)) { //没有签到
            signEntryView.setText(getString(R.string.health_sign_entry_cansign, StepCountCalculator.getTotalStepCount(state)));
            signEntryView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.coin), null);
            signEntryView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_stroke));
        } else { //已经签到
            signEntryView.setText("已签到");
            signEntryView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_signed), null, null, null);
            signEntryView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_solid));
        }
    }

    /**
     * Fetches the sign state, updates the entry on the UI thread and, when the day is not
     * completed, opens the sign dialog at most once per day based on a stored time. The latch is
     * released on dismiss or when no dialog is needed.
     */
    private void jumpToBackUriIfNeeded() {
        final CountDownLatch latch = new CountDownLatch(1);
        MissionManager.getInstance().getSignState(new GoldManager.SignStateCallback() {
            @Override
            public void onSignState(int errCode, final SignState state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSignEntry(state);

                        if (state != null && state.states != null) {
                            // The stored time of the last automatic sign dialog; zero means it was
                            // never shown.
                            long showTime = SharedPrefsSettings.getInstance().getLong("KY_HE_SI_LT_A_S_D", 0);
                            if (!StepCountCalculator.isDayCompleted(state)) { //没有签到
                                if (!WechatStepsHelper.isSameDay(showTime)) {
                                    // The time is stored before the dialog opens, so reopening the
                                    // screen on the same day skips the dialog even if it was
                                    // closed without signing.
                                    SharedPrefsSettings.getInstance().putLong("KY_HE_SI_LT_A_S_D", System.currentTimeMillis());
                                    HealthSignDialog healthSignDialog = new HealthSignDialog(HealthMainActivity.this);
                                    healthSignDialog.setSignSuccCallback(new HealthSignDialog.SignSuccCallback() {
                                        @Override
                                        public void onSignSuccess() {
                                            SignState signState = MissionManager.getInstance().getSignInfo();
                                            updateSignEntry(signState);
                                            refreshMission();
                                        }
                                    });
                                    healthSignDialog.show();
                                    SoftUseUploadController.reportCount(36303, false);

                                    healthSignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            latch.countDown();
                                        }
                                    });
                                } else {
                                    latch.countDown();
                                }
                            } else { // 已经签到
                                latch.countDown();
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Marks a load in progress, hides the loading row and requests the next page. Items are
     * appended and the adapter refreshed; an empty or null page shows the loading row instead.
     * Both paths clear newsLoading under the lock.
     */
    private void loadNextPageOfNews() {
        FileLog.logInfo(HealthMainActivity.this.toString(), "loadNextPageOfNews");
        synchronized (HealthMainActivity.class) {
            newsLoading = true;
            missionAdapter.hideLoadingItem();
            newsManager.loadNews(new HealthNewsLoader.NewsResultCallback() {
                @Override
                public void onResult(List<Task> items) {
                    FileLog.logInfo(HealthMainActivity.this.toString(), "loadNextPageOfNews done " + items);
                    if (items != null && items.size() > 0) {
                        newsItems.addAll(items);
                        refreshAdapter();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                missionAdapter.showLoadingItem();
                            }
                        });
                    }
                    synchronized (HealthMainActivity.class) {
                        newsLoading = false;
                    }
                }
            });
        }
    }

    /**
     * Runs the load chain on a background thread. loadServerDataSync, loadDownloadMissions and
     * showNewUserMissionIfNeeded each block until their callback or dialog finishes, so the
     * missions exist before their data is merged, and the new-user dialog is closed before the
     * sign check and auto-receive.
     */
    private void loadServerDataAsync() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadServerDataSync();
                loadDownloadMissions();
                showNewUserMissionIfNeeded(); // 此处会阻塞
                jumpToBackUriIfNeeded();

                autoReceiveWalkMission();
            }
        });
    }

    /**
     * @param message 文字，null则为默认信息
     */
    public void showLoadingDialog(final String message) {
        // Posted to the main thread so it can be called from any thread. It does nothing if a
        // loading dialog is already showing, and an empty or null message uses the default loading
        // string.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    return;
                }
                String showMsg;
                if (TextUtils.isEmpty(message)) {
                    showMsg = getString(R.string.loading);
                } else {
                    showMsg = message;
                }
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(HealthMainActivity.this, getClass());
                builder.setSecondaryMessage(showMsg).setCancelable(true);
                loadingDialog = builder.create(3);
                loadingDialog.show();
            }
        });
    }

    public void dismissLoadingDialog() {
        // Also posted to the main thread; it is safe to call when no dialog exists or it is
        // already hidden.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });

    }

    /**
     * 跳转至签到
     *
     * @param view
     */
    public void jumpToSign(View view) {
        // Opens the sign dialog on demand; after a successful sign-in the entry is redrawn from
        // MissionManager's cached sign info and the missions are reloaded.
        HealthSignDialog healthSignDialog = new HealthSignDialog(this);
        healthSignDialog.setSignSuccCallback(new HealthSignDialog.SignSuccCallback() {
            @Override
            public void onSignSuccess() {
                SignState signState = MissionManager.getInstance().getSignInfo();
                updateSignEntry(signState);
                refreshMission();
            }
        });
        healthSignDialog.show();

        SoftUseUploadController.reportCount(36304, false);
    }

    /**
     * 刷新任务列表
     */
    private void refreshMission() {
        // Re-queries missions. In the callback the withdraw state is passed on, the list is
        // replaced under the lock (missionTotal changes only when a list came back) and
        // loadDownloadMissions merges item data and refreshes the adapter, blocking the callback
        // thread until that data arrives.
        FileLog.logInfo(HealthMainActivity.this.toString(), "refreshMission");
        missionLoader.queryMissions(new MissionController.MissionsCallback() {
            @Override
            public void onMissions(int totalCoin, List<Mission> missionList) {
                healthManager.onWithdrawFinished(showGuide);

                synchronized (HealthMainActivity.class) {
                    if (missionList != null) {
                        missionTotal = totalCoin;
                        missions = new ArrayList<Mission>(missionList);
                    } else {
                        missions = new ArrayList<Mission>();
                    }
                }

                loadDownloadMissions();
            }
        });
    }

    /**
     * Applies a download-state update to the matching mission row. A mission matches when the
     * names are equal or the update's uniqueKey equals the row's packageName or uniqueKey. Only
     * the first match is merged, redrawn and passed to rewardForInstall.
     */
    public void refreshDownloadItem(final SoftItem item) {
        if (missions == null) {
            return;
        }

        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (Mission mission : missions) {
                    if (mission.missionId != 10001
                            && mission.missionId != 10007) {
                        continue;
                    }
                    DownloadMission downloadMission = (DownloadMission) mission;
                    // Rows whose item data has not loaded yet are skipped.
                    if (downloadMission.goldScoreInfo == null) {
                        continue;
                    }

                    final SoftItem targetItem = downloadMission.goldScoreInfo.softItem;
                    if (item.name.equals(targetItem.name)
                            || item.uniqueKey.equals(targetItem.packageName)
                            || item.uniqueKey.equals(targetItem.uniqueKey)) {

                        mergeSoftItem(targetItem, item);
                        missionAdapter.notifyMissionChanged(downloadMission.missionId);

                        healthManager.rewardForInstall(downloadMission);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Copies only the fields that carry a value, so an update that lacks a field does not wipe it.
     * For example, an update with rank -1 and downloadCount 500 changes downloadCount only. null,
     * -1 and blank strings all mean "no value".
     */
    private void mergeSoftItem(SoftItem targetItem, SoftItem item) {
        if (item.downloadMode != null) {
            targetItem.downloadMode = item.downloadMode;
        }
        if (item.downloadCount != -1) {
            targetItem.downloadCount = item.downloadCount;
        }
        if (item.publishTime != -1L) {
            targetItem.publishTime = item.publishTime;
        }
        if (item.rank != -1) {
            targetItem.rank = item.rank;
        }
        if (!StringUtil.isBlank(item.language)) {
            targetItem.language = item.language;
        }
        if (!StringUtil.isBlank(item.extraThree)) {
            targetItem.extraThree = item.extraThree;
        }
    }

    /**
     * Pushes the current lists into the adapter on the UI thread, so it can be called from any
     * thread. It then checks for a claimable row, and until the summary views are found it looks
     * them up after the next layout pass.
     */
    private void refreshAdapter() {
        missionTotalCounter.set(missionTotal);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                missionAdapter.setData(missions, newsItems, newsList);
                missionAdapter.notifyDataSetChanged();

                // 如果有可领取
                try {
                    // Stops at the first DownloadMission in NORMAL status whose item is
                    // INSTALL_SUCCESS: a flag is stored and the receive guide may show. A row
                    // without goldScoreInfo throws, and the exception is only logged.
                    if (missions != null) {
                        for (Mission mission : missions) {
                            if (mission instanceof DownloadMission) {
                                DownloadMission dm = (DownloadMission) mission;
                                if (dm.goldScoreInfo.status == GoldScoreItem.ItemStatus.NORMAL
                                        && dm.goldScoreInfo.softItem.downloadMode == DownloadStatus.INSTALL_SUCCESS) {
                                    SharedPrefsSettings.getInstance().putBoolean("K_HT_GI_RE_R", true);

                                    healthManager.showReceiveGuideIfNeeded();
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    FileLog.logError(HealthMainActivity.this.toString(), e.toString());
                }

                // The lookup repeats on each refresh until all three views are found.
                if (myCashView == null || softRecommendLayout == null || summaryBlock == null) {
                    try {
                        viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
                    } catch (Exception e) {
                        FileLog.logError(toString(), e.toString());
                    }

                    if (viewTreeObserver != null) {
                        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                try {
                                    // The listener removes itself first, so each registration runs
                                    // once even if later layouts happen.
                                    viewTreeObserver.removeGlobalOnLayoutListener(this);
                                    summaryBlock = (ViewGroup) findViewById(R.id.health_summary_block);
                                    downloadBlock = (ViewGroup) findViewById(R.id.health_download_block);
                                    missionRvContainer = (ViewGroup) findViewById(R.id.health_main_rv_container);
                                    myCashView = findViewById(R.id.health_my_cash);
                                    summaryWithdrawView = findViewById(R.id.health_main_summary_withdraw);
                                    softRecommendLayout = findViewById(R.id.health_soft_recommend_layout);
                                    summaryBlockSummaries = findViewById(R.id.health_summary_block_summaries);
                                    downloadHintArea = findViewById(R.id.download_hint_area);
                                    // Guides are chained only after the cash view exists, because
                                    // the overlays anchor to views found here.
                                    if (myCashView != null) {
                                        healthManager.showNextGuide();
                                    }
                                } catch (Exception e) {
                                    FileLog.logError(HealthMainActivity.this.toString(), e.toString());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Removes the overlay from the decor view and clears the field, so the next showDownloadGuide
     * call can attach a new one.
     */
    @TargetApi(11)
    public void dismissDownloadGuide() {
        if (downloadGuideView != null) {
            GuideOverlayHelper.removeOverlay((ViewGroup) getWindow().getDecorView(), downloadGuideView);
            downloadGuideView = null;
        }
    }

    /**
     * The receive guide is the same overlay as the download guide, because showReceiveGuide calls
     * showDownloadGuide(true).
     */
    public void dismissReceiveGuide() {
        dismissDownloadGuide();
    }

    /**
     * Removes the withdraw overlay and clears its field, so showWithdrawGuide can show it again.
     */
    @TargetApi(11)
    public void dismissWithdrawGuide() {
        if (withdrawGuideView != null) {
            GuideOverlayHelper.removeOverlay((ViewGroup) getWindow().getDecorView(), withdrawGuideView);
            withdrawGuideView = null;
        }
    }

    /**
     * Does nothing while the overlay exists. It anchors to summaryBlockSummaries, shifted up 5 dp,
     * and any touch marks the guide done and is consumed. withdrawGuideShown is set even if
     * showOverlay returned null.
     */
    public void showWithdrawGuide() {
        if (withdrawGuideView != null) {
            return;
        }
        FileLog.logInfo(HealthMainActivity.this.toString(), "showWithdrawGuide");
        SoftUseUploadController.reportCount(36030, false);

        // Unlike showDownloadGuide, this runs on the caller's thread rather than being posted to
        // the main thread.
        ViewGroup parent = (ViewGroup) getWindow().getDecorView();
        View guideView = getLayoutInflater().inflate(R.layout.guide_hint_withdraw, parent, false);
        withdrawGuideView = GuideOverlayHelper.showOverlay(parent, summaryBlockSummaries, guideView, 0, ScreenUtil.dpToPx(-5));

        if (withdrawGuideView != null) {
            withdrawGuideView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    healthManager.markWithdrawGuideDone();
                    return true;
                }
            });
        }
        withdrawGuideShown = true;
    }

    /**
     * Shares the download overlay; the true flag makes a touch record the receive guide as done
     * instead of the download guide.
     */
    public void showReceiveGuide() {
        FileLog.logInfo(HealthMainActivity.this.toString(), "showReceiveGuide");
        showDownloadGuide(true);
    }

    /**
     * Anchors the overlay to the top of downloadHintArea. isReceive chooses which guide a touch
     * marks as done. The adapter's report flag is set whether or not an overlay was created.
     */
    public void showDownloadGuide(final boolean isReceive) {
        if (downloadGuideView != null) {
            return;
        }

        FileLog.logInfo(HealthMainActivity.this.toString(), "showDownloadGuide");
        SoftUseUploadController.reportCount(36025, false);
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) getWindow().getDecorView();
                View guideView = getLayoutInflater().inflate(R.layout.guide_hint_download, parent, false);
                downloadGuideView = GuideOverlayHelper.showOverlay(parent, downloadHintArea, guideView, Gravity.TOP, 0);
                if (downloadGuideView != null) {
                    downloadGuideView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (isReceive) {
                                healthManager.markReceiveGuideDone();
                            } else {
                                healthManager.markDownloadGuideDone();
                            }
                            return true;
                        }
                    });
                }
                missionAdapter.setShowReportFlag(true);
            }
        });
    }

    /**
     * 获取微信当日步数
     */
    public void getWXStep(View view) {
        // A count already above zero picks mode three and its count; zero or the unknown -1 picks
        // mode two.
        if (wxStep > 0) {
            StepCounter.getInstance().markModeThree();
            SoftUseUploadController.reportCount(35702, false);
        } else {
            StepCounter.getInstance().markModeTwo();
            SoftUseUploadController.reportCount(35699, false);
        }
        // 强制登录
        showLoadingDialog(null);

        // Login is required first. On success the step helper fetches steps; on failure the
        // loading dialog is closed here.
        HealthLoginManager.getInstance().checkAndLogin(this, new HealthLoginManager.LoginCallback() {
            @Override
            public void onResult(boolean isLoggedIn) {
                if (isLoggedIn) {
                    WechatStepsHelper.getWXStep(HealthMainActivity.this);
                } else {
                    dismissLoadingDialog();
                }
            }
        });

    }

    /**
     * 提现
     */
    public void withdraw(View view) {
        SoftUseUploadController.reportCount(36034, false);

        // The flag is read before it is written, so 36035 counts only from the second withdraw tap
        // onward.
        if (SharedPrefsSettings.getInstance().getBoolean("K_HE_HA_E_CI_WD", false)) {
            SoftUseUploadController.reportCount(36035, false);
        }

        SharedPrefsSettings.getInstance().putBoolean("K_HE_HA_E_CI_WD", true);
        if (withdrawGuideShown) {
            SoftUseUploadController.reportCount(36031, false);
        }

        // Closed here only when login fails; a logged-in withdraw goes through
        // healthManager.withdraw.
        showWithdrawLoading();
        HealthLoginManager.getInstance().checkAndLogin(this, new HealthLoginManager.LoginCallback() {
            @Override
            public void onResult(boolean isLoggedIn) {
                if (isLoggedIn) {
                    healthManager.withdraw(withdrawGuideShown);
                } else {
                    dismissWithdrawLoading();
                }
            }
        });

    }

    /**
     * Runs on the caller's thread, unlike showLoadingDialog, and does nothing while a withdraw
     * dialog is already showing.
     */
    public void showWithdrawLoading() {
        if (withdrawLoadingDialog != null && withdrawLoadingDialog.isShowing()) {
            return;
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(HealthMainActivity.this, getClass());
        builder.setSecondaryMessage("请稍候").setCancelable(true);
        withdrawLoadingDialog = builder.create(3);
        withdrawLoadingDialog.show();
    }

    /**
     * Safe to call when the dialog was never created or is already hidden.
     */
    public void dismissWithdrawLoading() {
        if (withdrawLoadingDialog != null && withdrawLoadingDialog.isShowing()) {
            withdrawLoadingDialog.dismiss();
        }
    }

    /**
     * The go button opens the bind page and sets bindMobileReturned so onResume retries the
     * withdraw. Any other button counts a cancel, and back or an outside tap counts it through the
     * cancel listener. dismiss does not fire that listener, so no cancel is counted twice.
     */
    public void showBindMobileGuide() {
        bindMobileDialog = new BindMobileGuideDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_bind_mobile_guide_go:
                        SoftUseUploadController.reportCount(36049, false);
                        WechatStepsHelper.openBindMobile(HealthMainActivity.this);

                        bindMobileReturned = true;
                        bindMobileDialog.dismiss();
                        break;
                    default:
                        SoftUseUploadController.reportCount(36051, false); // 取消
                        bindMobileDialog.dismiss();
                        break;
                }
            }
        });

        bindMobileDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SoftUseUploadController.reportCount(36051, false); // 取消
            }
        });

        bindMobileDialog.show();
        SoftUseUploadController.reportCount(36042, false);
    }

    /**
     * Blocks its thread until the mission query returns. It is called from the background chain.
     * missionTotal is taken even when the list is null, and a null list becomes an empty one. An
     * interrupted wait is logged, and the chain goes on with whatever missions holds.
     */
    private void loadServerDataSync() {
        final CountDownLatch latch = new CountDownLatch(1);
        FileLog.logInfo(HealthMainActivity.this.toString(), "healthyheinz loadServerDataSync");
        missionLoader.queryMissions(new MissionController.MissionsCallback() {
            @Override
            public void onMissions(int totalCoin, List<Mission> missionList) {
                missionTotal = totalCoin;
                // Two count pairs split entries by whether any coins are pending: a total of 0
                // counts 35530 and 35732.
                if (missionTotal > 0) {
                    SoftUseUploadController.reportCount(35531, false);
                    SoftUseUploadController.reportCount(35733, false);
                } else {
                    SoftUseUploadController.reportCount(35530, false);
                    SoftUseUploadController.reportCount(35732, false);
                }
                synchronized (HealthMainActivity.class) {
                    if (missionList != null) {
                        missions = new ArrayList<Mission>(missionList);
                    } else {
                        missions = new ArrayList<Mission>();
                    }
                }
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (Exception e) {
            FileLog.logError(HealthMainActivity.this.toString(), e.toString());
        }
    }

    /**
     * Starts the cloud step query. Each step callback stores wxStep under the lock, posts the
     * guide check to the UI thread, tries auto-receive and counts whether the total is zero.
     */
    public void handleAboutStep() {
        StepCounter.getInstance().queryCloudStepAndNotify(new StepCounter.StepListener() {
            @Override
            public void onStepChanged(int totalStep) {
                FileLog.logInfo(HealthMainActivity.this.toString(), "onStepChanged " + totalStep);
                synchronized (HealthMainActivity.class) {
                    wxStep = totalStep;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleWechatStepGuide();
                    }
                });

                // Auto-receive needs both wxStep and missions; whichever of this callback and the
                // background chain arrives second can trigger it.
                autoReceiveWalkMission(); // 处理自动领金币

                // For zero steps, the helper's shouldShowGuide picks one count pair, and 35526 and
                // 35729 are counted as well.
                if (totalStep == 0) {
                    if (WechatStepsHelper.shouldShowGuide()) {
                        SoftUseUploadController.reportCount(35524, false);
                        SoftUseUploadController.reportCount(35727, false);
                    } else {
                        SoftUseUploadController.reportCount(35525, false);
                        SoftUseUploadController.reportCount(35728, false);
                    }

                    SoftUseUploadController.reportCount(35526, false);
                    SoftUseUploadController.reportCount(35729, false);
                } else {
                    SoftUseUploadController.reportCount(35527, false);
                    SoftUseUploadController.reportCount(35730, false);
                }
            }
        });
    }

    /**
     * Loads item data for MissionManager's list and attaches each result to the first mission with
     * the same id, cast to DownloadMission. It then refreshes the adapter, sets dataLoaded, closes
     * the loading dialog and releases the latch. The calling thread waits throughout.
     */
    private void loadDownloadMissions() {
        FileLog.logInfo(HealthMainActivity.this.toString(), "healthyheinz tryLoadDownloadMission");
        final CountDownLatch latch = new CountDownLatch(1);
        final List<FeatureCounts> missionList = MissionManager.getInstance().getMissions();
        missionLoader.loadMissionData(missionList, new MissionController.GoldScoreCallback() {
            @Override
            public void onResult(List<GoldScoreItem> goldScoreList) {
                FileLog.logInfo(HealthMainActivity.this.toString(), "healthyheinz downloadMission result " + goldScoreList);
                if (goldScoreList != null && !goldScoreList.isEmpty()) {
                    for (GoldScoreItem item : goldScoreList) {
                        for (Mission mission : missions) {
                            if (mission.missionId == item.missionDetail.value) {
                                FileLog.logInfo(HealthMainActivity.this.toString(), "healthyheinz 对上了");
                                ((DownloadMission) mission).goldScoreInfo = item;
                                break;
                            }
                        }
                    }
                }
                refreshAdapter();

                // From here on onResume reloads missions and steps on each return to the screen.
                dataLoaded.set(true);

                dismissLoadingDialog();
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (Exception e) {
            FileLog.logError(HealthMainActivity.this.toString(), e.toString());
        }
    }

    /**
     * Skips while steps are unknown, the gate is closed or the download guide takes priority. On
     * the first pass through with 0 steps it opens the step guide in mode one. With a positive
     * count, or on later passes, it only logs which button style applies.
     */
    private void handleWechatStepGuide() {
        final int totalStep = wxStep;
        if (totalStep < 0 || !stepReady) {
            FileLog.logInfo(HealthMainActivity.this.toString(), "not ready " + totalStep + " " + stepReady);
            return;
        }

        // 下载优先
        if (healthManager.needDownloadGuide()) {
            return;
        }

        FileLog.logInfo(HealthMainActivity.this.toString(), "handleWechatStepGuide " + totalStep);
        boolean isFirstTime = !SharedPrefsSettings.getInstance().getBoolean("K_HE_H_E_U_HE", false);
        FileLog.logInfo(HealthMainActivity.this.toString(), "isFirstTime " + isFirstTime + " step " + totalStep);
        // The first-time flag is stored only at the end, after the guards pass. An early return
        // leaves it unset, so a later call with steps known can still count as the first time.
        if (isFirstTime) {
            if (totalStep == 0) {
                // 需要弹窗
                SoftUseUploadController.reportCount(35695, false);
                StepCounter.getInstance().markModeOne();
                WechatStepsHelper.getWXStep(this, true, new WechatStepsHelper.OnGuideClickListener() {
                    @Override
                    public void onClick() {
                        SoftUseUploadController.reportCount(35696, false);
                    }
                });

            }
        } else {
            if (totalStep == 0) {
                FileLog.logInfo(HealthMainActivity.this.toString(), "强化微信引导按钮样式");
            } else {
                FileLog.logInfo(HealthMainActivity.this.toString(), "正常按钮");
            }
        }

        // 无论如何都要更新
        SharedPrefsSettings.getInstance().putBoolean("K_HE_H_E_U_HE", true);
    }

    /**
     * Synchronized on the activity instance, not the class lock. Opening the gate runs the guide
     * check at once on the calling thread, which may be the background chain.
     */
    private synchronized void setStepReady(boolean val) {
        stepReady = val;
        if (stepReady) {
            handleWechatStepGuide();
        }
    }

    // 新手任务
    private void showNewUserMissionIfNeeded() {
        // Every exit before the dialog opens the step gate, so a skipped dialog never leaves the
        // step guide blocked.
        if (missions == null) {
            setStepReady(true);
            return;
        }

        //使用SharedPreferences限制新手任务弹框显示次数
        int newUserMissionTimes = SharedPrefsSettings.getInstance().getInt("K_HE_SH_N_US_GI_TT", 0);
        // The dialog is shown at most 3 times in total, tracked by a counter that increments each
        // time it opens.
        if (newUserMissionTimes >= 3) {
            setStepReady(true);
            return;
        }

        // Uses the first mission with id 10005; the dialog is skipped when there is none or it was
        // already received.
        Mission newUserMission = null;
        for (Mission mission : missions) {
            if (mission.missionId == 10005) {
                newUserMission = mission;
                break;
            }
        }

        if (newUserMission == null || newUserMission.received) {
            setStepReady(true);
            return;
        }

        // The background chain waits here until the user taps claim or close; the dialog cannot be
        // cancelled, so only those two buttons release it.
        final CountDownLatch latch = new CountDownLatch(1);

        final Mission target = newUserMission;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.health_new_user_btn:
                                SoftUseUploadController.reportCount(35906, false);
                                SoftUseUploadController.reportCount(35692, false);
                                missionLoader.accomplishMission(HealthMainActivity.this, target, new MissionController.ReceiveCallback() {
                                    @Override
                                    public void onReceived(int resultCode,
                                                           boolean isSuccess, int receivedAmount, String errMsgRes) {
                                        FileLog.logInfo(HealthMainActivity.this.toString(), "新人任务 onNewsResult " + isSuccess);
                                        refreshMission();
                                        // After a claim, the gate opens and the chain resumes 2.5
                                        // seconds later, whether the claim succeeded or failed.
                                        MainThread2.runOnMainThreadDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setStepReady(true);
                                                latch.countDown();
                                            }
                                        }, 2500);
                                    }
                                });
                                break;
                            case R.id.health_new_user_close:
                                SoftUseUploadController.reportCount(35907, false);
                                setStepReady(true);
                                latch.countDown();
                                break;
                        }
                    }
                };

                NewUserMissionDialog dialog = new NewUserMissionDialog(HealthMainActivity.this, listener);
                // 不让点外面退出
                dialog.setCancelable(false);
                SoftUseUploadController.reportCount(35905, false);
                dialog.show();
                SharedPrefsSettings.getInstance().putBoolean("K_HE_H_EV_SH_N_US_GI", true);
                // The counter is read again inside the runnable and stored plus one; for example,
                // a stored 2 becomes 3, and later entries skip the dialog.
                int times = SharedPrefsSettings.getInstance().getInt("K_HE_SH_N_US_GI_TT", 0);
                SharedPrefsSettings.getInstance().putInt("K_HE_SH_N_US_GI_TT", times + 1);
            }
        });

        try {
            latch.await();
        } catch (Exception e) {
            FileLog.logError(HealthMainActivity.this.toString(), e.toString());
        }
    }

    /**
     * Decides once per screen whether to claim walk coins automatically. It needs a step count and
     * missions, looks only at the first WalkMission and uses two stored times, one per target, so
     * each target is claimed at most once per day. With no WalkMission in the list, no decision is
     * stored.
     */
    private void autoReceiveWalkMission() {
        synchronized (HealthMainActivity.class) {
            if (wxStep == -1 || missions == null) { // 无步数
                return;
            }

            if (autoReceiveHandled != null && autoReceiveHandled.get()) { // 已经处理了
                return;
            }

            final long firstTime = SharedPrefsSettings.getInstance().getLong("K_HE_G_D_O_E_L_S_T_B", 0);
            final long secondTime = SharedPrefsSettings.getInstance().getLong("K_HE_G_D_O_E_L_S_T_C", 0);

            // A claim of the second target already today ends the check with a stored "not
            // handled", whatever the steps are.
            if (WechatStepsHelper.isSameDay(secondTime)) { // 今天已经处理过了
                autoReceiveHandled = new AtomicBoolean(false);
                return;
            }

            for (Mission mission : missions) {
                if (!(mission instanceof WalkMission)) {
                    continue;
                }
                WalkMission walkMission = (WalkMission) mission;
                // The second target is checked first. For example, steps at or above
                // defaultSecondTarget with secondReceived false store both times and start the
                // claim. Steps between the targets with received false store only the first time,
                // unless it was already claimed today.
                if (!walkMission.secondReceived && wxStep >= WalkMission.defaultSecondTarget) {
                    if (WechatStepsHelper.isSameDay(secondTime)) {
                        autoReceiveHandled = new AtomicBoolean(false);
                        return;
                    }
                    autoReceiveHandled = new AtomicBoolean(true);
                    SharedPrefsSettings.getInstance().putLong("K_HE_G_D_O_E_L_S_T_C", System.currentTimeMillis());
                    SharedPrefsSettings.getInstance().putLong("K_HE_G_D_O_E_L_S_T_B", System.currentTimeMillis());
                    SoftUseUploadController.reportCount(35686, false);
                    missionLoader.handleAutoReceive(true, this, missions, 1, new MissionController.FinishCallback() {
                        @Override
                        public void onFinished(boolean goldEarned) {
                            if (goldEarned) {
                                // Missions are reloaded only when the claim actually earned coins.
                                refreshMission();
                            }
                        }
                    });
                } else if (!walkMission.received && wxStep >= WalkMission.defaultFirstTarget) {
                    if (WechatStepsHelper.isSameDay(firstTime)) {
                        autoReceiveHandled = new AtomicBoolean(false);
                        return;
                    }
                    autoReceiveHandled = new AtomicBoolean(true);
                    SharedPrefsSettings.getInstance().putLong("K_HE_G_D_O_E_L_S_T_B", System.currentTimeMillis());
                    SoftUseUploadController.reportCount(35687, false);
                    missionLoader.handleAutoReceive(true, this, missions, 1, new MissionController.FinishCallback() {
                        @Override
                        public void onFinished(boolean goldEarned) {
                            if (goldEarned) {
                                refreshMission();
                            }
                        }
                    });
                } else {
                    SoftUseUploadController.reportCount(35688, false);

                    autoReceiveHandled = new AtomicBoolean(false);
                }
                // Only the first WalkMission found is considered.
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        FileLog.logInfo(HealthMainActivity.this.toString(), "onStart");
        super.onStart();
        // Fast sampling while the screen is visible; onStop returns to normal sampling.
        StepCounter.getInstance().useFastSampling();
        StepCounter.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onStop() {
        FileLog.logInfo(HealthMainActivity.this.toString(), "onStop");
        super.onStop();
        StepCounter.getInstance().useNormalSampling();
    }

    /**
     * Releases the adapter, resumes downloads through the controller and tells StepCounter the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        missionAdapter.release();

        healthManager.resumeDownloads();
        StepCounter.getInstance().onActivityPaused(this);
        missionAdapter.release();
    }

    /**
     * Tries a plain start first; if the context cannot start an activity that way, for example a
     * non-activity context, it retries with FLAG_ACTIVITY_NEW_TASK.
     */
    public static void jumpToMe(@NonNull final Context context) {
        try {
            context.startActivity(new Intent(context, HealthMainActivity.class));
        } catch (Exception e) {
            FileLog.logErrorByObject(HealthMainActivity.class, e.toString());
            Intent intent = new Intent(context, HealthMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void openNotificationSettings() {
        // The package name and the app's uid are passed so the helper can open this app's
        // notification settings.
        NotificationSettingsHelper.openNotificationSettings(this, this.getPackageName(), this.getApplicationInfo().uid);
    }

    /**
     * Handles returns from other screens. Each flag is consumed once: the permission guide may
     * trigger a step fetch, a pending guide is posted after 100 ms, loaded data is refreshed, and
     * a bind return retries the withdraw. The sign entry is redrawn from cached info each time.
     */
    @Override
    protected void onResume() {
        FileLog.logInfo(HealthMainActivity.this.toString(), "onResume");
        super.onResume();

        if (permissionPending) {
            permissionPending = false;
            // The step fetch runs only while the stored flag is false.
            if (!SharedPrefsSettings.getInstance().getBoolean("K_H_WE_ST_D_S", false)) {
                WechatStepsHelper.getWXStep(this);
            }
        }

        // Waits while StepCounter reports it is waiting; the flag stays set, so a later resume can
        // try again.
        if (needsPermissionGuide && !StepCounter.getInstance().isWaiting()) {
            needsPermissionGuide = false;
            MainThread2.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPermissionGuide();
                }
            }, 100);
        }

        // Before the first background load finishes, resumes skip the refresh, which avoids
        // querying twice alongside initData's chain.
        if (dataLoaded.get()) {
            refreshMission();
            StepCounter.getInstance().queryCloudStep();
        }

        if (bindMobileReturned) {
            bindMobileReturned = false;
            if (WechatStepsHelper.isBindRequired()) {
                SoftUseUploadController.reportCount(36050, false);
            }
            healthManager.withdraw(withdrawGuideShown);
        }
        updateSignEntry(MissionManager.getInstance().getSignInfo());
    }

    @Override
    protected void onPause() {
        FileLog.logInfo(HealthMainActivity.this.toString(), "onPause");
        super.onPause();
    }

    /**
     * Opens the permission guide for items 6 and 9, with their descriptions in the same order.
     * permissionPending is set before the launch so onResume follows up when the user returns; the
     * result callback only logs.
     */
    private void requestPermissionGuide() {
        SoftUseUploadController.reportCount(35516, false);
        ArrayList<Integer> permissionItems = new ArrayList<Integer>();
        permissionItems.add(6);
        permissionItems.add(9);
        ArrayList<String> permissionDescs = new ArrayList<String>();
        permissionDescs.add(getString(R.string.health_permission_desc_autorun));
        permissionDescs.add(getString(R.string.health_permission_desc_background));

        permissionPending = true;
        PermissionGuideActivityV2.jumpToMe(this, getString(R.string.health_permission_title),
                getString(R.string.health_permission_subtitle), permissionItems,
                permissionDescs, 14, 11, new PermissionResultCallback() {
                    @Override
                    public void onResult(boolean permissionGuideAllGranted, SparseIntArray permissionGuideStatus) {
                        FileLog.logInfo(HealthMainActivity.this.toString(), "onNewsResult " + permissionGuideAllGranted);
                    }
                });
    }

    /**
     * Replaces any dialog still showing with a new one. The go button opens the app's notification
     * settings before dismissing, and ignore only dismisses.
     */
    private void showNotificationGuide() {
        if (notificationGuideDialog != null && notificationGuideDialog.isShowing()) {
            notificationGuideDialog.dismiss();
        }

        notificationGuideDialog = new NotificationGuideDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_notification_guide_go:
                        openNotificationSettings();
                        notificationGuideDialog.dismiss();
                        break;
                    case R.id.dialog_notification_guide_ignore:
                        notificationGuideDialog.dismiss();
                        break;
                }
            }
        });
        notificationGuideDialog.show();
    }

}
