/*
 * Runs a device check-up screen. It starts a DoctorLogic detection run, plays three animation
 * compositions loaded from JSON assets (a begin animation, a looping checking animation and a
 * finish animation), animates a score with a matching background colour, and then lists the
 * problem cards the run found. Detection and score callbacks arrive through detectListener and
 * scoreListener and become messages on two main-looper handlers, which order the animations with
 * fixed delays: run-finished waits 1 s, the finish composition another 1 s, then the checking list
 * hides, the cards fade in and the score area shrinks back. taskList and the adapter hold the same
 * cards in the same order. A tapped card starts its fix task, and the outcome, from
 * onActivityResult or onRestart, goes back to DoctorLogic, which reports through resultListener so
 * settled cards slide out and the score rises.
 */
package com.tencent.belnonor.apps.doctor.ui;

import app.util.Md5Utils;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.SettingsLauncher;
import app.ui.util.UiTaskManager;


import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;

import common.display.ScreenUtil;
import common.display.StatusBarUtil2;

import com.tencent.beacon.event.UserAction;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.widget.DalleNiaCheckingListView;
import com.tencent.belnonor.apps.permissionguidance.controller.AutoStartupReporter;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdCtrl;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.permission.taiji.view.ViewUtil;
import com.tencent.belnonor.permission.utils.ToastController;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.accesslayer.SoftLogicPresenter;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.home.datatab.header.doctor.component.DoctorScoreView;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import doctor.engine.DoctorScorer;
import doctor.engine.ScoreListener;
import doctor.logic.DoctorLogic;
import doctor.logic.DoctorObserver;
import doctor.model.DoctorRecommendData;
import doctor.report.RecommendResultListener;
import doctor.report.RecommendResultReporter;
import doctor.stats.DoctorStatReporter;
import doctor.task.AutoRunPermissionDoctorTask;
import doctor.task.DoctorTaskListener;
import doctor.viewholder.BaseFlipViewHolder;

import dallenia.DalleNiaAdapter;

import app.report2.SoftUseUploadController;

import healthcheck.DoctorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prefs.SharedPrefsSettings;

import recommend.model.CardItem;
import recommend.model.Slot;
import recommend.ui.AppJumper;
import recommend.ui.RecommendLoader;

import app.device.ConfigFacade;

import app.shortcut.guide.ShortcutGuideDialog;
import app.shortcut.guide.ShortcutStateHelper;
import app.shortcut.guide.ShortcutUtil;

import app.renlevo.VendorReporter;

import network.NetworkChecker;

import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.ImageAsset;

import app.util4.MainThread2;

public class DoctorDetectNewActivity extends PimBaseActivity {

    public static final String JUMP_From_DETECT_ACTIVITY = "JUMP_From_DETECT_ACTIVITY";

    /**
     * RESULT_OK and RESULT_FAIL are passed to UiTaskManager.setExtraTask by jumpToMe. Inside this
     * class RESULT_OK also hides the inherited Activity.RESULT_OK, so handleResultCode compares
     * against 513.
     */
    public static final int RESULT_OK = 513;

    public static final int RESULT_FAIL = 514;

    public static boolean FIRST_TIME = true;

    /**
     * AnimationHandler message codes, dispatched in AnimationHandler.handleMessage; code 4 is
     * accepted there but does nothing.
     */
    private static final int ANIM_MESSAGE_RUN_DETECTING_ANIM = 1;

    private static final int ANIM_MESSAGE_RUN_HIDE_BOTTOM_ANIM = 2;

    public static final int ANIM_MESSAGE_RUN_PUSH_UP_ANIM = 3;

    private static final int ANIM_MESSAGE_RUN_SHOW_REPORT_ANIM = 4;

    private static final int ANIM_MESSAGE_RUN_PROBLEM_PUSH_UP_ANIM = 5;

    private static final int ANIM_MESSAGE_RUN_BEGIN_ANIM = 6;

    private static final int ANIM_MESSAGE_RUN_CHECKING_ANIM = 7;

    private static final int ANIM_MESSAGE_RUN_FINISH_ANIM = 8;

    /**
     * MainHandler codes. Task start and end messages on the same handler use the task code plus
     * 10000 or 20000, and those values fall to the default branch.
     */
    private static final int HANDLE_MESSAGE_HANDLE_SCORE_CHANGED = 25;

    private static final int HANDLE_MESSAGE_HANDLE_ALL_FINISH = 26;

    private static final int RECYCLE_MESSAGE_MORE_MENU_DISMISS = 24;

    private static final int HANDLE_MESSAGE_RUN_RECYCLER_VIEW_FADE_IN_ANIM = 21;

    private static final String LOGTAG = "DoctorDetectNewActivity";

    private RecommendResultListener scoreReporter;

    private AndroidLTopbar topBar;

    /**
     * Recommendation data stored by RecommendLoader's callback in initData. It stays null when ads
     * are switched off or nothing is loaded. Because refreshTaskList passes the value it finds at
     * that moment, a list that arrives later does not reach the adapter.
     */
    private List<DoctorRecommendData> adList = null;

    private String titleText;

    private RelativeLayout scoreRelative;

    private View scoreContainer;

    private DalleNiaCheckingListView bottomCheckingList;

    private DoctorScoreView scoreView;

    private AppJumper rcmdController;

    private PopupWindow moreMenu;

    private boolean animating = false;

    private DoraemonAnimationView animView;

    private boolean backToMainFlag = false;

    public static final String BACK_TO_MAIN = "BACK_TO_MAIN";

    /**
     * Cards shown in the problem list, kept in the same order as the adapter rows. Multi-step work
     * on it, such as iterating then removing or clearing then refilling, also locks the list
     * itself, as refreshTaskList and resultListener do.
     */
    private List<CardItem> taskList = Collections.synchronizedList(new ArrayList<CardItem>());

    /**
     * These fields are static, so all instances share them and the latest one to measure
     * overwrites them; remainingWidth is set in handleRecyclerViewFadeIn.
     */
    private static int screenWidth;

    private static int topBarLeft;

    private static int remainingWidth;

    /**
     * The value -1 means the end-of-run stats have not been taken yet. handleAllFinishStats sets
     * it once to the ready-result count, and openReportPage sends it in the report.
     */
    private int detectedCount = -1;

    private boolean allFinished = false;

    /**
     * Placeholder colours, replaced from resources in bindScoreViews; updateScoreColor applies
     * them to the status bar.
     */
    private int greenColor = 0x3885E3;

    private int problemColor = 0xF4A523;

    private View bgBlueView;

    private View bgOrangeView;

    public static final String JUMP_FROM_TOOL = "jump_from_tool";

    public static final String JUMP_FROM_SYNC_RESULT_PAGE = "jump_from_sync_result_page";

    private View scoreLayout;

    private TextView scoreText;

    private DoctorLogic detectManager;

    private DoctorScorer scoreManager;

    private MainHandler mainHandler;

    private AnimationHandler animHandler;

    private int topItemHolderHeight;

    /**
     * Slot.position carries the run event, as the log strings show: 1 run began, 2 a task began, 3
     * a task finished, 4 the run finished, 5 the user cancelled.
     */
    private DoctorObserver detectListener = new DoctorObserver() {
        @Override
        public void onStateChanged(@NonNull Slot slot) {
            switch (slot.position) {
                case 1: {
                    FileLog.logInfo(LOGTAG, "notifyMsg ALL_BEGIN");
                    startScoreAnimation();
                    break;
                }
                case 2: {
                    FileLog.logInfo(LOGTAG, "notifyMsg SINGLE_BEGIN");
                    handleSingleTaskStart(slot);
                    break;
                }
                case 3: {
                    FileLog.logInfo(LOGTAG, "notifyMsg SINGLE_FINISH");
                    handleSingleTaskEnd(slot);
                    break;
                }
                case 4: {
                    FileLog.logInfo(LOGTAG, "notifyMsg ALL_FINISH");
                    // Run-finished is posted 1 s later, so it is handled after the last task-end
                    // message, which is delayed only 50 ms.
                    mainHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_HANDLE_ALL_FINISH, 1000);
                    break;
                }
                case 5: {
                    FileLog.logInfo(LOGTAG, "notifyMsg USER_CANCELLED");
                    handleUserCancelled();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private CompositionFactory beginComposition = null;
    private CompositionFactory checkingComposition = null;
    private CompositionFactory finishComposition = null;

    /**
     * Decoded animation images keyed by asset id and held for the activity's life; only the bitmap
     * fetcher below reads or writes it.
     */
    HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    private BitmapFetcher bitmapFetcher = new BitmapFetcher() {

        @Override
        public Bitmap fetchBitmap(ImageAsset asset) {
            Bitmap bm = bitmapCache.get(asset.getId());
            if(bm == null){
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inScaled = true;
                opts.inDensity = 160;
                InputStream inputStream = null;
                try {
                    inputStream = getAssets().open(asset.getFileName());
                    bm =  BitmapFactory.decodeStream(inputStream, null, opts);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(inputStream != null){
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(bm != null) {
                    bitmapCache.put(asset.getId(), bm);
                }
            }
            return bm;
        }
    };

    /**
     * Plays the one-shot begin composition. Its listener removes itself when the animation ends
     * and queues the looping checking composition, so later compositions played on the same view
     * do not trigger it again. Resetting finishPlayed allows checking to follow.
     */
    private void playBeginAnim(){
        FileLog.logInfo(toString(), "playBeginAnim");
        animView.setComposition(beginComposition);
        animView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                FileLog.logInfo(DoctorDetectNewActivity.this.toString(), "lotty start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FileLog.logInfo(DoctorDetectNewActivity.this.toString(), "lotty end");
                animHandler.sendEmptyMessage(ANIM_MESSAGE_RUN_CHECKING_ANIM);
                animView.removeAnimatorListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                FileLog.logInfo(DoctorDetectNewActivity.this.toString(), "lotty cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                FileLog.logInfo(DoctorDetectNewActivity.this.toString(), "lotty repeat");
            }
        });
        animView.loop(false);
        animView.playAnimation();
        finishPlayed = false;
    }
    /**
     * Skipped once the finish composition has started, so a begin animation that ends late cannot
     * replace the finish animation with the loop.
     */
    private void playCheckingAnim(){
        FileLog.logInfo(toString(), "playCheckingAnim");
        if(finishPlayed){
            return;
        }
        animView.setComposition(checkingComposition);
        animView.loop(true);
        animView.playAnimation();
    }
    private boolean finishPlayed = false;

    /**
     * Sets finishPlayed before switching the composition. When the animation ends it queues
     * HIDE_BOTTOM, which hides the checking list and fades in the problem cards.
     */
    private void playFinishAnim(){
        FileLog.logInfo(toString(), "playFinishAnim");
        finishPlayed = true;
        animView.setComposition(finishComposition);
        animView.loop(false);
        animView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                FileLog.logInfo(DoctorDetectNewActivity.this.toString(), "finishAnim start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FileLog.logInfo(DoctorDetectNewActivity.this.toString(), "finishAnim end");
                animHandler.sendEmptyMessage(ANIM_MESSAGE_RUN_HIDE_BOTTOM_ANIM);
                animView.removeAnimatorListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                FileLog.logInfo(DoctorDetectNewActivity.this.toString(), "finishAnim cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                FileLog.logInfo(DoctorDetectNewActivity.this.toString(), "finishAnim repeat");
            }
        });
        animView.playAnimation();
    }

    private ScoreListener scoreListener = new ScoreListener() {
        @Override
        public void onDisplayScoreChanged(int score, final int targetScore) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(scoreView.getScore(), targetScore);
                    valueAnimator.setDuration(1000);
                    valueAnimator.addUpdateListener(
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    int value = (int)valueAnimator.getAnimatedValue();
                                    scoreView.setScore(value, AppContext.context.getResources().getColor(R.color.white));
                                    scoreText.setText(value + "");
                                }
                            });
                    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    valueAnimator.start();
                }
            });
        }

        @Override
        public void onScoreUpdated(int score) {
            Message msg = Message.obtain();
            msg.arg1 = score;
            msg.what = HANDLE_MESSAGE_HANDLE_SCORE_CHANGED;
            mainHandler.sendMessage(msg);
        }
    };
    /**
     * Guards startScoreAnimation so the begin animation and score animation start only once per
     * activity.
     */
    private boolean scoreStarted = false;
    /**
     * Static. It is true from initData until onDestroy finishes.
     */
    public static boolean isDoctorAlive = false;
    /**
     * Code of the last tapped task card, or 0 when there is none. onRestart or onResume sends it
     * back to DoctorLogic once and then clears it.
     */
    private int lastTaskType = 0;

    /**
     * Static layout metrics set in readJumpFromIntent. expandedHeight and collapsedHeight bound
     * the score area's height, and scrollRange is the difference between them.
     */
    static int pushUpStep, pushUpDiff, expandedHeight, collapsedHeight, scrollRange;
    static float pushUpRatio;
    static int pushUpDistance;
    /**
     * Running sum of the list's vertical scroll deltas. adjustScoreHeight refuses to expand the
     * score area while this sum is past scrollRange + 10.
     */
    private int scrollOffset = 0;

    private RecyclerView recyclerView;
    private DalleNiaAdapter problemAdapter;

    private DalleNiaAdapter.OnLoadListener cardListener = new DalleNiaAdapter.OnLoadListener() {
        @Override
        public void onLoaded() {

        }
    };

    private final DalleNiaAdapter.OnItemClickListener itemClickListener = new DalleNiaAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int i) {
            notifyListViewItemClick(i);
        }
    };
    /**
     * Set after a tap on a 1011 card. It makes the next 1011 tap run as 1007, and it makes
     * onRestart report the auto-start state.
     */
    private boolean guardFlag = false;
    /**
     * Monitor for resultListener.notifyResult, so results from DoctorLogic are processed one at a
     * time.
     */
    private final byte[] lock = new byte[0];

    private DoctorTaskListener resultListener = new DoctorTaskListener() {
        @Override
        public void notifyResult(int index, CardItem result) {
            synchronized (lock) {
                if (result == null) {
                    return;
                }
                // Results for cards not in taskList are skipped; code 1009 passes even when its
                // card is absent.
                if (!taskList.contains(result) && result.code != 1009) {
                    return;
                }

                // A result with visible false means the card is settled: it slides out of the
                // adapter, the score is updated for that code and the ignore is reported.
                if (!result.visible) {
                    notifyHandleSucc(index);
                    scoreManager.updateScore(index);
                    scoreReporter.onIgnore(result);
                    CardItem removeObject = null;
                    // Iteration and removal run under the list's own lock, so refreshTaskList
                    // cannot rebuild the list part way through. When several cards share the code,
                    // the last one found is removed.
                    synchronized (taskList) {
                        for (CardItem object : taskList) {
                            if (object.code == index) {
                                removeObject = object;
                            }
                        }
                        if (removeObject != null) {
                            taskList.remove(removeObject);
                        }
                    }
                }

                // Once every card is gone, the full-score card handling is run on the main thread,
                // where the adapter may be changed.
                if (taskList.isEmpty()) {
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            handleListViewWhenFullScore();
                        }
                    });
                }
            }
        }

        @Override
        public void notifyStatus(int index) {

        }
    };

    /**
     * Computes the static layout metrics from resources and the screen size. pushUpDiff is the
     * screen height left below the expanded score area, divided by pushUpDistance / pushUpStep
     * (200 / 16 = 12 with integer division). For example, a 2000 px screen with expandedHeight at
     * 642 px gives 1358 / 12 = 113 px.
     */
    private void readJumpFromIntent() {
        problemTopMargin = (int) getResources().getDimension(R.dimen.doctor_problem_rv_target_margin_top);
        pushUpStep = 16;
        expandedHeight = ScreenUtil.dpToPx(214);
        collapsedHeight = ScreenUtil.dpToPx(55);
        scrollRange = expandedHeight - collapsedHeight;
        pushUpRatio = 0.2f;
        pushUpDistance = 200;
        int pushUpTime = pushUpDistance / pushUpStep;
        int screenHeight = ViewUtil.getScreenHeight(AppContext.context);
        int h = screenHeight - expandedHeight;
        // A local of the same name as the static field; its value is copied into that field two
        // lines below.
        int pushUpDiff = h / pushUpTime;
        FileLog.logInfo(LOGTAG, "push up diff in px = " + pushUpDiff);
        DoctorDetectNewActivity.pushUpDiff = pushUpDiff;
    }

    @Override
    protected void initData() {
        FileLog.logInfo(LOGTAG, "initData");
        isDoctorAlive = true;
        DoctorStatReporter.reportFinished();
        scoreReporter = new RecommendResultReporter();
        // Order matters here. setContentView comes first so the views exist. readJumpFromIntent
        // must run before initHeightAnimators, which builds its animators from the heights.
        // bindScoreViewsFields must run before bindScoreViews, which gives animHandler to
        // bottomCheckingList, and bindScoreViews creates the adapter that initLowerLayout
        // attaches.
        this.setContentView(R.layout.doctor_new_detect_activity);
        readJumpFromIntent();
        initTopBar();
        bindScoreViewsFields();
        bindScoreViews();
        initViews3();
        initHeightAnimators();
        Intent jumpFrom = getIntent();
        // The launch flags are read only here, at creation; a later onNewIntent changes getIntent
        // but not these fields.
        if (jumpFrom != null) {
            jumpFromDoctorAnim = jumpFrom.getBooleanExtra("jump_from_doctor_anim", false);
            backToMainFlag = jumpFrom.getBooleanExtra(BACK_TO_MAIN, false);
        }
        // Recommendations load only while the AD_PUSH_SWITCH preference is on, which is the
        // default. The callback only stores the list, with a 5 s timeout on the load.
        boolean adEnable = SharedPrefsSettings.getInstance().getBoolean("AD_PUSH_SWITCH", true);
        if (adEnable) {
            RecommendLoader recommendLoader = new RecommendLoader(new RecommendLoader.LoadCallback() {
                @Override
                public void onLoaded(List<DoctorRecommendData> list) {
                    adList = list;
                }
            });
            recommendLoader.setTimeout(5000);
            recommendLoader.loadDataAsync();
        }
    }

    /**
     * Static, so the value from the most recently created instance applies. exitPage uses it
     * together with backToMainFlag to decide whether to open the home activity.
     */
    private static boolean jumpFromDoctorAnim;

    /**
     * Points the animation view's image loading at bitmapFetcher and loads the three compositions
     * once, so each later play only swaps compositions.
     */
    private void initViews3() {
        animView = (DoraemonAnimationView)findViewById(R.id.doraemon_anim_view);
        animView.setBitmapFetcher(bitmapFetcher);
        animView.setCacheEnabled(true);
        animView.setScaleEnabled(true);
        beginComposition = CompositionFactory.Loader.load(this, "doctoranim/greenline1.json");
        checkingComposition = CompositionFactory.Loader.load(this, "doctoranim/greenline2.json");
        finishComposition = CompositionFactory.Loader.load(this, "doctoranim/greenline3.json");
    }

    /**
     * Creates both handlers, registers scoreListener on the scorer of the DoctorLogic singleton
     * and resets the run state. The adapter's footer shows only when DoctorUtil.getFirstRunDays()
     * is above 0.
     */
    private void bindScoreViews() {
        topItemHolderHeight = (int)getResources().getDimension(R.dimen.doctor_top_item_holder_heignt);
        greenColor = getResources().getColor(R.color.doctor_detect_green);
        problemColor = getResources().getColor(R.color.doctor_detect_problem);

        mainHandler = new MainHandler(this, Looper.getMainLooper());
        animHandler = new AnimationHandler(this);
        bottomCheckingList.setAnimHandler(animHandler);

        detectManager = DoctorLogic.getInstance();
        rcmdController = new AppJumper(this);
        scoreManager = detectManager.getScorer();
        // Removed again in exitPage and onDestroy, so the shared scorer stops calling this page
        // once it goes.
        scoreManager.addListener(scoreListener);

        allFinished = false;
        detectedCount = -1;

        problemAdapter = new DalleNiaAdapter(this);
        problemAdapter.setOnItemClickListener(itemClickListener);
        problemAdapter.setCheckingAdapter(cardListener);
        problemAdapter.setShowFooter(DoctorUtil.getFirstRunDays() > 0);

        scoreLayout = findViewById(R.id.topbar_score_layout);
        scoreText = (TextView) findViewById(R.id.topbar_score);
        bgBlueView = findViewById(R.id.bg_blue);
        bgOrangeView = findViewById(R.id.bg_orange);
        initLowerLayout();
    }

    @Override
    protected void onUIInitFinished() {
        SharedPrefsSettings.getInstance().putBoolean("D_C_F_HE", true);
        readDisplayMetrics();
        onDataNotReady();
        bottomCheckingList.startChecking();
        detectManager.clearMainPageRedDot();
    }

    private void onDataNotReady() {
        FileLog.logInfo(this.toString(), "data not ready");
        // Listens from its own run's start: a run the home page began, ending before this, is not taken for it.
        detectManager.addStateListener(detectListener);
        // startScoreAnimation is also called directly here; scoreStarted lets only the first of
        // this call and the ALL_BEGIN event start the animations.
        beginDetect();
        startScoreAnimation();
    }

    private void readDisplayMetrics() {
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Below API 13 the point stays at 0, so screenWidth is 0 and remainingWidth later comes
        // out negative.
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(size);
        }
        screenWidth = size.x;
        topBarLeft = topBar.getTitleGlobalRect().left;
    }

    /**
     * Fills a DisplayMetrics from the default display on each focus change; any exception is
     * printed and ignored.
     */
    private void initScreenMetrics() {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager)AppContext.context.getSystemService("window");
            Display d;
            if (wm != null) {
                d = wm.getDefaultDisplay();
                d.getMetrics(dm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        initScreenMetrics();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.logInfo(LOGTAG, "onResume");

        SoftUseUploadController.reportCount(30656, false);
        SoftUseUploadController.reportCount(30629, false);
        // lastTaskType is cleared after use, so the last clicked task is rechecked once. Returning
        // from another screen, onRestart has already handled it.
        if (lastTaskType != 0) {
            handleResultReturn(lastTaskType, null, null);
            lastTaskType = 0;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLog.logInfo(LOGTAG, "onNewIntent");
        this.setIntent(intent);
    }

    /**
     * The back arrow goes through handleBack(true), like the hardware back key. The right menu
     * icon stays disabled until onDetectFinished enables it.
     */
    private void initTopBar() {
        topBar = (AndroidLTopbar)findViewById(R.id.doctor_detect_top_bar);
        titleText = getString(R.string.doctor_detect_title);

        topBar.setStyle(3);
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack(true);
            }
        });
        topBar.setTitleText(titleText);
        topBar.setRightEdgeImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu(view);
            }
        }, R.drawable.title_more);
        topBar.setRightViewEnable(false);
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.doctor_detect_green));
    }

    /**
     * Builds a new popup on each tap and anchors it below the icon, shifted 100 dp to the left.
     * The report item opens the report page and then closes the popup through MainHandler. The
     * empty ColorDrawable background, together with focusable set to true, lets the popup close on
     * an outside touch or the back key.
     */
    private void showMoreMenu(View parent) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.doctor_reslt_popout_window, null);
        View tvReport = view.findViewById(R.id.doctor_popout_result);
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReportPage();
                mainHandler.sendEmptyMessage(RECYCLE_MESSAGE_MORE_MENU_DISMISS);
            }
        });
        moreMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        moreMenu.setTouchable(true);
        moreMenu.setBackgroundDrawable(new ColorDrawable());
        moreMenu.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        moreMenu.showAsDropDown(parent, -ScreenUtil.dpToPx(100), 0);
    }

    /**
     * Must run before bindScoreViews, which uses bottomCheckingList.
     */
    private void bindScoreViewsFields() {
        this.scoreRelative = (RelativeLayout)findViewById(R.id.score_relative);
        this.scoreContainer = findViewById(R.id.score_ll);
        bottomCheckingList = (DalleNiaCheckingListView)findViewById(R.id.doctor_bottom_checking_lv);
        scoreView = (DoctorScoreView)findViewById(R.id.doctor_score_view_scroll);
    }

    private float downY;

    private float upY;

    /**
     * Attaches the adapter made in bindScoreViews. Each scroll delta is added to scrollOffset and
     * passed to adjustScoreHeight, so scrolling the cards collapses or expands the score area.
     */
    private void initLowerLayout() {
        FileLog.logInfo(LOGTAG, "initLowerLayout");
        recyclerView = (RecyclerView) findViewById(R.id.doctor_bottom_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        recyclerView.setAdapter(problemAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                adjustScoreHeight(dy);
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = motionEvent.getY();
                        FileLog.logInfo(DoctorDetectNewActivity.this.toString(), "down " + downY);
                        break;
                    case MotionEvent.ACTION_UP:
                        upY = motionEvent.getY();

                        FileLog.logInfo(DoctorDetectNewActivity.this.toString(), "up " + upY);

                        int diffY = (int)(upY - downY);

                        handleScrollTopBg(diffY);

                        downY = 0;
                        upY = 0;
                        break;
                    default:
                }
                return false;
            }
            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });
        hideGuardDays();
    }

    /**
     * Only logs the drag distance with the raw Y values; the caller resets upY and downY to 0
     * afterwards.
     */
    private void handleScrollTopBg(int diffY) {
        FileLog.logInfo(toString(), "handleScrollTopBg dy=" + diffY + " upY=" + upY + " downY="+downY);
    }
    private int problemTopMargin;

    private ValueAnimator shrinkAnimator, expandAnimator;

    /**
     * Builds the shrink and expand animators between the two heights, and a listener that writes
     * each animated value into the score area's layout height.
     */
    private void initHeightAnimators() {
        shrinkAnimator = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
        expandAnimator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
        heightUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int)animation.getAnimatedValue();
                ViewGroup.LayoutParams params = scoreRelative.getLayoutParams();
                params.height = value;
                scoreRelative.setLayoutParams(params);
            }
        };
    }

    private void hideGuardDays() {
        FileLog.logInfo(LOGTAG, "test_gd setGuardingDays");
        findViewById(R.id.guard_days_rl).setVisibility(View.GONE);
    }

    ValueAnimator.AnimatorUpdateListener heightUpdateListener;

    /**
     * Moves the score area's height against the scroll: positive dy collapses it toward
     * collapsedHeight, negative dy expands it toward expandedHeight, and dy 0 leaves it as it is.
     * Example, with 642 and 165 px (scrollRange 477): dy 100 from 642 gives 542 and scale 377 /
     * 477 ≈ 0.79. The score view then shows at 0.79 alpha, the top-bar score at 0.21, and the
     * title is cleared because the scale is below 0.9.
     */
    private void adjustScoreHeight(int dy) {
        ViewGroup.LayoutParams params = scoreRelative.getLayoutParams();
        int height = params.height;
        // MATCH_PARENT is negative, so it is treated as the full screen height; the cap on scale
        // below covers heights above expandedHeight.
        height = height== ViewGroup.LayoutParams.MATCH_PARENT ? ScreenUtil.getScreenHeight() : height;
        if (dy > 0 && height != collapsedHeight) {
            height -= dy;
            height = height < collapsedHeight ? collapsedHeight : height;
        } else if (dy < 0 && height != expandedHeight) {
            // Expansion only happens near the top of the list; further down, the upward scroll
            // leaves the height unchanged.
            if (scrollOffset > scrollRange + 10) {
                return;
            }
            height -= dy;
            if (height > expandedHeight) {
                height = expandedHeight;
            }
        }
        params.height = height;
        scoreRelative.setLayoutParams(params);

        float scale = (float) (height - collapsedHeight) / scrollRange;
        scale = scale > 1 ? 1 : scale;
        float inv = 1 - scale;
        scoreLayout.setAlpha(inv);
        scoreView.setAlpha(scale);

        if (scale < 0.9f) {
            topBar.setTitleText("");
        } else {
            topBar.setTitleText(titleText);
        }
    }

    /**
     * Clears the one-time f_u_d_d flag when the run is finished, so on later back presses
     * handleBack offers neither dialog. Both the button and cancelling call handleBack(false),
     * which leaves through exitPage; the button also reports a count.
     */
    private void showExitDialog() {
        if (allFinished && SharedPrefsSettings.getInstance().getBoolean("f_u_d_d", true)) {
            SharedPrefsSettings.getInstance().putBoolean("f_u_d_d", false);
        }
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handleBack(false);
            }
        };
        ShortcutGuideDialog.showFirstGuideDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoftUseUploadController.reportCount(32029, false);
                handleBack(false);
            }
        }, cancelListener);
    }

    /**
     * Handles the flag the same way as showExitDialog. Its button creates the home-screen shortcut
     * before leaving.
     */
    private void showCleanExitDialog() {
        if (allFinished && SharedPrefsSettings.getInstance().getBoolean("f_u_d_d", true)) {
            SharedPrefsSettings.getInstance().putBoolean("f_u_d_d", false);
        }
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handleBack(false);
            }
        };
        ShortcutGuideDialog.showCreateGuideDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoftUseUploadController.reportCount(32031, false);
                ShortcutUtil.createShortcut(getApplicationContext());
                handleBack(false);
            }
        }, cancelListener);
    }

    /**
     * True only while the flag is still set and a shortcut already exists. The local FIRST_TIME
     * hides the static field of the same name.
     */
    private boolean shouldShowCleanDialog() {
        boolean FIRST_TIME = SharedPrefsSettings.getInstance().getBoolean("f_u_d_d", true);

        boolean shortcutCreated = ShortcutUtil.hasShortcut();
        return FIRST_TIME && shortcutCreated;
    }

    /**
     * Covers the no-shortcut case of the same flag; once the flag is cleared, both checks return
     * false.
     */
    private boolean shouldShowSecondDialog() {
        boolean FIRST_TIME = SharedPrefsSettings.getInstance().getBoolean("f_u_d_d", true);
        boolean shortcutCreated = ShortcutUtil.hasShortcut();
        return FIRST_TIME && !shortcutCreated;
    }

    /**
     * Clears the animating flag, starts the DoctorLogic run, and counts installed software in the
     * background. The count is stored through DoctorUtil and later becomes the obterel card's
     * timestamp.
     */
    private void beginDetect() {
        FileLog.logInfo(this.toString(), "beginDetect");
        resumeScoreAnim();
        detectManager.beginDetect();

        SoftLogicPresenter logicPresenter = new SoftLogicPresenter(
                new SoftLogicPresenter.DetailedResultCallback() {
                    @Override
                    public void onDetailedResult(int softCount, int systemCount, int systemCacheSize, int systemCacheCount) {
                        DoctorUtil.setScanCount(softCount);
                    }
                });
        logicPresenter.handleSoftLogicAsync(false);
    }

    /**
     * Synchronized on the activity and guarded by scoreStarted, so it runs once even though
     * onDataNotReady and the ALL_BEGIN event both call it. It queues the begin composition and
     * starts the score view's own animation.
     */
    private synchronized void startScoreAnimation() {
        if (scoreStarted) {
            return;
        }
        scoreStarted = true;
        animHandler.sendEmptyMessage(ANIM_MESSAGE_RUN_BEGIN_ANIM);
        scoreView.startScoreAnim();
    }

    /**
     * Posts the task's card to MainHandler with what set to the code plus 10000; for example, task
     * 1004 becomes 11004. stopRandomScore removes the message if it is still queued when the task
     * ends.
     */
    private void handleSingleTaskStart(Slot slot) {
        FileLog.logInfo(LOGTAG, "handleSingleTaskStartEvent taskId = " + slot.item.code);
        Message msg = mainHandler.obtainMessage();
        msg.what = slot.item.code + 10000;
        FileLog.logInfo(LOGTAG, "handleSingleTaskStartEvent msg.what = " + msg.what);
        msg.obj = slot.item;
        mainHandler.sendMessage(msg);
    }

    /**
     * Records stats, marks the task's row in the checking list with !visible, and drops the task's
     * queued start message. A card that still needs showing gets the task's score stored in
     * status. The card is then posted with what set to the code plus 20000 (for example 21004),
     * after a 50 ms delay.
     */
    private void handleSingleTaskEnd(Slot slot) {
        FileLog.logInfo(LOGTAG, "handleSingleTaskEndEvent taskId|needHandle = " + slot.item.code + "|" + slot.item.visible);
        DoctorStatReporter.reportState(slot);
        bottomCheckingList.updateTaskState(slot.item.code, !slot.item.visible);
        stopRandomScore(slot.item.code);
        if (slot.item.visible) {
            FileLog.logInfo(LOGTAG, "messageresult.result = " + slot.item.code + " : " + slot.item.timestamp);
            slot.item.status = scoreManager.getTaskScore(slot.item.code);
        }
        Message resultMessage = mainHandler.obtainMessage();
        resultMessage.what = slot.item.code + 20000;
        resultMessage.obj = slot.item;
        mainHandler.sendMessageDelayed(resultMessage, 50);
    }

    /**
     * Order matters. The stats read the ready results before the list is refreshed, and allFinished is set
     * before the final score is shown, so the report menu and exit dialogs become available.
     */
    private void handleAllFinish() {
        FileLog.logInfo(LOGTAG, "handleAllFinishEvent");
        handleAllFinishStats();
        // The finish composition starts 1 s after this, while the final score below is posted at
        // once.
        animHandler.sendEmptyMessageDelayed(ANIM_MESSAGE_RUN_FINISH_ANIM, 1000);
        pauseScoreAnim();
        onDetectFinished();
        int finalScore = this.scoreManager.getFinalScore();
        FileLog.logInfo(LOGTAG, "test_doctoranim finalScore" + finalScore);
        Message msg = Message.obtain();
        msg.what = HANDLE_MESSAGE_HANDLE_SCORE_CHANGED;
        msg.arg1 = finalScore;
        mainHandler.sendMessage(msg);
    }

    /**
     * Cancellation only logs; no state is changed here.
     */
    private void handleUserCancelled() {
        FileLog.logInfo(LOGTAG, "handleUserCancelledEvent()");
    }

    /**
     * Removes only messages still waiting in the queue; a start message already handled is
     * unaffected.
     */
    private void stopRandomScore(int taskId) {
        FileLog.logInfo(LOGTAG, "stopRandomScore taskId = " + taskId);
        mainHandler.removeMessages(taskId + 10000);
    }

    private void notifyListViewItemClick(int i) {
        FileLog.logInfo(LOGTAG, "notifyListViewItemClick " + i);
        // When getItem returns null the tap is ignored.
        CardItem resultObject = problemAdapter.getItem(i);
        // The cancel report is sent before any branch, so it covers obterel, pinned and
        // recommendation cards too.
        if (resultObject != null) {
            scoreReporter.onCancel(resultObject);
            if (resultObject.code == 1010) {
                jumpToObterel();
                return;
            }

            // Pinned cards are not clickable; check them after the obterel card and before
            // recommendation data.
            if (resultObject.pinned) {
                return;
            }

            if (resultObject.data != null) {
                FileLog.logInfo(LOGTAG, "rcmd holder clicked");
                handleRcmdClicked(resultObject, i);
                return;
            }
            // a second click on task 1011 is handled as task 1007
            if (guardFlag && resultObject.code == 1011) {
                resultObject.code = 1007;
            }
            guardFlag = resultObject.code == 1011;
            // Remembered so the fix is checked again when the user comes back. The code may
            // already have been rewritten to 1007 above, and that rewrite stays on the card
            // object.
            lastTaskType = resultObject.code;
            detectManager.onClick(this, resultObject.code);
        }
    }

    /**
     * Checks the data again for callers other than notifyListViewItemClick, then passes the card's
     * data and its position i to AppJumper.
     */
    private void handleRcmdClicked(CardItem resultObject, int i) {
        if (resultObject.data == null) {
            FileLog.logError(LOGTAG, "handleRcmdClicked resultObject.rcmdData is null!");
            return;
        }
        rcmdController.jump(this, resultObject.data, i);

    }

    private void jumpToObterel() {
        SoftUseUploadController.reportCount(31661, false);
        SoftwareBoxActivityV3.jump2Me(this, ObterelEntryScene.DOCTOR_DETECT);
    }

    /**
     * Stops the score animation and detaches both listeners before leaving. An unfinished run is
     * stopped and counted. A finished run is counted by whether the final score reached 100, and
     * it clears the detect-jump flag. On either path the home activity opens when the page came
     * from the doctor animation or was asked to return to main.
     */
    private void exitPage() {
        pauseScoreAnim();
        detectManager.unregisterObserver(detectListener);
        scoreManager.removeListener(scoreListener);

        if (!allFinished) {
            SoftUseUploadController.reportCount(30616, false);
            detectManager.stopDetect();
            if (jumpFromDoctorAnim || backToMainFlag) {
                jumpToMain();
            } else {
                finish();
            }
        } else {
            int finalScore = scoreManager.getFinalScore();
            if (finalScore >= 100) {
                SoftUseUploadController.reportCount(30558, false);
            } else {
                SoftUseUploadController.reportCount(30559, false);
            }
            if (jumpFromDoctorAnim || backToMainFlag) {
                jumpToMain();
            } else {
                finish();
            }
            MainUIState.setJumpFromDoctorDetect(false);
        }
        // Reached on both paths, so the UiTaskManager task is removed and the page finishes in
        // every case.
        UiTaskManager.removeTask();
        finish();
    }

    /**
     * CLEAR_TOP brings an existing home activity forward and closes the activities above it,
     * instead of stacking a new one.
     */
    private void jumpToMain() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
        startActivity(intent);
    }

    /**
     * Works only after the run has finished; without a network it shows the settings dialog
     * instead.
     */
    private void openReportPage() {
        if (!allFinished) {
            return;
        }
        SoftUseUploadController.reportCount(30614, false);
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            showNetErrorDialog();
            return;
        }
        // The report string holds the final score, the detected count, the card count, and two 0/1
        // flags for cards 1005 and 1004. For example, score 86 with 3 detected and 2 cards, one of
        // them a 1005, gives 86_3_2_1_0.
        int recommendSoft = 0;
        int recommendRead = 0;
        int problemNum = taskList.size();
        for (CardItem mvpModel : taskList) {
            if (mvpModel.code == 1005) {
                recommendRead = 1;
            } else if (mvpModel.code == 1004) {
                recommendSoft = 1;
            }
        }

        String reportData = scoreManager.getFinalScore() + "_"
                + detectedCount + "_"
                + problemNum + "_"
                + recommendRead + "_"
                + recommendSoft;
        FileLog.logInfo(LOGTAG, reportData);

        // The bytes are encrypted with EncryptTool's default key, hex-encoded and sent as the p
        // parameter of the configured report URL, in a web view with JavaScript on. A null
        // encryption result opens nothing.
        try {
            byte[] data = reportData.getBytes("UTF-8");
            byte[] encryptedKey = EncryptTool.encryptBytesWithDefaultKey(data);
            if (encryptedKey != null) {
                String urlParamsString = Md5Utils.toHex(encryptedKey);
                FileLog.logInfo(LOGTAG, urlParamsString);
                String reportURL = ConfigFacade.getMedReportUrl() + "?p=" + urlParamsString + "&platform=android";
                Bundle localBundle = new Bundle();
                localBundle.putString("title", getString(R.string.doctor_detect_report_title));
                localBundle.putString("url", reportURL);
                localBundle.putBoolean("show_more", false);
                localBundle.putBoolean("jsenabled", true);
                BelnoNorWebViewActivity.jumpToMe(this, localBundle);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Its one action button opens the settings screen through SettingsLauncher.
     */
    private void showNetErrorDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, DoctorDetectNewActivity.class);
        builder.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                // 弹出开启网络对话框
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(DoctorDetectNewActivity.this);
                    }
                });
        builder.create(1).show();
    }

    /**
     * Static entry point. needOpenMainActivity chooses RESULT_OK (513) or RESULT_FAIL (514) as
     * UiTaskManager's extra task. The detect-jump flag is cleared, and SINGLE_TOP sends a launch
     * onto an existing top instance to onNewIntent.
     */
    public static void jumpToMe(Activity activity, boolean needOpenMainActivity) {
        if (needOpenMainActivity) {
            UiTaskManager.setExtraTask(DoctorDetectNewActivity.RESULT_OK);
        } else {
            UiTaskManager.setExtraTask(DoctorDetectNewActivity.RESULT_FAIL);
        }
        MainUIState.setJumpFromDoctorDetect(false);
        Intent intent = new Intent(activity, DoctorDetectNewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Fades the orange layer over the blue one at a score of 80 and sets the status bar to match.
     * It acts only when the layer sits fully at one end. A score of 75 with alpha 0 fades it in
     * and uses problemColor, and 85 with alpha 1 fades it out and uses greenColor. While a fade is
     * part way through, for example at alpha 0.4, nothing changes.
     */
    private synchronized void updateScoreColor(int score) {
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float childAlpha = (float)animation.getAnimatedValue();
                bgOrangeView.setAlpha(childAlpha);
            }
        };

        if (score >= 80 && bgOrangeView.getAlpha() == 1) {
            ValueAnimator anim = ValueAnimator.ofFloat(1f, 0f);
            anim.addUpdateListener(listener);
            anim.start();
            StatusBarUtil2.setStatusBarColor(this, greenColor);
        } else if (score < 80 && bgOrangeView.getAlpha() == 0) {
            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            anim.addUpdateListener(listener);
            anim.start();
            StatusBarUtil2.setStatusBarColor(this, problemColor);
        }
    }

    /**
     * Reached through the DETECTING message and plays the finish composition, like the FINISH
     * message does.
     */
    private void handleScanAnim() {
        FileLog.logInfo(toString(), "handleScanAnimMsg");
        playFinishAnim();
    }

    /**
     * Runs when the finish composition ends. It rebuilds taskList from the ready results,
     * refreshes the adapter and fades the list in over 500 ms. Fill-after keeps the list opaque.
     * When the fade ends the view is made visible, its animation is cleared and both push-up
     * animations are queued.
     */
    private void handleRecyclerViewFadeIn() {
        FileLog.logInfo(LOGTAG, "handleRecyclerViewFadeInAnimMsg testdoc ANIM_MESSAGE_RUN_RECYCLER_VIEW_FADE_IN_ANIM");
        /**
         * 先计算分数区域和手机宽度的差值
         */
        int curScoreContainerWidth = scoreContainer.getWidth();
        // For example, a 1080 px screen with a 600 px score container gives 480.
        remainingWidth = screenWidth - curScoreContainerWidth;
        refreshTaskList();
        mainHandler.sendEmptyMessage(HANDLE_MESSAGE_RUN_RECYCLER_VIEW_FADE_IN_ANIM);
        FileLog.logInfo(LOGTAG, "testdoc HANDLE_MESSAGE_RUN_RECYCLER_VIEW_FADE_IN_ANIM");
        AlphaAnimation fadeInAnim = new AlphaAnimation(0f, 1f);
        fadeInAnim.setDuration(500);
        fadeInAnim.setFillEnabled(true);
        fadeInAnim.setFillAfter(true);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                FileLog.logInfo(LOGTAG, "fadeInAnim.onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FileLog.logInfo(LOGTAG, "fadeInAnim.onAnimationEnd");
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.clearAnimation();
                animHandler.sendEmptyMessage(ANIM_MESSAGE_RUN_PROBLEM_PUSH_UP_ANIM);
                animHandler.sendEmptyMessage(ANIM_MESSAGE_RUN_PUSH_UP_ANIM);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                FileLog.logInfo(LOGTAG, "fadeInAnim.onAnimationRepeat");
            }
        });
        recyclerView.startAnimation(fadeInAnim);
    }

    /**
     * Animates the score area from its current height to expandedHeight over 500 ms. A negative
     * height (MATCH_PARENT or WRAP_CONTENT) starts from the screen height, for example from 2000
     * px down to 642 px.
     */
    private void handlePushUpAnim() {
        FileLog.logInfo(LOGTAG, "handlePushUpAnimMsg ANIM_MESSAGE_RUN_PUSH_UP_ANIM");
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)scoreRelative.getLayoutParams();
        int height = layoutParams.height;
        height = height < 0 ? ScreenUtil.getScreenHeight() : height;
        ValueAnimator animator = ValueAnimator.ofInt(height, expandedHeight);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator(1f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int)animation.getAnimatedValue();
                layoutParams.height = value;
                scoreRelative.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    /**
     * Animates the list's top margin to the resource value problemTopMargin over 500 ms, with the
     * same slowing curve that handlePushUpAnim uses for the score area.
     */
    private void handleProblemRVPushUp() {
        FileLog.logInfo(toString(), "handleProblemRVPushUp");
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();
        int topMargin = layoutParams.topMargin;
        ValueAnimator animator = ValueAnimator.ofInt(topMargin, problemTopMargin);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator(1f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int)animation.getAnimatedValue();
                layoutParams.topMargin = value;
                recyclerView.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    /**
     * If a obterel card (1010) is already present, only the adapter is refreshed.
     */
    private synchronized void handleListViewWhenFullScore() {
        FileLog.logInfo(LOGTAG, "testdoc handleListViewWhenFullScore");
        for (CardItem mvpModel : taskList) {
            if (mvpModel.code == 1010) {
                SoftUseUploadController.reportCount(31660, false);
                // The fade-in message only calls notifyDataSetChanged, which redraws the existing
                // cards.
                mainHandler.sendEmptyMessage(HANDLE_MESSAGE_RUN_RECYCLER_VIEW_FADE_IN_ANIM);
                return;
            }
        }
        // The obterel card is added only when startTaskIfAllowedA returns false. It is inserted at
        // position 0 in both taskList and the adapter so they stay index-aligned. Its timestamp
        // carries the installed-app scan count.
        if (!SoftRcmdCtrl.startTaskIfAllowedA()) {
            CardItem mmvpModel = new CardItem();
            mmvpModel.code = 1010;
            mmvpModel.visible = true;
            mmvpModel.timestamp = DoctorUtil.getScanCount();
            mmvpModel.status = scoreManager.getTaskScore(mmvpModel.code);
            taskList.add(0, mmvpModel);
            problemAdapter.addItem(0, mmvpModel);
            SoftUseUploadController.reportCount(31660, false);
        }
    }

    /**
     * For each task code, takes the first adapter card with that code and asks its view holder to
     * slide out. A card whose holder is not on screen (holder is null) is skipped and stays in the
     * adapter.
     */
    private synchronized void removeListViewItems(final List<Integer> needRemoveObjects) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo(LOGTAG, "testdoc removeListViewItems");
                List<CardItem> currentData = problemAdapter.getData();
                // With no adapter data there is nothing to remove.
                if (currentData == null || currentData.size() <= 0) {
                    return;
                }

                List<CardItem> matchedObject = new ArrayList<>();
                for (Integer taskId : needRemoveObjects) {
                    for(CardItem data : currentData) {
                        if (data != null && data.code == taskId) {
                            matchedObject.add(data);
                            break;
                        }
                    }
                }

                for (final CardItem card : matchedObject) {
                    int index = currentData.indexOf(card);
                    FileLog.logInfo(LOGTAG, "testdoc needRemoveObjects "+index+" taskId="+card.code);
                    final BaseFlipViewHolder holder = (BaseFlipViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
                    if (holder == null) {
                        FileLog.logError(LOGTAG, "null==holder");
                        continue;
                    }
                    holder.setCallback(new BaseFlipViewHolder.FlipCallback() {
                        @Override
                        public void onSlideOutEnd() {
                            FileLog.logInfo(LOGTAG, "testdoc onRemoveItem onAnimationEnd taskId="+card.code);
                            int viewHeight = holder.itemView.getHeight();
                            // Negative dy expands the score area: a 300 px card lets it grow by up
                            // to 300 px, capped at expandedHeight. The card leaves the adapter
                            // only after this.
                            adjustScoreHeight(-viewHeight);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    problemAdapter.removeItem(card);
                                }
                            });
                        }
                    });
                    holder.removeItem();
                    FileLog.logInfo(toString(), "ProblemViewHolder mFront=" + holder.frontView);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ToastController.release();
        FileLog.logInfo(LOGTAG, "onRestart");
        if (guardFlag) {
            AutoStartupReporter.reportAutoStartupVendorState();
            if (AutoRunPermissionDoctorTask.isSpecialRom()) {
                VendorReporter.reportAutoRunState();
            }
        }
        // Clearing the code here keeps onResume, which runs next, from sending the same code
        // again.
        if (lastTaskType > 0) {
            handleResultReturn(lastTaskType, null, null);
            lastTaskType = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLog.logInfo(LOGTAG, "onActivityResult() requestCode:" + requestCode + " result:" + resultCode);
        handleResultReturn(requestCode, resultCode, data);
    }

    private void notifyHandleSucc(int index) {
        FileLog.logInfo(this.toString(), "notifyHandleSucc "+index);
        List<Integer> taskIds = new ArrayList<>();
        taskIds.add(index);
        removeListViewItems(taskIds);
    }

    /**
     * A null resultCode, as passed from onRestart and onResume, counts as RESULT_CANCELED.
     * DoctorLogic expands the code into the task ids to run again and reports each one through
     * resultListener. Request code 10 also runs the shortcut handling.
     */
    private void handleResultReturn(int requestCode, Integer resultCode, @Nullable Intent data) {
        FileLog.logInfo(this.toString(), "handleResultReturn "+requestCode);
        if (resultCode == null) {
            resultCode = RESULT_CANCELED;
        }
        MainUIState.setJumpFromDoctorDetect(false);
        List<Integer> tasks = detectManager.expandTaskIds(requestCode);
        detectManager.startTasks(this, tasks, resultCode, data, resultListener);
        if (requestCode == 10) {
            handleResultCode(resultCode);
        }
    }

    /**
     * RESULT_OK here resolves to this class's 513, while RESULT_CANCELED is the inherited platform
     * constant 0. A cancelled result creates the shortcut, finishes the page and reports a count.
     */
    private void handleResultCode(int resultCode) {
        if (resultCode == RESULT_OK) {
            ShortcutStateHelper.createShortcutForActivity(this, 10);
        } else if (resultCode == RESULT_CANCELED){
            ShortcutUtil.createShortcut(this);
            finish();
            SoftUseUploadController.reportCount(32032, false);
        }
    }

    /**
     * Before the run ends, back always leaves through exitPage. After it ends, a user press may
     * show one of the shortcut dialogs while the f_u_d_d flag is set, chosen by whether a shortcut
     * exists. The dialogs call back with false and so reach exitPage.
     */
    public void handleBack(boolean userInvoke) {
        FileLog.logInfo(LOGTAG, "handleBack");
        if (allFinished) {
            if (shouldShowCleanDialog() && userInvoke) {
                showExitDialog();
            } else if (shouldShowSecondDialog() && userInvoke) {
                showCleanExitDialog();
            } else {
                exitPage();
            }
        } else {
            exitPage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FileLog.logInfo(LOGTAG, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        FileLog.logInfo(LOGTAG, "onDestroy");
        detectManager.unregisterObserver(detectListener);
        scoreManager.removeListener(scoreListener);
        super.onDestroy();
        isDoctorAlive = false;
    }

    /**
     * The -1 check makes the count and score reports happen once per activity. Counts 0 to 4 each
     * have their own counter, and larger counts get none. For example, 3 ready results reports
     * 30557, fixes detectedCount at 3, and also reports 30634 because the count is above 0.
     */
    private void handleAllFinishStats() {
        List<CardItem> readyResults = detectManager.getReadyResults();
        int taskCount = readyResults != null ? readyResults.size() : 0;
        if (detectedCount == -1) {
            detectedCount = taskCount;
            switch (detectedCount) {
                case 0:
                    SoftUseUploadController.reportCount(30619, false);
                    break;
                case 1:
                    SoftUseUploadController.reportCount(30555, false);
                    break;
                case 2:
                    SoftUseUploadController.reportCount(30556, false);
                    break;
                case 3:
                    SoftUseUploadController.reportCount(30557, false);
                    break;
                case 4:
                    SoftUseUploadController.reportCount(30598, false);
                    break;
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("score", String.valueOf(scoreManager.getFinalScore()));
            UserAction.onUserAction("BelnoNor_Doctor_Shortcut_Experience_Scores", true, -1, -1, map, false);
        }
        if (detectedCount > 0) {
            SoftUseUploadController.reportCount(30634, false);
        }
    }

    private int getTaskCount() {
        if (taskList != null) {
            return taskList.size();
        }
        return 0;
    }

    private void refreshTaskList() {
        // Posted to the UI thread because it changes the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // taskList is rebuilt from the ready results. An empty result gets the obterel
                // card, and only visible cards are reported as shown.
                synchronized (taskList) {
                    taskList.clear();
                    List<CardItem> tasks = detectManager.getReadyResults();
                    if (tasks != null) {
                        taskList.addAll(tasks);
                    }
                }

                if (taskList.isEmpty()) {
                    handleListViewWhenFullScore();
                }
                reportRecommendItems(taskList);
                // The adapter receives taskList itself, together with whatever adList holds at
                // this moment.
                problemAdapter.setData(taskList, adList);
            }
        });
    }

    private void reportRecommendItems(List<CardItem> resultSet) {
        if (resultSet == null) return;
        for (CardItem item : resultSet) {
            if (item.visible) {
                scoreReporter.onConfirm(item);
            }
        }
    }

    /**
     * Sets allFinished, which makes the report page, the exit dialogs and the finished branch of
     * exitPage available. It then enables the top bar's menu icon on the UI thread.
     */
    private void onDetectFinished() {
        FileLog.logInfo(LOGTAG, "doSomethingAfterRemoveMsg()");
        SoftUseUploadController.reportCount(33559, false);
        SoftUseUploadController.reportCount(37973, false);
        allFinished = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topBar.setRightViewEnable(true);
            }
        });
    }

    /**
     * animating is set and cleared under the activity's monitor, the same monitor that
     * startScoreAnimation holds.
     */
    private void pauseScoreAnim() {
        scoreView.stopScoreAnim();
        synchronized (this) {
            animating = true;
        }
    }

    private void resumeScoreAnim() {
        synchronized (this) {
            animating = false;
        }
    }

    /**
     * Runs on the main looper and holds the activity through a weak reference, so queued delayed
     * messages do not keep it in memory. Messages that arrive after the activity is collected or
     * while it is finishing are dropped.
     */
    private static class AnimationHandler extends Handler {
        private final WeakReference<DoctorDetectNewActivity> activityRef;

        AnimationHandler(DoctorDetectNewActivity aDoctorDetectNewActivity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<DoctorDetectNewActivity>(aDoctorDetectNewActivity);
        }

        @Override
        public void handleMessage(Message msg) {

            DoctorDetectNewActivity activity = activityRef.get();

            if (null == activity || activity.isFinishing()) {
                return;
            }
            FileLog.logInfo(toString(), "AnimationHandler " + msg.what);
            switch (msg.what) {
                case ANIM_MESSAGE_RUN_DETECTING_ANIM:
                    activity.handleScanAnim();
                    break;
                case ANIM_MESSAGE_RUN_HIDE_BOTTOM_ANIM:
                    FileLog.logInfo(LOGTAG, "ANIM_MESSAGE_RUN_HIDE_BOTTOM_ANIM");
                    activity.bottomCheckingList.runFinishAnimation();
                    activity.handleRecyclerViewFadeIn();
                    break;
                case ANIM_MESSAGE_RUN_PROBLEM_PUSH_UP_ANIM:
                    activity.handleProblemRVPushUp();
                    break;
                case ANIM_MESSAGE_RUN_PUSH_UP_ANIM:
                    activity.handlePushUpAnim();
                    break;
                case ANIM_MESSAGE_RUN_SHOW_REPORT_ANIM:
                    break;
                case ANIM_MESSAGE_RUN_BEGIN_ANIM:
                    activity.playBeginAnim();
                    break;
                case ANIM_MESSAGE_RUN_CHECKING_ANIM:
                    activity.playCheckingAnim();
                    break;
                case ANIM_MESSAGE_RUN_FINISH_ANIM:
                    activity.playFinishAnim();
                    break;
                default:
                    FileLog.logInfo(LOGTAG, "testdoc default");
            }
        }
    }

    /**
     * Also holds the activity weakly, but it checks only for a collected activity, so its messages
     * still run while the page is finishing.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<DoctorDetectNewActivity> activityRef;

        public MainHandler(DoctorDetectNewActivity activity, Looper l) {
            super(l);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            DoctorDetectNewActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case HANDLE_MESSAGE_RUN_RECYCLER_VIEW_FADE_IN_ANIM:
                    activity.problemAdapter.notifyDataSetChanged();
                    break;
                case RECYCLE_MESSAGE_MORE_MENU_DISMISS:
                    if (activity.moreMenu != null) {
                        if (activity.moreMenu.isShowing()) {
                            activity.moreMenu.dismiss();
                        }
                    }
                    break;
                case HANDLE_MESSAGE_HANDLE_SCORE_CHANGED:
                    FileLog.logInfo(LOGTAG, "HANDLE_MESSAGE_HANDLE_SCORE_CHANGED " + msg.arg1);
                    // Sets the colour first, then sets the score at once, without the 1 s
                    // animation that onDisplayScoreChanged uses.
                    activity.updateScoreColor(msg.arg1);
                    int displayScore = msg.arg1;
                    activity.scoreView.setScore(displayScore, AppContext.context.getResources().getColor(R.color.white));
                    activity.scoreText.setText(displayScore + "");
                    break;
                case HANDLE_MESSAGE_HANDLE_ALL_FINISH:
                    FileLog.logInfo(toString(), "MSG_REAL_HANDLE_ALL_FINISH");
                    activity.handleAllFinish();
                    break;
                default:
                    break;
            }
        }
    }
}
