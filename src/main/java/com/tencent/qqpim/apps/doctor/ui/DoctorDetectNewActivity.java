/*
 * Runs a contact check-up screen: a DoctorTaskManager runs the check tasks and reports through
 * accept(), and this activity turns those reports into grid item progress and a score drawn as
 * digit images. Callbacks only post messages to DetectHandler, which re-posts them every 10–100 ms
 * to step item progress, flash a random score while scanning, and then count the display toward
 * finalScore. When as many items as maxTaskCount reach 100, the score animation sets allFinished,
 * which unlocks restart, the report link, the exit shortcut prompt and item taps. Results of the
 * screens opened from those taps come back through onActivityResult and add points through
 * addScoreForTask or addScoreForTasks.
 */
package com.tencent.qqpim.apps.doctor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.DoctorLogReporter;
import com.tencent.qqpim.apps.doctor.DoctorState;
import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.qqpim.apps.doctor.detect.DoctorTaskManager;
import com.tencent.qqpim.apps.doctor.detect.listener.CheckListener;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.model.CheckItem;
import com.tencent.qqpim.apps.doctor.model.CheckStatus;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.qqpim.apps.doctor.ui.adapter.DetectGridAdapter;
import com.tencent.qqpim.apps.doctor.ui.adapter.ViewPagerAdapter;
import com.tencent.qqpim.apps.doctor.ui.detail.DoctorItem;
import com.tencent.qqpim.apps.mergecontact.MergeContactHandActivity;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;
import com.tencent.qqpim.sdk.apps.security.BindInfoRequester;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.MiuiVersionActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.controller.MainUiState;
import app.util.Md5Utils;
import com.tencent.qqpim.ui.util.DesktopShortcutUtil;
import app.ui.util.MiuiJumpUtil;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.qqpim.ui.util.WirelessSettingsUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.wapview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 体检页面
 */
public class DoctorDetectNewActivity extends PimBaseActivity implements ViewPager.OnPageChangeListener, CheckListener {
    private static final String TAG = DoctorDetectNewActivity.class.getSimpleName();
    /**
     * Static, so it outlives this instance; initData sets it from the launching intent's
     * "jump_from_doctor_anim" extra, and exitPage opens the home activity only when it is true.
     */
    private static boolean jumpFromDoctorAnim = false;

    /**
     * ui thread handle
     */
    private DetectHandler handler;
    /**
     * Called before the first scan and before each restart. The MiuiJumpUtil branch picks both the
     * starting score and maxTaskCount, and maxTaskCount must equal the number of items
     * initTaskList builds for the same branch (3 or 6), because handleTaskFinish ends the scan
     * only when that many items reach 100.
     */
    private void resetScoreState() {
        targetScore = baseScore;
        currentScore = 0;
        allFinished = false;
        // 任务检查是否完成的标识
        taskCheckFinished = false;
        // 点击事件锁定开关
        clickLocked = false;
        taskOverCount = 0;
        // -1 means the failed-item count for this scan has not been taken yet; reportFinalStats
        // fills it once and openReport sends it.
        failCount = -1;
        if (MiuiJumpUtil.isMiuiVersion()) {
            baseScore = 65;
            targetScore = baseScore;
            finalScore = baseScore;
            maxTaskCount = 3;
        } else {
            baseScore = 60;
            targetScore = baseScore;
            finalScore = baseScore;
            maxTaskCount = 6;
        }
    }

    /**
     * 体检功能项adapter
     */
    DetectGridAdapter taskAdapter;

    /**
     * Shared by the score area and the report link. A score tap restarts only after a finished
     * scan, and the report opens only after one; both checks live in the called methods.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.score_llayout:
                    restartEngine();
                    break;
                case R.id.doctor_detect_report:
                    openReport();
                    break;
                case R.id.right_edge_image_relative:
                    exitPage(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * top bar view
     */
    private AndroidLTopbar topBar;

    private ImageView scoreImageOne;

    private ImageView scoreImageTwo;

    private ImageView scoreImageThree;

    private TextView scoreText;

    private TextView reportText;

    private RelativeLayout topLayout;

    private FrameLayout animLayout;

    private ImageView scanImage;

    /**
     * Drives the scanning mask: start2 when a scan begins, end2 in finishScoreAnimation.
     */
    private MaskAnimationHelper animController;

    // 任务执行失败计数
    private int failCount = -1;
    // 当前体检的分数

    private int finalScore;
    // 已经检查完成的任务数
    private int taskOverCount = 0;

    // 任务检查是否完成的标识
    private boolean taskCheckFinished = false;
    // 当前任务是否全部完成
    private boolean allFinished = false;
    // 点击事件锁定开关
    private boolean clickLocked = false;



    /**
     * True when MiuiJumpUtil reports that version; initTaskList then builds the three-item list.
     */
    private boolean isProfileMode = false;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private View bottomLayout;

    /**
     * Holds the single grid page shown by the ViewPager; initTaskList clears it first so a restart
     * does not add a second page.
     */
    private List<View> pageViews = new ArrayList<View>();

    private DoctorTaskManager taskManager;
    /**
     * Shared with taskAdapter. Each item's level is the task id matched against callbacks, detail
     * its CheckStatus, and count its progress in percent.
     */
    private List<DoctorItem> taskItems;

    /**
     * Reads the display size through the application context's WindowManager; onWindowFocusChanged
     * uses it.
     */
    private void readScreenMetrics() {
        final DisplayMetrics m = new DisplayMetrics();
        WindowManager wm = (WindowManager) ContextHolder.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(m);
        screenWidth = m.widthPixels;
        screenHeight = m.heightPixels;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        readScreenMetrics();
        // Sets the grid area's weight in its LinearLayout parent; setLayoutParams is needed so the
        // change is remeasured.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        if (screenHeight > 800 && screenWidth > 480) {
            Logger.i(TAG, "onWindowFocusChanged()");
            layoutParams.weight = 5f;
        } else {
            Logger.i(TAG, "onWindowFocusChanged() mWidth <= 320 || mHeight <= 240");
            layoutParams.weight = 5f;
        }

        bottomLayout.setLayoutParams(layoutParams);

    }

    @Override
    protected void onResume() {
        super.onResume();
        /*
         * 上报体检见面次数
         */
        PerfStatsDelegate.recordCount(30629);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is launched with FLAG_ACTIVITY_CLEAR_TOP and may receive a new intent here
        // instead of being recreated; storing it keeps getIntent() returning the latest launch.
        setIntent(intent);
    }
    /**
     * 初始化体检项列表
     */

    private void initTaskList() {
        // Also called by restartEngine, so each scan gets fresh items at progress 0 with status
        // IGNORE.
        bottomLayout = findViewById(R.id.bottom_layout);

        isProfileMode = false;
        if (MiuiJumpUtil.isMiuiVersion()) {
            isProfileMode = true;
        } else {
            isProfileMode = false;
        }
        ViewPager mPager = (ViewPager) bottomLayout.findViewById(R.id.viewpager);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.doctor_grideview, null);
        pageViews.clear();
        pageViews.add(view);

        ViewPagerAdapter mPagerAdapter = new ViewPagerAdapter(pageViews);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(this);

        GridView taskGridView = (GridView) view.findViewById(R.id.gridview);
        taskItems = new ArrayList<DoctorItem>();

        // The two branches build 3 and 6 items, matching maxTaskCount in resetScoreState. The
        // second number in each entry is one of the task ids used elsewhere in this class (2, 6,
        // 0, 11, 4, 16).
        if (isProfileMode) {


            taskItems.add(new DoctorItem(R.drawable.doctor_logined_icon, getString(R.string.doctor_login),
                    0, 2, CheckStatus.IGNORE));

            taskItems.add(new DoctorItem(R.drawable.doctor_sms_clean_icon, getString(R.string.doctor_sms_clean),
                    0, 6, CheckStatus.IGNORE));
            taskItems.add(new DoctorItem(R.drawable.doctor_contact_sync, getString(R.string.doctor_backup),
                    0, 0, CheckStatus.IGNORE));
        } else {
            taskItems.add(new DoctorItem(R.drawable.doctor_check_permission_icon, getString(R.string.doctor_check_permission),
                    0, 11, CheckStatus.IGNORE));
            taskItems.add(new DoctorItem(R.drawable.doctor_sms_clean_icon, getString(R.string.doctor_sms_clean),
                    0, 6, CheckStatus.IGNORE));
            taskItems.add(new DoctorItem(R.drawable.doctor_merge_contact_icon, getString(R.string.doctor_merge_contact),
                    0, 4, CheckStatus.IGNORE));
            taskItems.add(new DoctorItem(R.drawable.doctor_logined_icon, getString(R.string.doctor_login),
                    0, 2, CheckStatus.IGNORE));
            taskItems.add(new DoctorItem(R.drawable.doctor_exception_contact_icon,
                    getString(R.string.doctor_exception_contact),
                    0, 16, CheckStatus.IGNORE));
            taskItems.add(new DoctorItem(R.drawable.doctor_contact_sync, getString(R.string.doctor_backup),
                    0, 0, CheckStatus.IGNORE));
        }

        // The adapter shares taskItems, so changing an item and then calling updateItemProgress or
        // notifyDataSetChanged is enough to redraw it.
        taskAdapter = new DetectGridAdapter(this, taskItems);
        taskGridView.setAdapter(taskAdapter);
        taskGridView.setOnItemClickListener(itemClickListener);

        mPager.setCurrentItem(0);
    }


    /**
     * item click listener
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The adapter stores a ViewHolder as the row tag; rows without one are ignored.
            DetectGridAdapter.ViewHolder viewHolder = (DetectGridAdapter.ViewHolder) view.getTag();
            if (viewHolder != null) {
                Logger.i(TAG, "viewHolder.title = " + viewHolder.text.getText());
                // 1 is the only viewType notifyItemClick2 resolves to an item.
                handleItemJump(viewHolder, 1);
            }
        }
    };

    /**
     * 初始化top bar
     */
    private void initTopBar() {
        topBar = (AndroidLTopbar) findViewById(R.id.doctor_detect_top_bar);
        topBar.setMainUiTitle(getString(R.string.doctor_detect_title));
        topBar.setBackgroundTransparent(true);
        // The close icon goes through onExitRequested rather than straight to exitPage, so the
        // shortcut prompt can appear first and the home page can be opened.
        topBar.setRightEdgeImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExitRequested(true);
            }
        }, R.drawable.close_no_transparent_icon);
    }

    /**
     * Both buttons dismiss and then exit, so the page closes whichever is chosen. Declining stores
     * the current time, which onExitRequested reads to hold the prompt back for seven days.
     */
    private void showShortcutDialog(final boolean backToMain) {

        String name = null;
        try {
            // If the name resource is missing, a built-in name is chosen by whether the platform
            // language is Simplified Chinese.
            name = getString(R.string.doctor_shortcut_name);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            if (PlatformInfo.isSimplifiedChinese()) {
                name = "通讯录医生";
            } else {
                name = "Contacts Doctor";
            }
        }

        final String shortcutName = name;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(DoctorDetectNewActivity.this, DoctorDetectNewActivity.class);
        builder.setTitleRes(R.string.desktop_create_shortcut_dialog_title)
                .setMessageRes(R.string.desktop_create_shortcut_dialog_content)
                .setPositiveButtonRes(R.string.desktop_create_shortcut_dialog_accpet,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The shortcut opens DoctorAnimationActivity, not this page;
                                // marking it created stops onExitRequested from asking again.
                                DesktopShortcutUtil.createShortcut(DoctorDetectNewActivity.this, DoctorAnimationActivity.class,
                                        shortcutName,
                                        R.drawable.doctor_icon);
                                DesktopShortcutUtil.setShortcutCreated(true);
                                dialog.dismiss();
                                exitPage(backToMain);
                            }
                        })
                .setNegativeButtonRes(R.string.desktop_create_shortcut_dialog_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        PreferenceStore.getInstance().putLong("L_T_R_C_D_I_T", System.currentTimeMillis());
                        dialog.dismiss();
                        exitPage(backToMain);
                    }
                });


        builder.create(2).show();

    }

    /**
     * 初始化其他view
     */
    private void initViews2() {
        // showScore uses scoreImageOne for the ones digit, scoreImageTwo for tens and
        // scoreImageThree for hundreds.
        scoreImageOne = (ImageView) findViewById(R.id.score1);
        scoreImageTwo = (ImageView) findViewById(R.id.score2);
        scoreImageThree = (ImageView) findViewById(R.id.score3);
        scoreText = (TextView) findViewById(R.id.score_tv);

        reportText = (TextView) findViewById(R.id.doctor_detect_report);
        reportText.setOnClickListener(buttonClickListener);

        topLayout = (RelativeLayout) findViewById(R.id.doctor_detect_top);
        LinearLayout scoreLayout = (LinearLayout) findViewById(R.id.score_llayout);
        scoreLayout.setOnClickListener(buttonClickListener);
        animLayout = (FrameLayout) findViewById(R.id.anim_flayout);
        scanImage = (ImageView) findViewById(R.id.scan_blue_iv);

        // 初始化体检评分
        showScore(baseScore);

    }

    /**
     * start detect
     */
    private void startDetectAnimation() {
        // Starts the timer that reportFinalStats reports under the same key, then flags the check
        // as running.
        PerfTracker.begin("doctor_detect_all");
        RunningStateChecker.setRunning(true);
        topBar.setRightViewEnable(true);
        // Results come back through accept(), which only posts messages to handler, so item and
        // score changes happen on the handler's thread.
        taskManager.start();

        topLayout.setBackgroundResource(R.drawable.doctor_grid);
        reportText.setVisibility(View.GONE);
        animController.start2();
        // First placeholder score tick after 300 ms; tickScoreCheck then re-posts itself every 10
        // ms until the scan ends.
        handler.sendEmptyMessageDelayed(DetectHandler.MESSAGE_SCORE_CHECK,
                DetectHandler.SCORE_CHECK_STATE_DELAY_TIME);
    }
    
    /* 体检任务回调 start */

    @Override
    public void accept(CheckItem msg) {
        // msg.score picks the event: 2 is a task start, 3 a task result, 5 is only logged. Reports
        // without detail are dropped.
        if (msg == null || msg.detail == null) {
            return;
        }
        switch (msg.score) {
            case 2:
                handleTaskBegin(msg);
                break;
            case 3:
                handleTaskResult(msg);
                break;
            case 5:
                Logger.i(TAG, "MessageIdDefindList.ALL_FINISH");
                break;
            default:
                break;
        }
    }

    private void handleTaskBegin(CheckItem msg) {
        Logger.i(TAG, "begin: " + msg.detail.total);
        // Only reports with detail.skipped set get the start animation, queued 100 ms later; other
        // items stay at 0 until their result arrives.
        if (msg.detail.skipped) {
            Message message = handler.obtainMessage();
            message.what = DetectHandler.MESSAGE_SINGLE_TASK_START;
            message.obj = msg.detail;
            handler.sendMessageDelayed(message, DetectHandler.TASK_START_DELAY_TIME);
        }
    }

    /**
     * Points are added to finalScore at once; the queued finish message only animates the item and
     * counts it toward taskOverCount.
     */
    private void handleTaskResult(CheckItem msg) {
        Logger.i(TAG, "message.result.num = " + msg.detail.current
                + " message.result.taskId = " + msg.detail.total
                + " message.result.needHandle = " + msg.detail.skipped);
        // handle cache data report
        DoctorLogReporter.reportResult(msg);

        // 体检没有完成的情况
        if (!DoctorState.getHasCheckState()) {
            // With no saved check state, a non-skipped result for task 10 that arrives while the
            // task manager still has pending tasks adds its points but queues no finish message,
            // so it does not count as a completed item.
            Logger.i(TAG, "!DoctorRecord.getSavedHasCheckState()");
            // 或许是contact , 或许是checked
            if (msg.detail.total == 10
                    && taskManager.hasPendingTasks()
                    && !msg.detail.skipped) {
                Logger.i(TAG, "!message.result.needHandle");
                addSingleScore2(msg.detail.current);
                return;
            }
        }

        addSingleScore2(msg.detail.current);
        Message message = handler.obtainMessage();
        message.what = DetectHandler.MESSAGE_SINGLE_TASK_FINISH;
        message.obj = msg.detail;
        handler.sendMessageDelayed(message, DetectHandler.TASK_FINISH_DELAY_TIME);
    }

    private int maxTaskCount;

    /**
     * Caps at 100, for example 90 plus 15 gives 100. synchronized matches the other writers of
     * finalScore.
     */
    private synchronized void addSingleScore2(int score) {
        finalScore += score;
        Logger.i(TAG, "addSingleScore() mFinalScore = " + finalScore);
        if (finalScore > 100) {
            finalScore = 100;
        }
        Logger.i(TAG, "mSingleSocre = " + finalScore);
    }

    /**
     * Read under the same lock as the writers so the score animation sees a consistent value.
     */
    private synchronized int getScore() {
        return finalScore;
    }


    /**
     * The initializer is replaced by resetScoreState (60 or 65) before any use.
     */
    private int baseScore = 60;

    /**
     * Last placeholder shown by tickScoreCheck; startScoreAnimation starts counting from it toward
     * finalScore.
     */
    private int targetScore = baseScore;

    /**
     * Value currently drawn during the final count; reset to 0 when the count ends.
     */
    private int currentScore = 0;

    /**
     * 处理体检项点击
     */
    private void handleItemJump(DetectGridAdapter.ViewHolder viewHolder, int viewType) {

        // The title view's tag holds the item's position in taskItems, set by the adapter; rows
        // with an empty title are ignored.
        if (viewHolder != null && viewHolder.text != null
                && !TextUtils.isEmpty(viewHolder.text.getText())) {
            int position = (Integer) viewHolder.text.getTag();

            Logger.i(TAG, "jumpToActivityHandle() position = " + position);
            notifyItemClick2(position, viewType);
        }
    }

    /**
     * 体检完成后，交给任务管理处理未通过项的点击
     */

    public void notifyItemClick2(int position, int viewType) {
        Logger.i(TAG, "notifyItemClick() position = " + position);
        // Ignored while a previous hand-off is waiting for its result.
        if (clickLocked) {
            return;
        }

        DoctorItem doctorItem = null;
        if (viewType == 1) {
            doctorItem = taskItems.get(position);
        }
        if (doctorItem == null) {
            return;
        }
        // Only items not marked SUCCESS and only after the scan ends are handed on. Clicks stay
        // locked until onActivityResult queues MESSAGE_ENABLE_CLICK.
        if (doctorItem.detail != CheckStatus.SUCCESS && allFinished) {
            clickLocked = true;
            // Passes the item's task id and the type from mapTaskIdToType to the task manager.
            taskManager.updateTaskState(doctorItem.level, mapTaskIdToType(doctorItem.level));
        }
    }

    /**
     * Maps a task id to the type passed to updateTaskState and records a stat for most ids. Ids 0,
     * 8 and 10 keep the default 3, and unknown ids give -1. Example: id 4 gives type 2 and records
     * 30554; id 16 gives 7 with no stat.
     */
    private int mapTaskIdToType(int taskId) {
        int type = 3;
        switch (taskId) {
            case 0:
                break;
            case 2:
                type = 4;
                PerfStatsDelegate.recordCount(30550);
                break;
            case 4:
                type = 2;
                PerfStatsDelegate.recordCount(30554);
                break;
            case 6:
                type = 1;
                PerfStatsDelegate.recordCount(30553);
                break;
            case 8:
                PerfStatsDelegate.recordCount(30552);
                break;
            case 10:
                PerfStatsDelegate.recordCount(30551);
                break;
            case 11:
                type = 5;
                PerfStatsDelegate.recordCount(30612);
                break;
            case 16:
                type = 7;
                break;
            case 18:
                type = 6;
                break;
            default:
                type = -1;
                break;
        }
        return type;
    }

    /**
     * 重新开始分析体检
     */
    private void restartEngine() {
        // Order matters: initTaskList builds fresh items, resetScoreState clears taskCheckFinished
        // and allFinished (otherwise the new tick loop would stop at once), and only then does the
        // scan start.
        if (allFinished) {
            PerfStatsDelegate.recordCount(30615);
            Logger.i(TAG, "restart engine");
            initTaskList();
            resetScoreState();
            startDetectAnimation();
        } else {
            Logger.i(TAG, "click mao-line, !mAllFinish");
        }
    }

    private void exitPage(boolean needJump) {

        // Setting this first makes any pending placeholder or start-progress message stop instead
        // of re-posting after the page closes.
        taskCheckFinished = true;
        /* 如果未体检完成点击 “X” 退出 */
        if (!allFinished) {
            PerfStatsDelegate.recordCount(30616);
            // An unfinished scan stops the task manager and clears the running flag before
            // closing.
            taskManager.finish(true);
            RunningStateChecker.setRunning(false);
            if (needJump && jumpFromDoctorAnim) {
                openMainPage();
            }
            finish();
        } else {
            /* 获得100分的体检比例 */

            if (getScore() >= 100) {
                PerfStatsDelegate.recordCount(30558);
            } else {
                PerfStatsDelegate.recordCount(30559);
            }

            if (needJump && jumpFromDoctorAnim) {
                openMainPage();
            }

            finish();
        }
    }

    private void openMainPage() {
        Intent intent = new Intent();
        // CLEAR_TOP brings an existing home activity to the front and closes the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
        startActivity(intent);
    }

    /* 根据功能点的状态上报 */
    private void openReport() {
        // Only after a finished scan, and only with a network connection; otherwise the network
        // error dialog is shown.
        if (allFinished) {
            PerfStatsDelegate.recordCount(30614);
            if (!NetworkUtil.isNetworkAvailable()) {
                showNetErrorDialog();
            } else {

                boolean smsFailed = false;
                boolean mergePrompt = false;
                // Shadows the field: this local counts current failures, while this.failCount is
                // the count taken at the end of the scan.
                int failCount = 0;
                for (DoctorItem item : taskItems) {
                    if (item != null) {
                        // Ids 6 and 4 are the tasks credited by handleCleanupResult and
                        // handleContactMergeResult; a failure of either sets its flag in the
                        // report.
                        if (item.level == 6) {
                            if (item.detail == CheckStatus.FAIL) {
                                smsFailed = true;
                            }
                        } else if (item.level == 4) {
                            if (item.detail == CheckStatus.FAIL) {
                                mergePrompt = true;
                            }
                        }
                        failCount = (item.detail == CheckStatus.FAIL) ? failCount + 1 : failCount;
                    }
                }

                // formatScore=FinalScore_failcount,_Allunfinishedtaskcount,
                // _SMSunderCheckFlag,_repeatContact

                int smsFailed2 = smsFailed ? 1 : 0;
                int mergePrompt2 = mergePrompt ? 1 : 0;

                // Joins score, first fail count, current fail count and the two flags with "_".
                // Example: score 80, first count 2, now 1, task 6 failed, task 4 passed gives
                // "80_2_1_1_0".
                String formatScore = getScore() + "_" + this.failCount + "_" + failCount + "_" + smsFailed2 + "_"
                        + mergePrompt2;
                String dataUrl = null;
                Logger.i(TAG, formatScore);
                try {
                    // The UTF-8 bytes are Base64-encoded and then passed through Md5Utils.toHex;
                    // the result goes into the report's p parameter.
                    byte[] byteSource = Base64Util.encode(formatScore.getBytes("UTF-8"));
                    if (byteSource != null) {
                        dataUrl = Md5Utils.toHex(byteSource);
                        Logger.i(TAG, dataUrl);

                        dataUrl = "http://medreport.example/hodgepodge/medreport/index.jsp"
                                + "?p=" + dataUrl + "&platform=android";

                        // Extras read by the web view activity: page title, address, no extra menu
                        // and JavaScript on.
                        Bundle bundle = new Bundle();
                        bundle.putString("title",
                                getString(R.string.doctor_detect_report_title));
                        bundle.putString("url", dataUrl);
                        bundle.putBoolean("show_more", false);
                        bundle.putBoolean("jsenabled", true);
                        BelnoNorWebViewActivity.start(this, bundle);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showNetErrorDialog() {
        // The only button opens the system wireless settings and does not retry the report.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, MiuiVersionActivity.class);
        builder.setMessageRes(R.string.dialog_net_access_err)
                .setTitleRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /* 打开系统网络设置 */
                        WirelessSettingsUtil.openWirelessSettings(DoctorDetectNewActivity.this);
                    }
                });
        builder.create(1).show();
    }

    /**
     * Stores 513 for launches where fromMiui2 is true and 514 otherwise; handleSyncResult checks
     * for 513 and resets it to 0 so that extra credit is given once.
     */
    public static void launch(Activity context, boolean fromMiui2) {
        if (fromMiui2) {
            UITaskManager.setResultCode(513);
        } else {
            UITaskManager.setResultCode(514);
        }

        Intent it = new Intent(context, DoctorDetectNewActivity.class);
        // CLEAR_TOP reuses an existing instance, which then gets the intent in onNewIntent.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(it);
    }

    private void dispatchTaskFinish(Message msg) {
        // The class lock makes finish handling run one at a time even if more than one caller
        // reaches it.
        synchronized (DoctorDetectNewActivity.class) {
            CheckContext result = (CheckContext) msg.obj;
            handleTaskFinish(result);
        }
    }



    private void tickScoreCheck() {
        // While scanning, shows a random value from 11 to 98 every 10 ms; once taskCheckFinished
        // is set it removes any queued tick and stops.
        if (taskCheckFinished) {
            Logger.i(TAG, "mIsTaskCheckFinish");
            handler.removeMessages(DetectHandler.MESSAGE_SCORE_CHECK);
        } else {
            Logger.i(TAG, "! mIsTaskCheckFinish");
            // 获取正确的分数区间范围的随机数
            targetScore = randomScore(10, 99);
            showScore(targetScore);

            handler.sendEmptyMessageDelayed(DetectHandler.MESSAGE_SCORE_CHECK,
                    DetectHandler.SCORE_CHECK_DELAY_TIME);
        }
    }

    // 获取 KStartScore ~ KMaxScore 之间（不含两端）的随机分数

    private int randomScore(int KStartScore, int KMaxScore) {

        // Draws from 1 to KMaxScore and retries any value at or below KStartScore or at or above
        // KMaxScore. For (10, 99) the draw is 1–99 and the result is 11–98; most draws pass on the
        // first try.
        int randomScore;
        while (true) {
            randomScore = (int) (1 + Math.random() * (KMaxScore));
            if (!(randomScore <= KStartScore || randomScore >= KMaxScore)) {
                break;
            }
        }
        Logger.i(TAG, "random score = " + randomScore);
        return randomScore;
    }

    /**
     * 每50毫秒进度加2，进度超过90后停止
     */

    private void handleSingleTaskStart(CheckContext result) {
        // Each message adds 2 to the matching item and re-posts after 50 ms while progress is at
        // most 90, so the bar stops at 92 and waits for the result. Example: 0, 2, … 90, then one
        // more step to 92 ends the loop.
        if (result != null) {
            int percentProgress = 0;
            for (DoctorItem item : taskItems) {
                if (item != null && item.level == result.total) {
                    item.detail = CheckStatus.REFRESHING;
                    item.count += 2;
                    percentProgress = item.count;
                    taskAdapter.updateItemProgress(item);
                    break;
                }
            }

            Logger.i(TAG, "result.taskId = " + result.total + " progress = " + percentProgress);
            if (taskCheckFinished) {
                Logger.i(TAG, "handleSingleStartTask() mIsTaskCheckFinish");
                handler.removeMessages(DetectHandler.MESSAGE_SINGLE_TASK_START);

            } else {
                if (percentProgress <= 90) {
                    Message msg = Message.obtain();
                    msg.obj = result;
                    msg.what = DetectHandler.MESSAGE_SINGLE_TASK_START;
                    handler.sendMessageDelayed(msg, 50);
                } else {
                    handler.removeMessages(DetectHandler.MESSAGE_SINGLE_TASK_START);
                }
            }

        }
    }

    // 处理任务结果
    private void handleTaskFinish(CheckContext result) {

        // Copies the report so each re-posted message carries its own object.
        CheckContext getResult = new CheckContext();
        getResult.skipped = result.skipped;
        getResult.current = result.current;
        getResult.max = result.max;
        getResult.total = result.total;

        int percentProgress = 0;
        for (DoctorItem item : taskItems) {
            if (item == null) {
                continue;
            }
            // Items with level 0, 8 or 10 are open slots: the first one is given the reported task
            // id if the task manager has that id selected, and from then on matches it by level.
            if (item.level == 0 || item.level == 8 || item.level == 10) {
                if (taskManager.getSelectedTaskIds().contains(getResult.total)) {

                    item.level = getResult.total;
                    // A skipped result marks the item FAIL, any other SUCCESS; reportTaskStatus
                    // and the report count FAIL items.
                    if (getResult.skipped) {
                        item.detail = CheckStatus.FAIL;
                    } else {
                        item.detail = CheckStatus.SUCCESS;
                    }

                    item.count += 2;
                    percentProgress = item.count;
                    taskAdapter.updateItemProgress(item);
                    break;
                }
            } else if (item.level == getResult.total) {
                if (getResult.skipped) {
                    item.detail = CheckStatus.FAIL;
                } else {
                    item.detail = CheckStatus.SUCCESS;
                }

                item.count += 2;
                percentProgress = item.count;
                taskAdapter.updateItemProgress(item);
                break;
            }
        }

        // Below 100 the item steps 2 every 50 ms. Example: an item left at 92 by the start
        // animation needs four more steps (94, 96, 98, 100); one starting at 0 needs 50.
        if (percentProgress >= 100) {
            Logger.i(TAG, "----result.taskId = " + result.total + " result.needHandle = " + result.skipped);
            Logger.i(TAG, "before taskOverCount = " + taskOverCount);
            // When the count reaches maxTaskCount (3 or 6), the scan ends: the placeholder loop
            // stops, the final score animation starts, results are saved if no check state was
            // saved before, and the stats are sent.
            if (++taskOverCount >= maxTaskCount) {
                Logger.i(TAG, "MAX_SCORE result.taskId = " + result.total);
                Logger.i(TAG, "taskOverCount = " + taskOverCount);
                taskOverCount = 0;
                handler.removeMessages(DetectHandler.MESSAGE_SINGLE_TASK_FINISH);
                taskCheckFinished = true;

                startScoreAnimation();

                if (!DoctorState.getHasCheckState()) {
                    reportTaskStatus();
                }

                refreshTaskList();
                reportFinalStats();
            }
        } else {
            Message msg = Message.obtain();
            msg.obj = getResult;
            msg.what = DetectHandler.MESSAGE_SINGLE_TASK_FINISH;
            handler.sendMessageDelayed(msg, 50);
        }
    }

    /**
     * 保存本次体检各项的结果
     */

    private void reportTaskStatus() {
        // Maps task id to passed (SUCCESS) or failed (FAIL); items in other states are left out.
        // Saved with finalScore.
        Map<Integer, Boolean> results = new HashMap<Integer, Boolean>();
        for (DoctorItem result : taskItems) {
            if (result == null) {
                return;
            }
            if (result.detail == CheckStatus.FAIL) {
                results.put(result.level, false);
            } else if (result.detail == CheckStatus.SUCCESS) {
                results.put(result.level, true);
            }
            Logger.i(TAG, "item.taskId / item.status = " + result.level + " / " + result.detail);

        }
        // 存储结果
        DoctorState.saveState(true, finalScore, results);
    }

    private void startScoreAnimation() {
        // Counts from the last placeholder to finalScore one point every 25 ms. Example:
        // placeholder 47 and score 75 gives SCORE_ADD and 28 steps; equal values finish after one
        // 25 ms message.
        currentScore = targetScore;
        Message msg = Message.obtain();
        msg.what = DetectHandler.MESSAGE_SCORE_ANIM;
        if (currentScore > finalScore) {
            Logger.i(TAG, "score sub");
            msg.arg1 = DetectHandler.SCORE_SUB;
            handler.sendMessageDelayed(msg, 25);
        } else if (currentScore < finalScore) {
            Logger.i(TAG, "score add");
            msg.arg1 = DetectHandler.SCORE_ADD;
            handler.sendMessageDelayed(msg, 25);
        } else {
            Logger.i(TAG, "mNowScore == mFinalScore");
            msg.arg1 = DetectHandler.SCORE_EQUAL;
            handler.sendMessageDelayed(msg, 25);
        }
    }

    private void handleScoreAnimStep(int arg) {
        if (arg == DetectHandler.SCORE_ADD) {
            // getScore() is read again on each step, so points added during the count extend it.
            if (currentScore < getScore()) {
                showScore(++currentScore);
                Message msg = Message.obtain();
                msg.what = DetectHandler.MESSAGE_SCORE_ANIM;
                msg.arg1 = DetectHandler.SCORE_ADD;
                handler.sendMessageDelayed(msg, DetectHandler.SCORE_ANIM_INTERVAL);
            } else {
                Logger.i(TAG, "SCORE_ADD Finish");
                finishScoreAnimation();
            }
        } else if (arg == DetectHandler.SCORE_SUB) {
            if (currentScore > getScore()) {
                showScore(--currentScore);
                Message msg = Message.obtain();
                msg.what = DetectHandler.MESSAGE_SCORE_ANIM;
                msg.arg1 = DetectHandler.SCORE_SUB;
                handler.sendMessageDelayed(msg, DetectHandler.SCORE_ANIM_INTERVAL);
            } else {
                Logger.i(TAG, "SCORE_SUB Finish");
                finishScoreAnimation();
            }
        } else if (arg == DetectHandler.SCORE_EQUAL) {
            Logger.i(TAG, "SCORE_EQUAL Finish");
            finishScoreAnimation();
        }
    }

    private void finishScoreAnimation() {
        Logger.i(TAG, "mFinalScore = " + getScore());

        // Clears the counter and any queued step, then draws the exact score so the display
        // matches finalScore.
        currentScore = 0;
        handler.removeMessages(DetectHandler.MESSAGE_SCORE_ANIM);
        showScore(getScore());
        topLayout.setBackgroundResource(R.color.doctor_detect_green);

        reportText.setVisibility(View.VISIBLE);
        topBar.setRightViewEnable(true);

        // From here restart, the report, item taps and the shortcut prompt are allowed.
        allFinished = true;
        animController.end2();
        RunningStateChecker.setRunning(false);
    }

    /**
     * Moves the display from cur to t one point every 100 ms, then marks the task's item SUCCESS
     * at 100. Example: 70 to 78 takes 8 steps, about 800 ms.
     */
    private void animateScoreForTask(int cur, int t, int taskId) {
        if (cur < t) {
            int curScore = cur + 1;
            showScore(curScore);
            Message msg = Message.obtain();
            msg.what = DetectHandler.MESSAGE_UPDATE_SCORE_WHEN_ADD;
            msg.arg1 = curScore;
            msg.arg2 = t;
            msg.obj = taskId;
            handler.sendMessageDelayed(msg, DetectHandler.SCORE_UPDATE_INTERVAL);
        } else {
            handler.removeMessages(DetectHandler.MESSAGE_UPDATE_SCORE_WHEN_ADD);
            showScore(t);
            List<Integer> list = new ArrayList<Integer>();
            list.add(taskId);
            updateItemsSuccess(list);
        }
    }

    private void animateScoreForTasks(int cur, int t, List<Integer> list) {
        // Same as animateScoreForTask, but caps the target at 100 and marks every id in the list.
        if (t > 100) {
            t = 100;
        }
        if (cur < t) {
            int curScore = cur + 1;
            showScore(curScore);
            Message msg = Message.obtain();
            msg.what = DetectHandler.MESSAGE_UPDATE_SCORE_WHEN_ADD2;
            msg.arg1 = curScore;
            msg.arg2 = t;
            msg.obj = list;
            handler.sendMessageDelayed(msg, DetectHandler.SCORE_UPDATE_INTERVAL);
        } else {
            handler.removeMessages(DetectHandler.MESSAGE_UPDATE_SCORE_WHEN_ADD2);
            showScore(t);
            updateItemsSuccess(list);
        }
    }

    /**
     * For each id, the first item with that level becomes SUCCESS at progress 100; ids with no
     * item are skipped.
     */
    private void updateItemsSuccess(List<Integer> list) {
        Logger.i(TAG, "handleUpdateScoreFromNow() taskid = " + list.toString());
        for (Integer taskId : list) {
            for (DoctorItem item : taskItems) {
                if (item != null) {
                    if (taskId.intValue() == item.level) {
                        item.detail = CheckStatus.SUCCESS;
                        item.count = 100;
                        taskAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    // 更新分数
    private synchronized void addScoreForTask(int taskId) {
        // The old score becomes the start of the display count and the capped new score its end.
        // Example: 80 plus 10 from getTaskResult sends 80 and 90. The message is posted with a 50
        // ms delay so it runs on the handler thread even when this is called from a pool thread.
        int temp = finalScore;
        finalScore += taskManager.getTaskResult(taskId);
        if (finalScore > 100) {
            finalScore = 100;
        }
        Message msg = Message.obtain();
        msg.what = DetectHandler.MESSAGE_UPDATE_SCORE_WHEN_ADD;
        msg.arg1 = temp;
        msg.arg2 = finalScore;
        msg.obj = Integer.valueOf(taskId);
        handler.sendMessageDelayed(msg, DetectHandler.SCORE_ANIM_INTERVAL+DetectHandler.SCORE_ANIM_INTERVAL);
    }

    // 更新分数
    private synchronized void addScoreForTasks(List<Integer> taskIds) {
        // Adds every listed task's result (getTaskResultOrZero) before capping, so the display
        // runs as one count.
        int temp = finalScore;
        for (Integer taskId : taskIds) {
            finalScore += taskManager.getTaskResultOrZero(taskId);
        }
        if (finalScore > 100) {
            finalScore = 100;
        }
        Message msg = Message.obtain();
        msg.what = DetectHandler.MESSAGE_UPDATE_SCORE_WHEN_ADD2;
        msg.arg1 = temp;
        msg.arg2 = finalScore;
        msg.obj = taskIds;
        handler.sendMessageDelayed(msg, DetectHandler.SCORE_ANIM_INTERVAL+DetectHandler.SCORE_ANIM_INTERVAL);
    }

    /* 依靠结果码进行分支操作 start */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 cleanup, 2 contact merge, 3 account bind, 4 login, 5 the task scored as
        // id 11, 7 the task scored as id 16; other codes only unlock clicks.
        Logger.i(TAG, "requestCode:" + requestCode + " result:" + resultCode);
        MainUiState.setNetworkReady(false);
        switch (requestCode) {
            case 1:
                handleCleanupResult(data);
                break;
            case 2:
                handleContactMergeResult(resultCode);
                break;
            case 3:
                handleBindResult();
                break;
            case 4:
                handleLoginResult(resultCode);
                break;
            case 5:
                handleSmsResult(resultCode);
                break;
            case 7:
                handleExceptionResult(resultCode);
                break;

            default:
                break;
        }
        // Queued for every request code, so the lock set in notifyItemClick2 is released 200 ms
        // after any result.
        handler.sendEmptyMessageDelayed(DetectHandler.MESSAGE_ENABLE_CLICK, DetectHandler.ENABLE_CLICK_DELAY);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only looks at the item with id 2. If it is FAIL: on non-Simplified-Chinese systems it passes
     * when the account is logged in; on Simplified Chinese with needAccountBind it passes when
     * logged in and isBackupAlertShown is true; without needAccountBind it passes outright. If the
     * item is not FAIL, result stays false.
     */
    private void handleSyncResult(boolean needAccountBind) {
        Logger.i(TAG, "doHandleRequestCodeSyncResult() 1");

        boolean result = false;
        for (DoctorItem item : taskItems) {
            if (item.level == 2) {
                Logger.i(TAG, "doHandleRequestCodeSyncResult() 2");
                if (item.detail == CheckStatus.FAIL) {
                    if (!PlatformInfo.isSimplifiedChinese()) {
                        // 如果不是简体中文，则获取账户信息判断是否已经登录账户
                        Logger.i(TAG, "isSimplifiedChinese() false");
                        if (AccountInfoImpl.getInstance().isLogined()) {
                            result = true;
                            item.detail = CheckStatus.SUCCESS;
                        }
                        break;
                    } else {
                        // 如果是简体中文，则获取账户信息判断是否已经登录账户
                        Logger.i(TAG, "doHandleRequestCodeSyncResult() 3");
                        if (needAccountBind) {
                            AccountInfoImpl accountInfo = AccountInfoImpl.getInstance();
                            boolean accountBind = DoctorUtil.isBackupAlertShown();
                            Logger.i(TAG, "accountBind = " + accountBind);
                            if (accountInfo.isLogined() && accountBind) {
                                result = true;
                                item.detail = CheckStatus.SUCCESS;
                                break;
                            }
                        } else {
                            Logger.i(TAG, "needCheckAccountBind false");
                            result = true;
                            item.detail = CheckStatus.SUCCESS;
                            break;

                        }
                    }
                }
                break;
            }
        }

        // 上传通讯录成功，或者已经备份了通讯录，都算完成通讯录备份任务
        if (result) {
            // For a 513 launch, the item with getFixTaskId() is also marked SUCCESS and both ids
            // are credited together; resetting the code keeps that credit to one time.
            if (UITaskManager.getResultCode() == 513) {
                Logger.i(TAG, "doHandleRequestCodeSyncResult() 4");

                UITaskManager.setResultCode(0);
                // 如果是miui跳转到体检的话，更新体检备份通讯录
                for (DoctorItem item : taskItems) {
                    if (item.level == taskManager.getFixTaskId()) {
                        item.detail = CheckStatus.SUCCESS;
                        taskAdapter.notifyDataSetChanged();
                        break;
                    }
                }


                List<Integer> list = new ArrayList<Integer>();
                list.add(2);
                list.add(taskManager.getFixTaskId());
                addScoreForTasks(list);
                DoctorState.updateTaskState(finalScore, 2);
                DoctorState.updateTaskState(finalScore, taskManager.getFixTaskId());
                PerfStatsDelegate.recordCount(30635);
            } else {
                Logger.i(TAG, "doHandleRequestCodeSyncResult() 5");
                addScoreForTask(2);
                DoctorState.updateTaskState(finalScore, 2);
                PerfStatsDelegate.recordCount(30635);
            }

        } else {
            // A 513 launch credits the getFixTaskId() task even when task 2 did not pass.
            if (UITaskManager.getResultCode() == 513) {
                Logger.i(TAG, "doHandleRequestCodeSyncResult() 6");

                UITaskManager.setResultCode(0);
                addScoreForTask(taskManager.getFixTaskId());
                DoctorState.updateTaskState(finalScore, taskManager.getFixTaskId());
                PerfStatsDelegate.recordCount(30635);
            } else {
                Logger.i(TAG, "doHandleRequestCodeSyncResult() 7");

            }
        }
    }


    /**
     * Hands the same list back to the adapter and redraws it after the scan ends.
     */
    private void refreshTaskList() {
        Logger.i(TAG, "exchangeTaskListSequeue()");
        taskAdapter.setItems(taskItems);
        taskAdapter.notifyDataSetChanged();
    }

    private void handleContactMergeResult(int result) {
        // Result 101 opens the manual merge screen with the same request code 2, so its result
        // comes back here again.
        if (result == 101) {
            Intent intent = new Intent();
            intent.putExtra("JUMP_From_DETECT_ACTIVITY", true);
            intent.setClass(this, MergeContactHandActivity.class);
            startActivityForResult(intent, 2);
        } else {
            // Otherwise task 4 is credited unless DoctorUtil.isRecentCheckDone() is true, and the
            // current time is stored.
            if (!DoctorUtil.isRecentCheckDone()) {
                addScoreForTask(4);
                PreferenceStore.getInstance().putLong("D_L_T_M_C_S", System.currentTimeMillis());
                PerfStatsDelegate.recordCount(30635);
                DoctorState.updateTaskState(finalScore, 4);
            }
        }
    }

    private void handleLoginResult(int result) {
        Logger.i(TAG, "handleRequestCodeLoginResult resultCode = " + result);
        // For account type 1 on Simplified Chinese, the bind lookup runs on a pool thread;
        // addScoreForTask is synchronized and animates through the handler, so it can be called
        // from there.
        int accountType = AccountInfoImpl.getInstance().getAccountType();
        if (accountType == 1 && PlatformInfo.isSimplifiedChinese()) {
            // 判断是否需要判断账户绑定手机

            ThreadPoolManager.getInstance().postNormal(new Runnable() {
                public void run() {
                    AccountInfoImpl accountInfo = AccountInfoImpl.getInstance();
                    boolean accountBind = new BindInfoRequester()
                            .requestBindInfo();
                    DoctorUtil.setBackupAlertShown(accountBind);
                    if (accountInfo.isLogined() && accountBind) {
                        Logger.i(TAG, "accountInfo.isLogined() && bindResule");
                        addScoreForTask(2);
                        PerfStatsDelegate.recordCount(30635);
                        DoctorState.updateTaskState(finalScore, 2);
                    } else {
                        Logger.i(TAG, "accountInfo.isLogined() && accountBind false");
                        // A failed login or bind marks task 2 as failed in the saved state.
                        DoctorState.setTaskState(2, false);
                        Logger.i(TAG, "! accountInfo.isLogined() && accountBind");
                    }
                }
            });
        } else {
            Logger.i(TAG, "handleRequestCodeSyncResult() accountType = " + accountType);

            if (AccountInfoImpl.getInstance().isLogined()) {
                Logger.i(TAG, "accountInfo.isLogined() true");

                addScoreForTask(2);
                DoctorState.updateTaskState(finalScore, 2);
            } else {
                Logger.i(TAG, "accountInfo.isLogined() false");

                DoctorState.setTaskState(2, false);
            }
        }
    }

    private void handleBindResult() {
        int accountType = AccountInfoImpl.getInstance().getAccountType();
        // Same condition as handleLoginResult; the bind result is stored before the
        // back-to-main-thread call so handleSyncResult(true) sees it through isBackupAlertShown.
        if (accountType == 1 && PlatformInfo.isSimplifiedChinese()) {
            ThreadPoolManager.getInstance().postNormal(new Runnable() {

                public void run() {
                    boolean bindResule = new BindInfoRequester().requestBindInfo();
                    DoctorUtil.setBackupAlertShown(bindResule);
                    Logger.i(TAG, "handleRequestCodeSyncResult() bindResule = " + bindResule);
                    // handleSyncResult changes items and the adapter, so it is moved back to the
                    // UI thread.
                    runOnUiThread(new Runnable() {

                        public void run() {

                            handleSyncResult(true);
                        }
                    });
                }
            });
        } else {
            Logger.i(TAG, "handleRequestCodeSyncResult() accountType = " + accountType);

            // Other accounts skip the bind check.
            handleSyncResult(false);
        }
    }

    private void handleCleanupResult(Intent data) {
        // Only a returned intent with "cleanupoperated" true credits task 6; the result code is
        // not checked.
        if (data != null) {
            boolean cleanupoperated = data.getBooleanExtra("cleanupoperated", false);
            if (cleanupoperated) {
                addScoreForTask(6);
                PreferenceStore.getInstance().putLong("D_L_T_M_C_S_S", System.currentTimeMillis());
                PerfStatsDelegate.recordCount(30635);

                DoctorState.updateTaskState(finalScore, 6);
            }
        }
    }

    private void handleSmsResult(int result) {
        switch (result) {
            // Only RESULT_OK credits task 11.
            case Activity.RESULT_OK:
                // 设置权限
                addScoreForTask(11);
                PerfStatsDelegate.recordCount(30635);

                DoctorState.updateTaskState(finalScore, 11);
                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    private void handleExceptionResult(int result) {
        Logger.i(TAG, "handleBradeFenResult() resultCode = " + result);
        switch (result) {
            // Only RESULT_OK credits task 16.
            case Activity.RESULT_OK:
                addScoreForTask(16);
                PerfStatsDelegate.recordCount(30635);
                DoctorState.updateTaskState(finalScore, 16);
                break;
            case Activity.RESULT_CANCELED:
                Logger.i(TAG, "RESULT_CANCELED");
                break;
            default:
                break;
        }
    }

    /* 依靠结果码进行分支操作 end */

    private void onExitRequested(boolean backToMain) {
        // The shortcut prompt can appear only after a finished scan, when prompts are enabled, at
        // least seven days after the last decline (abs keeps a clock set backwards from blocking
        // it), when the platform can create shortcuts, none exists yet and the locale is
        // Simplified Chinese.
        if (allFinished) {
            // 退出时询问用户是否创建桌面快捷方式
            long lastRefuseTime = PreferenceStore.getInstance().getLong("L_T_R_C_D_I_T", 0L);
            long deltaTimeDeath = Math.abs(System.currentTimeMillis() - lastRefuseTime);
            // 7天 - 604800000
            if (PreferenceStore.isShortcutPromptEnabled() && deltaTimeDeath > 604800000L && PlatformInfo.canCreateShortcut()
                    && !DesktopShortcutUtil.isShortcutCreated()
                    && Locale.SIMPLIFIED_CHINESE.equals(PlatformInfo.getLocale())) {
                showShortcutDialog(backToMain);
                return;
            }
        }
        exitPage(backToMain);
    }

    /* 回退键监听 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back exits with backToMain false, so it never opens the home activity.
                onExitRequested(false);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        Logger.i(TAG, "onDestroy");
        // Clears the task manager's selection before the activity is destroyed.
        taskManager.clearSelection();
        super.onDestroy();
    }

    private void showScore(int currentScore) {
        try {
            // Example: 47 shows 7 in scoreImageOne and 4 in scoreImageTwo; 100 or more is drawn as
            // 100; negative values change nothing.
            if (currentScore >= 0 && currentScore <= 9) {
                scoreImageOne.setVisibility(View.VISIBLE);
                scoreImageTwo.setVisibility(View.GONE);
                scoreImageThree.setVisibility(View.GONE);
                int one = currentScore;
                scoreImageOne.setImageResource(getScoreDrawable(one));
            } else if (currentScore >= 10 && currentScore <= 99) {
                scoreImageOne.setVisibility(View.VISIBLE);
                scoreImageTwo.setVisibility(View.VISIBLE);
                scoreImageThree.setVisibility(View.GONE);
                int two = currentScore / 10;
                int one = currentScore % 10;
                scoreImageOne.setImageResource(getScoreDrawable(one));
                scoreImageTwo.setImageResource(getScoreDrawable(two));
            } else if (currentScore >= 100) {
                scoreImageOne.setVisibility(View.VISIBLE);
                scoreImageTwo.setVisibility(View.VISIBLE);
                scoreImageThree.setVisibility(View.VISIBLE);
                scoreImageOne.setImageResource(getScoreDrawable(0));
                scoreImageTwo.setImageResource(getScoreDrawable(0));
                scoreImageThree.setImageResource(getScoreDrawable(1));
            }
        } catch (Throwable t) {
            Logger.i(TAG, "发送了OOM，不显示分数了");
            t.printStackTrace();

            scoreImageOne.setVisibility(View.GONE);
            scoreImageTwo.setVisibility(View.GONE);
            scoreImageThree.setVisibility(View.GONE);
            scoreText.setVisibility(View.GONE);
        }

    }

    /**
     * Values outside 0–9 fall back to num0.
     */
    private int getScoreDrawable(int number) {
        int drawableId = R.drawable.num0;
        switch (number) {
            case 0:
                drawableId = R.drawable.num0;
                break;
            case 1:
                drawableId = R.drawable.num1;
                break;
            case 2:
                drawableId = R.drawable.num2;
                break;
            case 3:
                drawableId = R.drawable.num3;
                break;
            case 4:
                drawableId = R.drawable.num4;
                break;
            case 5:
                drawableId = R.drawable.num5;
                break;
            case 6:
                drawableId = R.drawable.num6;
                break;
            case 7:
                drawableId = R.drawable.num7;
                break;
            case 8:
                drawableId = R.drawable.num8;
                break;
            case 9:
                drawableId = R.drawable.num9;
                break;
            default:
                break;
        }
        return drawableId;
    }

    private void reportFinalStats() {
        int failCount = countFailedTasks();
        // Only the first time per scan (failCount is -1) are the bucketed fail stat, the score
        // event and the timer report sent; restartEngine resets it through resetScoreState.
        if (this.failCount == -1) {
            this.failCount = failCount;

            switch (this.failCount) {
                case 0:
                    PerfStatsDelegate.recordCount(30619);
                    break;
                case 1:
                    PerfStatsDelegate.recordCount(30555);
                    break;
                case 2:
                    PerfStatsDelegate.recordCount(30556);
                    break;
                case 3:
                    PerfStatsDelegate.recordCount(30557);
                    break;
                case 4:
                    PerfStatsDelegate.recordCount(30598);
                default:
                    break;
            }
            final Map<String, String> param = new HashMap<String, String>();
            param.put("score", String.valueOf(getScore()));
            com.tencent.beacon.f.a_2.a("BelnoNor_Doctor_Shortcut_Experience_Scores", true, -1L, -1L, param, false);
            PerfTracker.report("doctor_detect_all",
                            30585,
                            true,
                            "BelnoNor_App_Inner_Health_Exam_Performance");
        }

        // Checks the stored count, not the local one.
        if (this.failCount > 0) {
            PerfStatsDelegate.recordCount(30634);
        }
    }

    /**
     * Counts FAIL items; null entries are skipped.
     */
    private int countFailedTasks() {
        int failCount = 0;
        for (DoctorItem item : taskItems) {
            if (item != null) {
                if (item.detail == CheckStatus.FAIL) {
                    failCount++;
                }
            }
        }
        return failCount;
    }

    /**
     * Holds the activity through a WeakReference so delayed messages do not keep a closed page
     * alive; once the activity is collected, messages are dropped. The *_TIME, *_INTERVAL and
     * *_DELAY constants are milliseconds; SCORE_ADD, SCORE_SUB and SCORE_EQUAL are the direction
     * passed in arg1 of MESSAGE_SCORE_ANIM.
     */
    private static class DetectHandler extends Handler {
        public final static int MESSAGE_SCORE_CHECK = 0x109;
        public final static int MESSAGE_UPDATE_SCORE_WHEN_ADD = 0x10b;
        public final static int MESSAGE_UPDATE_SCORE_WHEN_ADD2 = 0x10c;
        public final static int MESSAGE_ENABLE_CLICK = 0x107;
        public final static int MESSAGE_SINGLE_TASK_START = 0x101;
        public final static int MESSAGE_SINGLE_TASK_FINISH = 0x102;
        public final static int MESSAGE_SCORE_ANIM = 0x10A;
        public final static int TASK_START_DELAY_TIME = 100;
        public final static int TASK_FINISH_DELAY_TIME = 100;
        public final static int SCORE_CHECK_STATE_DELAY_TIME = 300;
        public final static int SCORE_CHECK_DELAY_TIME = 10;
        public final static int SCORE_ANIM_INTERVAL = 25;
        public final static int SCORE_UPDATE_INTERVAL = 100;
        public final static int ENABLE_CLICK_DELAY = 200;

        private final static int SCORE_EQUAL = 2;
        private final static int SCORE_ADD = 1;
        private final static int SCORE_SUB = -1;
        private final WeakReference<DoctorDetectNewActivity> activityRef;

        public DetectHandler(DoctorDetectNewActivity acticity) {
            // The no-argument Handler constructor uses the looper of the thread that creates it.
            super();
            activityRef = new WeakReference<DoctorDetectNewActivity>(acticity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case runs the matching activity method; the casts rely on what each sender puts
            // in obj.
            DoctorDetectNewActivity parent = activityRef.get();
            if (parent != null) {
                switch (msg.what) {
                    case MESSAGE_SINGLE_TASK_START:
                        parent.handleSingleTaskStart((CheckContext) msg.obj);
                        break;
                    case MESSAGE_SINGLE_TASK_FINISH:
                        parent.dispatchTaskFinish(msg);
                        break;
                    case MESSAGE_SCORE_CHECK:
                        parent.tickScoreCheck();
                        break;
                    case MESSAGE_SCORE_ANIM:
                        parent.handleScoreAnimStep(msg.arg1);
                        break;
                    case MESSAGE_ENABLE_CLICK:
                        parent.clickLocked = false;
                        break;
                    case MESSAGE_UPDATE_SCORE_WHEN_ADD:
                        parent.animateScoreForTask(msg.arg1, msg.arg2, (Integer) msg.obj);
                        break;
                    case MESSAGE_UPDATE_SCORE_WHEN_ADD2:
                        parent.animateScoreForTasks(msg.arg1, msg.arg2, (List<Integer>) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * The pager has one page, so these callbacks only log.
     */
    @Override
    public void onPageScrolled(int i, float v, int i2) {
        Logger.i(TAG, "onPageScrolled()");
    }

    @Override
    public void onPageSelected(int i) {
        Logger.i(TAG, "onPageSelected() i = " + i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        Logger.i(TAG, "onPageScrollStateChanged()");
    }

    @Override
    protected void initData() {
        // resetScoreState must run before the views are built, since initViews2 draws baseScore;
        // the handler and task manager must exist before onUIInitFinished starts the scan.
        DoctorLogReporter.reportOpen();
        resetScoreState();
        handler = new DetectHandler(DoctorDetectNewActivity.this);
        taskManager = new DoctorTaskManager(DoctorDetectNewActivity.this, DoctorDetectNewActivity.this);
        Intent receivedIntent = getIntent();
        if (receivedIntent != null) {
            jumpFromDoctorAnim = receivedIntent.getBooleanExtra("jump_from_doctor_anim", false);
        }
    }

    @Override
    protected void initViews() {
        // initViews2 must run before animController is made because it finds animLayout and
        // scanImage.
        setContentView(R.layout.doctor_new_detect_activity);
        initTopBar();
        initViews2();
        initTaskList();
        animController = new MaskAnimationHelper(DoctorDetectNewActivity.this, animLayout, scanImage);
    }

    @Override
    protected void onUIInitFinished() {
        // Stores a preference flag, then starts the first scan.
        PreferenceStore.getInstance().putBoolean("D_C_F_HE", true);
        startDetectAnimation();
    }
}
