/*
 * Hosts the app's three-page home screen, a swipeable ViewPager of sync, file and data-management
 * fragments with a custom bottom tab bar, and routes incoming intents to the right page or action.
 * Creating the activity builds the fragments and adapter first, then binds views, then reads push
 * actions and jump extras from the intent; onNewIntent repeats that routing for later intents.
 * currentPosition is shared by tab clicks, page-change callbacks, programmatic jumps and saved
 * state, and updateTabSelection restyles the tabs from it. The class also listens for update
 * messages from a background service, for EventBus TaskIdHolder events and for screen-width
 * changes, which it forwards over a Flutter channel.
 */
package com.tencent.belnonor.ui.home;

import app.ui.util.DeviceCompat;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.StatusBarUtil;
import app.ui.util.SmsPermissionHelper;
import app.ui.util.SyncInitUtil;
import app.ui.util.UpdateHelper;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.viewpager.widget.ViewPager;

import app.AppContext;
import app.entry.WifiStateManager;
import app.pelnevio.PelneVioUtil;
import app.startup.StartupManager;
import app.util4.MainThread2;
import app.filesearch.BackupManager2;
import app.bridge.TaskScheduler;
import app.coupon2.CouponChecker;
import account.AccountInfo2;
import app.report2.SoftUseUploadController;
import feature.flag.XiaomiDeviceChecker;
import push.core3.PushInitializer;
import prefs.SharedPrefsSettings;
import home.handler.HomeMessageHandler;
import app.home.tab2.HomeTab;
import usagereport.UsageReporter;

import com.tencent.qqpim.AppInitializer;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.logic.AccessibilityGuideLogic;
import com.tencent.belnonor.apps.doctor.ui.TaskIdHolder;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentActivity;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.common.galrodor.business.newscontentguide.NewsContentGuideObsv;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.flutter.channel.GlobalChannel;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.home.filetab.FileMainFragment;
import com.tencent.belnonor.ui.home.filetab.jump.FileHomeJumpTask;
import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;
import com.tencent.belnonor.ui.home.viewpager.HomePageAdapter;
import com.tencent.belnonor.ui.home.viewpager.BelnoNorHomePageViewPager;
import com.tencent.belnonor.ui.newsync.SyncBaseFragment;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import com.tencent.qqpim.ui.home.DataManagementFragment;

/**
 * BELNONOR 首页
 */
public class BelnoNorHomeActivity extends PimBaseFragmentActivity implements View.OnClickListener
{
    public static final String TAG = "BelnoNorHomeActivity";
    /**
     * Intent extra key whose value is compared, case-sensitively, against SYNC_TAB, DATA_TAB and
     * FILE_TAB in handleJumpTab and sendJumpTabMessage; any other value is ignored.
     */
    public static final String JUMP_TAB = "jump_tab";
    public static final String SYNC_TAB = "sync";
    public static final String DATA_TAB = "data";
    public static final String FILE_TAB = "file";
    public static final String NEWS_TAB = "news";
    /**
     * Intent extra key for an int push action; 0 or absent means no action, and values 1 to 5 are
     * handled in handlePushAction.
     */
    public static final String PUSH_ACTION = "PUSH_ACTION";
    /**
     * When a result comes back with this request code and resultCode 0 (Activity.RESULT_CANCELED),
     * onActivityResult finishes the home screen.
     */
    public static final int BACK_REQUEST_CODE = 12345;
    public static final int SYNC_REQUEST_CODE = 12346;

    /**
     * Page indexes must match the order in which initFragments adds fragments and so the ViewPager
     * order: the file page is index 1 even though its tab view is home_page_tab4.
     */
    public static final int POSITION_SYNC = 0;
    public static final int POSITION_FILE = 1;
    public static final int POSITION_DATA = 2;
    /**
     * Current page index, kept in step by tab clicks, onPageSelected, jump2TargetFragment and
     * state restore; getShowingPosition returns it.
     */
    private int currentPosition = POSITION_SYNC;

    /**
     * When false, onClick ignores every tab tap and setPageChangeable also turns off swiping, so
     * the user cannot leave the current page.
     */
    private boolean pageChangeable = true;

    private HomePageAdapter pagerAdapter;
    private BelnoNorHomePageViewPager viewPager;

    private View syncTab;
    private TextView syncTabText;
    private ImageView syncTabIcon;

    private View dataTab;
    private TextView dataTabText;
    private ImageView dataTabIcon;

    private View fileTab;
    private ImageView fileRedDot;
    private TextView fileTabText;
    private ImageView fileTabIcon;

    private View tabBar;
    private View tabLine;

    public AccessibilityGuideLogic mAccessibilityGuideLogic;

    /**
     * Fragments indexed by the POSITION_ constants; onBackPressed, loadLazyFragment and initViews
     * index into it directly, so the list must keep all three entries in order.
     */
    private ArrayList<BelnoNorHomePageBaseFragment> pageFragments;
    private HomeMessageHandler mainHandler;
    /**
     * Optional target page taken from the "EXTRA_SERIALIZABLE" parcelable extra; handleJumperTask
     * jumps to its type whenever it is non-null.
     */
    private HomeTab jumperTask;

    private WifiStateManager backgroundTask;

    public static String EXTRA_EXIT_APP = "exit_app";

    /**
     * Static so it outlives this instance: the next onCreate that sees it true clears it and
     * finishes immediately, so it closes only one newly created home screen.
     */
    public static boolean sExitApp;

    private SmsPermissionHelper smsRecoverHelper;

    /**
     * Swipes and setCurrentItem calls both arrive here; onPageSelected copies the new page into
     * currentPosition and restyles the tabs so the bar follows the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            FileLog.logInfo(TAG, "onPageScrolled " + position);
        }

        @Override
        public void onPageSelected(int position)
        {
            FileLog.logInfo(TAG, "onPageSelected " + position);
            currentPosition = position;
            updateTabSelection(position);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            FileLog.logInfo(TAG, "onPageScrollStateChanged " + state);
        }
    };

    /**
     * Screen size in dp, first taken from the system display metrics in initViews and then
     * compared against each configuration change to detect folding or unfolding.
     */
    private int screenWidthDp = 0;
    private int screenHeightDp = 0;
    private boolean appInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Exit checks run right after super.onCreate and return before any view, handler or
        // registration is set up, which is why onDestroy null-checks backgroundTask and EventBus
        // registration.
        if (sExitApp) {
            FileLog.logInfo(TAG, "exitApp from sExitApp");
            sExitApp = false;
            finish();
            return;
        }

        try {
            // Reading extras is wrapped so that an exception while unparcelling the intent is
            // logged and startup continues instead of crashing.
            if (getIntent().getBooleanExtra(EXTRA_EXIT_APP, false)) {
                FileLog.logInfo(TAG, "exitApp from bundle extra");
                finish();
                return;
            }
        } catch (Exception e) {
            FileLog.logError(this.toString(), e.toString());
        }

        // appInitialized is an instance field, so privacy module initialization runs once for each
        // activity instance that gets this far.
        if (!appInitialized) {
            AppInitializer.initPrivacyModules(this.getApplication(), true);
            appInitialized = true;
        }

        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this has to stay above the layout call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }

        setContentView(R.layout.layout_belnonor_home_base);
        setTranslucentStatusBar();
        // initFragments must come before initViews: initViews hands pagerAdapter to the pager,
        // reads page names from pageFragments and sendJumpTabMessage posts to mainHandler, all
        // created in initFragments.
        initFragments();
        initViews();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 处理推送过来的带动作的 intent
        if (getIntent() != null && getIntent().getIntExtra(PUSH_ACTION, 0) != 0) {
            handlePushAction(getIntent().getIntExtra(PUSH_ACTION, 0));
        }
        // Runs after handlePushAction because that method may replace jumperTask; if a task is
        // present the pager jumps to its type without animation.
        handleJumperTask();
        StartupManager.getInstance().runStartupTasks(this);
        mAccessibilityGuideLogic = new AccessibilityGuideLogic();
        // Posts an empty message with what 4 to HomeMessageHandler four seconds after creation;
        // its handling is done by that handler.
        mainHandler.sendEmptyMessageDelayed(4, 4000L);
        doctorDetectLoginReturnNeedSync2();

        // Styles the tab bar for whatever page is current after any jump above; each call also
        // uploads usage data and starts the TaskScheduler.
        updateTabSelection(currentPosition);

        backgroundTask = new WifiStateManager();
        backgroundTask.register();

        MainThread2.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // Delayed three seconds so the base class's task description is applied after
                // startup work; it runs on the main thread.
                BelnoNorHomeActivity.super.applyTaskDescription();
            }
        }, 3000L);
        UsageReporter.reportUsage(BelnoNorHomeActivity.class.getSimpleName());

        try {
            // Wrapped so a failure while requesting the push upload token is only logged and does
            // not abort the rest of onCreate.
            PushInitializer.requestUploadToken(null);
        } catch (Exception e) {
            FileLog.logError(this.toString(), e.toString());
        }

        //主页面的跳转
        handleJumpTab();
    }

    /**
     * 监听后台服务推过来的软件更新信息，然后弹对应的更新dialog
     */
    private void doctorDetectLoginReturnNeedSync2() {
        // The listener is registered only when all three checks pass; otherwise no update dialog
        // can be triggered from here. Message arg1 1000 shows a notice only for a changed build,
        // 1001 always shows the update dialog.
        if (XiaomiDeviceChecker.isXiaomiCompatible()
                && MiuiJumpUtil.isMiuiMarketInstalled(AppContext.context)
                && !SyncInitUtil.isNeedRunInitSync()) {
            BackgroundServiceClient.getInstance().addListenerForType(new MessageListener() {

                @Override
                public void onMessage(Message msg) {
                    switch (msg.arg1) {
                        case 1000: {
                            showSoftUpdateIfChanged((SoftUpdateGalroDor) msg.obj);
                        }
                        break;
                        case 1001: {
                            showSoftUpdate((SoftUpdateGalroDor) msg.obj);
                        }
                        break;
                        default:
                            break;
                    }

                }
            }, 8213);
        }
    }

    //show    更新弹窗
    private void showSoftUpdate(SoftUpdateGalroDor galroDor) {
        UpdateHelper updateHelper = new UpdateHelper();
        updateHelper.saveVersion(galroDor);
        updateHelper.showUpdate(BelnoNorHomeActivity.this, galroDor);
    }

    //如果有更新与之前有不同，将其保存起来
    private void showSoftUpdateIfChanged(SoftUpdateGalroDor pSoftUpdateGalroDor) {

        // The last build number a notice was shown for, defaulting to 0. Example: stored 0 and
        // incoming newBuildNo 1234 stores 1234 and shows the notice; a second message with 1234
        // returns without showing anything.
        int lBuildNo = SharedPrefsSettings.getInstance().getInt("C_U_B_N", 0);
        if (pSoftUpdateGalroDor.newBuildNo == lBuildNo) {
            return;
        } else {
            SharedPrefsSettings.getInstance().putInt("C_U_B_N", pSoftUpdateGalroDor.newBuildNo);
            UpdateHelper updateHelper = new UpdateHelper();
            updateHelper.saveVersion(pSoftUpdateGalroDor);
            updateHelper.showUpdateNotice(BelnoNorHomeActivity.this, pSoftUpdateGalroDor);
        }
    }

    private void handleJumpTab() {
        Intent intent = getIntent();
        if (intent != null) {
            // For "file", the int extra "extra_tab" (default 0) becomes the jump type of a
            // FileHomeJumpTask, which replaces jumperTask and is acted on at once through
            // handleJumperTask.
            String jumpTab = intent.getStringExtra(JUMP_TAB);
            if (!TextUtils.isEmpty(jumpTab)) {
                //同步
                if (jumpTab.equals(SYNC_TAB)) {
                    jump2TargetFragment(POSITION_SYNC);
                } else if (jumpTab.equals(DATA_TAB)) {//数据管理
                    jump2TargetFragment(POSITION_DATA);
                } else if (jumpTab.equals(FILE_TAB)) {
                    int type = intent.getIntExtra("extra_tab", 0);
                    FileHomeJumpTask task = new FileHomeJumpTask();
                    task.setJumpType(type);
                    setJumperTask(task);
                    handleJumperTask();
                }
            }
        }
    }

    private void handlePushAction(int pushAction) {
        Intent tmpi = getIntent();

        if (tmpi != null) {
            // For action 1 the jumper task is taken only when the user is logged in and no forced
            // sync is pending; the condition reduces to logged in and not isForceSync, and
            // otherwise jumperTask is cleared.
            if (pushAction == 1) {
                // 强同步标识
                boolean isForceSync = false;

                // 是否强制同步
                if (SyncInitUtil.isNeedRunInitSync() || SyncInitUtil.shouldRunReflow()) {
                    isForceSync = true;
                }

                if (AccountInfo2.getInstance().isLogined()
                        && (!AccountInfo2.getInstance().isLogined() || !isForceSync)) {
                    jumperTask = (HomeTab) tmpi.getParcelableExtra("EXTRA_SERIALIZABLE");
                } else {
                    jumperTask = null;
                }

                // A jump target means the page must be reachable, so paging and the bottom bar are
                // re-enabled in case an earlier state had locked them.
                if (jumperTask != null) {
                    setPageChangeable(true);
                    setBottomBarVisible(true);
                }
            } else {
                // Every non-1 action, including 2 to 5, also takes the jumper task from the intent
                // before performing its own action below.
                jumperTask = (HomeTab) tmpi.getParcelableExtra("EXTRA_SERIALIZABLE");
                if (jumperTask != null) {
                    setPageChangeable(true);
                    setBottomBarVisible(true);
                }
            }

            // Each branch reports a usage count before acting, except action 5; actions above 5
            // only affect the jumper task.
            if (pushAction == 2) {
                SoftUseUploadController.reportCount(37901, false);
                Intent intent = new Intent(this, ImportAndExportActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing import/export screen and clears
                // the screens above it instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (pushAction == 4) {
                SoftUseUploadController.reportCount(37925, false);
                CouponChecker.showCouponDialog("500303", this);
            } else if (pushAction == 3) {
                SoftUseUploadController.reportCount(37933, false);
                CouponChecker.showCouponDialog("500302", this);
            } else if (pushAction == 5) {
                CallIdentActivity.jumpToMe(this);
            }
        }
    }

    private void setTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // On API 19 and above the translucent-status flag is ORed into the window's current
            // layout attributes, leaving other flags untouched.
            winParams.flags |= bits;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleJumpTab here and the force-update exit checks in
        // onStart read this new intent rather than the launch intent.
        setIntent(intent);
        // 带退出标记时直接结束
        try {
            if (intent.getBooleanExtra(EXTRA_EXIT_APP, false)) {
                finish();
                return;
            }
        } catch (Exception e) {
            FileLog.logError(this.toString(), e.toString());
        }


        if (intent != null) {
            // With a push action, handlePushAction decides the jumper task; without one, the task
            // comes straight from "EXTRA_SERIALIZABLE", and a null result leaves jumperTask null.
            int pushAction = intent.getIntExtra(PUSH_ACTION, 0);
            if (pushAction != 0) {
                handlePushAction(pushAction);
            } else {
                jumperTask = (HomeTab) intent.getParcelableExtra("EXTRA_SERIALIZABLE");
                if (jumperTask != null) {
                    setPageChangeable(true);
                    setBottomBarVisible(true);
                }
            }
        }
        handleJumperTask();
        // A force-update cancel or OK flag finishes the screen; both flags lead to the same
        // finish, and the jump handling below still runs afterwards.
        if (isForceUpdateCancelExit(intent)) {
            finish();
        } else if (isForceUpdateOkExit(intent)) {
            finish();
        }
        handleJumpTab();
    }

    /**
     * 强制更新Ok Exit的校验
     */
    private boolean isForceUpdateOkExit(Intent intent) {
        if (intent == null) {
            return false;
        }
        boolean force = intent.getBooleanExtra("exit_app_force_update_ok", false);
        if (intent != null && force) {
            return true;
        }
        return false;
    }

    /**
     * 强制更新Cancel Exit的校验
     */
    private boolean isForceUpdateCancelExit(Intent intent) {
        // Same test as isForceUpdateOkExit but for the "exit_app_force_update_cancel" extra, whose
        // value is also logged.
        if (intent == null) {
            return false;
        }
        boolean force = intent.getBooleanExtra("exit_app_force_update_cancel", false);
        FileLog.logInfo("isForceUpdateCancelToExit force intent : ", Boolean.toString(force));

        if (intent != null && force) {
            return true;
        }
        return false;
    }

    /**
     * 可以通过HomeTab定义固定展示的Fragment
     */
    public void handleJumperTask() {
        FileLog.logInfo(TAG, "handleJumperTask");
        if (jumperTask != null) {
            // The task's type is used directly as a page index, so it must be one of the POSITION_
            // constants.
            jump2TargetFragment(jumperTask.getType());
        }
    }

    /**
     * Sets currentPosition before moving the pager and jumps without smooth scrolling; tab styling
     * is left to the page-change listener.
     */
    public void jump2TargetFragment(int pos) {
        currentPosition = pos;
        viewPager.setCurrentItem(pos, false);
    }

    private void initFragments() {
        // jumperTask is read here, before any push handling, so a plain launch intent can already
        // choose the starting page.
        jumperTask = (HomeTab) getIntent().getParcelableExtra("EXTRA_SERIALIZABLE");
        mainHandler = new HomeMessageHandler(this);
        // Fragments are added at explicit indexes in POSITION_ order; reordering these lines would
        // shift every page lookup.
        pageFragments = new ArrayList<>(3);
        pageFragments.add(POSITION_SYNC, new SyncBaseFragment());
        pageFragments.add(POSITION_FILE, new FileMainFragment());
        pageFragments.add(POSITION_DATA, new DataManagementFragment());
        pagerAdapter = new HomePageAdapter(getSupportFragmentManager(), pageFragments);
    }

    private void updateTabSelection(int position) {
        switch (position) {
            case POSITION_SYNC: {
                // The sync page switches the status bar mode when MiuiJumpUtil.isMiuiVersion() is
                // true; the data page always uses false.
                if (MiuiJumpUtil.isMiuiVersion()) {
                    StatusBarUtil.setStatusBarMode(BelnoNorHomeActivity.this, true);
                } else {
                    StatusBarUtil.setStatusBarMode(BelnoNorHomeActivity.this, false);
                }
                syncTabText.setTextColor(getResources().getColor(R.color.belnonor_home_bottom_tab_text_selected));
                dataTabText.setTextColor(getResources().getColor(R.color.belnonor_home_bottom_tab_text_normal));
                fileTabText.setTextColor(getResources().getColor(R.color.belnonor_home_bottom_tab_text_normal));
                syncTabIcon.setImageResource(R.drawable.belnonor_home_page_sync_selected);
                dataTabIcon.setImageResource(R.drawable.belnonor_home_page_data_management_normal);
                fileTabIcon.setImageResource(R.drawable.file_tab_icon_normal);
                // The divider line above the tab bar is hidden on the sync page and shown on the
                // data page; the file page leaves it as it was.
                tabLine.setVisibility(View.INVISIBLE);
            }
            break;

            case POSITION_DATA: {

                StatusBarUtil.setStatusBarMode(BelnoNorHomeActivity.this, false);
                dataTabText.setTextColor(getResources().getColor(R.color.belnonor_home_bottom_tab_text_selected));
                syncTabText.setTextColor(getResources().getColor(R.color.belnonor_home_bottom_tab_text_normal));
                fileTabText.setTextColor(getResources().getColor(R.color.belnonor_home_bottom_tab_text_normal));
                dataTabIcon.setImageResource(R.drawable.belnonor_home_page_data_management_selected);
                syncTabIcon.setImageResource(R.drawable.belnonor_home_page_sync_normal);
                fileTabIcon.setImageResource(R.drawable.file_tab_icon_normal);
                tabLine.setVisibility(View.VISIBLE);
            }
            break;
            case POSITION_FILE: {
                // Selecting the file tab for the first time stores the flag and hides the red dot;
                // later selections skip this because the flag is already true.
                if (!SharedPrefsSettings.getInstance().getBoolean("F_M_T_R_D_S", false)) {
                    SharedPrefsSettings.getInstance().putBoolean("F_M_T_R_D_S", true);
                    fileRedDot.setVisibility(View.INVISIBLE);
                }
                fileTabText.setTextColor(getResources().getColor(R.color.belnonor_home_bottom_tab_text_selected));
                syncTabText.setTextColor(getResources().getColor(R.color.belnonor_home_bottom_tab_text_normal));
                dataTabText.setTextColor(getResources().getColor(R.color.belnonor_home_bottom_tab_text_normal));

                syncTabIcon.setImageResource(R.drawable.belnonor_home_page_sync_normal);
                dataTabIcon.setImageResource(R.drawable.belnonor_home_page_data_management_normal);
                fileTabIcon.setImageResource(R.drawable.file_tab_icon_select);
            }
            break;
            default:
                break;
        }
        // These two calls run for every tab change, not only for a specific page.
        SoftUseUploadManager.uploadImmediately();
        TaskScheduler.getInstance().start();
    }

    private void initViews() {
        tabBar = findViewById(R.id.home_tab);
        tabLine = findViewById(R.id.home_tab_line);
        viewPager = findViewById(R.id.home_view_pager);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, an offscreen limit of 3 exceeds the two neighbours that can exist, so
        // no page fragment is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(pageChangeListener);

        // sync
        syncTab = findViewById(R.id.home_page_tab2);
        syncTabText = findViewById(R.id.home_page_tab2_tv);
        syncTabIcon = findViewById(R.id.home_page_tab2_img);
        syncTabText.setText(pageFragments.get(POSITION_SYNC).getPageName());
        syncTab.setOnClickListener(this);

        // 数据管理
        dataTab = findViewById(R.id.home_page_tab3);
        dataTabText = findViewById(R.id.home_page_tab3_tv);
        dataTabIcon = findViewById(R.id.home_page_tab3_img);
        dataTabText.setText(pageFragments.get(POSITION_DATA).getPageName());
        dataTab.setOnClickListener(this);

        // 我的文件
        fileTab = findViewById(R.id.home_page_tab4);
        fileTabText = findViewById(R.id.home_page_tab4_tv);
        fileTabIcon = findViewById(R.id.home_page_tab4_img);
        fileRedDot = findViewById(R.id.file_red_dot);
        fileTabText.setText(pageFragments.get(POSITION_FILE).getPageName());
        fileTab.setOnClickListener(this);
        // Until the file tab is first selected, every run of initViews shows the red dot and
        // reports both exposure counts again.
        if (!SharedPrefsSettings.getInstance().getBoolean("F_M_T_R_D_S", false)) {
            fileRedDot.setVisibility(View.VISIBLE);
            SoftUseUploadController.reportCount(38117, false);
            SoftUseUploadController.reportCount(38166, false);
        }


        // Needs mainHandler, so it can only run after initFragments.
        sendJumpTabMessage();

        boolean isShowTips = SharedPrefsSettings.getInstance().getBoolean("NEWS_NEW_VERSION_POPUP_WINDOW_TIP", true);
        boolean isCloudEnable = NewsContentGuideObsv.getCmd().enabled;
        // The show-once flag defaults to true and is cleared before the popup is shown, so the tip
        // appears at most once even if showing it fails.
        if (isCloudEnable && isShowTips) {
            // 显示一次就不显示了
            SharedPrefsSettings.getInstance().putBoolean("NEWS_NEW_VERSION_POPUP_WINDOW_TIP", false);
            showNewsPopupWindowTip();
        }

        // 获取屏幕宽高
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Pixels divided by density give dp, and the cast truncates: 1080 px at density 2.75 is
        // 392.7, stored as 392.
        screenWidthDp = (int) (dm.widthPixels / dm.density);
        screenHeightDp = (int) (dm.heightPixels / dm.density);
    }

    /**
     * 新闻新版本页面弹狂
     */
    public void showNewsPopupWindowTip() {
        View popLayoutView = LayoutInflater.from(this).inflate(R.layout.layout_belnonor_home_news_popwindow, null, false);
        // The popup is focusable (last argument true), so it takes touch and key focus while
        // visible; tapping its container dismisses it.
        final PopupWindow popupWindow = new PopupWindow(popLayoutView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ViewGroup viewGroup = (ViewGroup) popLayoutView.findViewById(R.id.container_popup_window_qqpimhome_news);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        final View decorView = getWindow().getDecorView();
        // Posting to the decor view defers showing until the view is attached, since a popup needs
        // its window token; the isFinishing check avoids showing on a closing screen.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
                }
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a width change counts: a narrower screen sends triggerScreenFold over
        // GlobalChannel, a wider one triggerScreenUnfold. Example: 840 dp to 420 dp sends fold;
        // 420 dp back to 840 dp sends unfold.
        if (screenWidthDp != newConfig.screenWidthDp) {
            Log.i("qqpimconfig", "resource:折叠屏折叠了！！！！！");
            if (screenWidthDp > newConfig.screenWidthDp) {
                Object obj = JSONUtil.wrap("{\"headInfo\":{\"serviceName\":\"CommonUtilService\",\"methodName\":\"triggerScreenFold\"}}");
                final String jsonStr = (String) obj;
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        GlobalChannel.getInstance().sendMessage(jsonStr);
                    }
                });
            } else {
                Object obj = JSONUtil.wrap("{\"headInfo\":{\"serviceName\":\"CommonUtilService\",\"methodName\":\"triggerScreenUnfold\"}}");
                final String jsonStr = (String) obj;
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        GlobalChannel.getInstance().sendMessage(jsonStr);
                    }
                });
            }
            // Storing the new size makes the next change compare against this configuration, so
            // repeated changes to the same width send nothing.
            screenWidthDp = newConfig.screenWidthDp;
            screenHeightDp = newConfig.screenHeightDp;
        } else if (screenHeightDp != newConfig.screenHeightDp) {
        }
    }

    /**
     * 根据Intent向Handler发送切换tab的消息
     */
    private void sendJumpTabMessage() {
        // A message with what 1 and arg1 2 is always sent first; the optional tab message below is
        // queued behind it on the same handler, so it is handled afterwards.
        Message msgToDefault = Message.obtain();
        msgToDefault.what = 1;
        msgToDefault.arg1 = 2;
        mainHandler.sendMessage(msgToDefault);

        // 根据Intent，加入消息，主界面默认显示相应的tab
        Intent intent = getIntent();
        if (intent != null) {
            String tag = intent.getStringExtra(JUMP_TAB);
            // Only sync and data produce a what 2 message carrying the page index; the file tab is
            // handled through handleJumpTab instead.
            if (!TextUtils.isEmpty(tag)) {
                // 同步
                if (tag.equals(SYNC_TAB)) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.arg1 = POSITION_SYNC;
                    mainHandler.sendMessage(msg);
                } else if (tag.equals(DATA_TAB)) {// 数据管理
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.arg1 = POSITION_DATA;
                    mainHandler.sendMessage(msg);
                }
            }
        }
    }

    // 提供按钮点击的监听
    @Override
    public void onClick(View v) {
        // 设置是否可以滑动
        if (!pageChangeable) {
            // Tab taps are dropped while paging is locked; otherwise each tap moves with a smooth
            // scroll only if it is not already on that page.
            return;
        }
        final int id = v.getId();
        if (id == R.id.home_page_tab2) { // 同步
            if (currentPosition != POSITION_SYNC) {
                currentPosition = POSITION_SYNC;
                viewPager.setCurrentItem(POSITION_SYNC);
            }

        } else if (id == R.id.home_page_tab3) { // 数据管理
            if (currentPosition != POSITION_DATA) {
                currentPosition = POSITION_DATA;
                viewPager.setCurrentItem(POSITION_DATA);
            }

        } else if (id == R.id.home_page_tab4) { //我的文件
            if (currentPosition != POSITION_FILE) {
                currentPosition = POSITION_FILE;
                viewPager.setCurrentItem(POSITION_FILE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.logInfo("MAIN EXPOSED", "_EMID_BELNONOR_Pim_Home_Activity_Exposed");
        // Counts and the device profile (SDK level, CPU model, core count, total memory) are
        // reported on every resume, not only the first.
        SoftUseUploadController.reportCount(33599, false);
        SoftUseUploadController.reportStringParams(34565, true,
                String.valueOf(Build.VERSION.SDK_INT), PlatformInfo.getCpuModel(), PlatformInfo.getCpuCoreNum(), PlatformInfo.getTotalMemory());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the stopped state re-dispatches the page-selected callback for the
        // current page through the adapter.
        pagerAdapter.dispatchPageSelected(viewPager.getCurrentItem());
    }

    public void loadLazyFragment(int index) {
        // Does nothing for a finishing or destroyed activity; isDestroyed exists only from API 17,
        // hence the version check.
        if (isFinishing()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }

        // index must be a valid POSITION_ value or the list lookup throws; clearing
        // shouldDispatchStart comes before the pager's lazy load of that page.
        pageFragments.get(index).shouldDispatchStart = false;
        viewPager.loadLazy(index);
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public HomeTab getJumperTask() {
        return jumperTask;
    }

    public void setJumperTask(HomeTab jumperTask) {
        this.jumperTask = jumperTask;
    }

    public void setBottomBarVisible(boolean visible) {
        FileLog.logInfo(TAG, "setBottomBarVisible " + visible);
        // Showing the bar re-enables swiping and hiding it disables swiping, but pageChangeable
        // and tab taps are not changed here.
        if (visible) {
            tabBar.setVisibility(View.VISIBLE);
            viewPager.setScrollable(true);
        } else {
            tabBar.setVisibility(View.GONE);
            viewPager.setScrollable(false);
        }
    }

    /**
     * 返回键交由当前展示的fragment处理
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity closes on back only if the current
        // fragment finishes it.
        pageFragments.get(viewPager.getCurrentItem()).handleBackPress();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (DeviceCompat.isDeviceSupported(this)) {
            // The helper is created once per instance and reused on later starts.
            if (smsRecoverHelper == null) {
                smsRecoverHelper = new SmsPermissionHelper(this);
            }
            // When this app is the default SMS app the dialog is shown on every start, and only
            // while the activity is not finishing and a dialog was built.
            if (smsRecoverHelper.isDefaultSmsApp()) {
                Dialog smsRecoverDialog = createSmsRecoverDialog(R.string.str_sms_recover_permission_wording, R.string.str_sms_recover_permission_confirm);
                if (!this.isFinishing() && smsRecoverDialog != null) {
                    smsRecoverDialog.show();
                }
            }
        }

        Intent intent = getIntent();
        // Checks the force-update exit flags on each start, so an intent carrying either flag
        // closes the screen even when it came through onNewIntent.
        if (isForceUpdateCancelExit(intent)) {
            finish();
        } else if (isForceUpdateOkExit(intent)) {
            finish();
        }
    }

    private Dialog createSmsRecoverDialog(int resDescriptionId, int resButtonId) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(BelnoNorHomeActivity.this, BelnoNorHomeActivity.class);
        builder.setMessageRes(R.string.str_sms_request_permission_title)
                .setSecondaryMessageRes(resDescriptionId)
                .setMaxHeight(R.drawable.sms_dialog_img)
                .setOutlined(true)
                .setPositiveButtonRes(resButtonId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restoring the default SMS app is only attempted on API 19 and above,
                        // where the default SMS app role exists; the dialog is dismissed either
                        // way.
                        if (PlatformInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
                            smsRecoverHelper.restoreDefaultSmsApp();
                        }
                        dialog.dismiss();
                    }
                });
        return builder.create(8);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 处理当dialog展示的时候
     */
    public void handleDialogShow() {
        // Both dialog hooks act only on the page currently shown by the pager.
        pagerAdapter.notifyDialogShown(viewPager.getCurrentItem());
    }

    /**
     * 处理当dialog消失的时候
     */
    public void handleDialogDismiss() {
        pagerAdapter.resumePage(viewPager.getCurrentItem());
    }

    /**
     * 设置页面是否可以切换
     *
     * @param flag
     */
    public void setPageChangeable(boolean flag) {
        // Stores the flag used by onClick and applies the same value to swipe scrolling, locking
        // or unlocking both together.
        pageChangeable = flag;
        viewPager.setScrollable(flag);
    }

    /**
     * 获取正在显示的界面位置
     *
     * @return int 当前显示的界面位置
     */
    public int getShowingPosition() {
        return currentPosition;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Saves only the page index under "Current_Page".
            outState.putInt("Current_Page", currentPosition);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the current value when no page was saved, then moves the pager if
            // views already exist.
            currentPosition = savedInstanceState.getInt("Current_Page", currentPosition);
            if (viewPager != null) {
                viewPager.setCurrentItem(currentPosition);
            }
        }
    }

    /**
     * @param context 设置权限管理
     */
    public void getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and above open the app's system details page by package URI; older versions use
        // the legacy InstalledAppDetails component with the package name as an extra.
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");

            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在QQPimHomeActivity，有销毁动作时，将记录的集合清空
        if (!PelneVioUtil.isOfflineReady()) {
            final String INSTALL_SUCCESS_ITEMS = "INSTALL_SUCCESS_ITEMS";
            SharedPrefsSettings.getInstance().putStringList(INSTALL_SUCCESS_ITEMS, new ArrayList<String>());
        }
        DownloadCenter.getInstance().resumeAll();
        // Null and registration checks cover an instance that finished early in onCreate before
        // creating these.
        if (backgroundTask != null) {
            backgroundTask.unregister();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Resets the backup manager's mobile-data setting to null when the home screen goes away.
        BackupManager2.getInstance().allowMobileData = null;
    }

    /***
     * 接收活动结果，响应startActivityForResult()
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        FileLog.logInfo(TAG, "onActivityResult:" + requestCode + " " + resultCode);
        switch (requestCode) {
            case BACK_REQUEST_CODE:
                // Only BACK_REQUEST_CODE is handled; every other request code is ignored.
                if (resultCode == 0) {
                    finish();
                }
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TaskIdHolder taskIdHolder) {
        // Without read storage access, read and write storage are requested with a rationale; the
        // action runs only after they are granted, and a denial shows a toast posted to the main
        // thread.
        if (PermissionChecker.checkSelfPermission(AppContext.context, Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_DENIED) {
            Log.i(TAG, "showDialog: ");
            (new PermissionRequest.PermissionRequestBuilder().with(this)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).rationaleTips(R.string.rationale_file)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            FileLog.logInfo("TAG", "onAllowed    ");
                            handleCallerAction(taskIdHolder);
                        }

                        @Override
                        public void onDenied(List<String> perms) {
                            FileLog.logInfo("TAG", "onDenied    " + perms);
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AppContext.context, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).build()).request();

        } else {
            handleCallerAction(taskIdHolder);
        }
    }

    private void handleCallerAction(TaskIdHolder taskIdHolder) {
        // Each task id uses a fresh Caller: 1 initializes, 2 starts and 3 stops the module; other
        // ids do nothing.
        switch (taskIdHolder.taskId) {
            case 1:
                Caller caller = new Caller();
                caller.initModule(AppContext.context);
                break;
            case 2:
                Caller caller1 = new Caller();
                caller1.startModule(AppContext.context);
                break;
            case 3:
                Caller caller2 = new Caller();
                caller2.stopModule(AppContext.context);
                break;
            default:
                break;
        }
    }
}
