/*
 * Runs the file home screen: a three-page ViewPager with a TabLayout for the local, cloud and
 * tools pages, plus a floating button that becomes a spinning progress badge while backups,
 * downloads or conversions run. onCreate binds the views, builds the tabs from the launch intent's
 * EXTRA_TAB, registers on the EventBus, starts a file scan and reads the three task counts.
 * EventBus events then update those counts, trigger rescans, finish the activity or show a popup.
 * Intent values below 3 select a page, and other values go through openTarget to a fragment, the
 * transfer center or the arrange-check screen. Selecting the cloud page without a login shows a
 * login dialog, and cancelling that dialog returns the pager to page 0.
 */
package com.tencent.belnonor.file.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tencent.belnonor.FileMgr;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.file.checker.ArrangeCheckActivity;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionManager;
import com.tencent.belnonor.file.ui.cloud.CloudFragment;
import com.tencent.qqpim.file.ui.fileconversion.FileToolsFragment;
import com.tencent.qqpim.file.ui.fileconversion.VipStatusChecker;
import com.tencent.belnonor.file.ui.main.components.FileBaseScrollView;
import com.tencent.belnonor.file.ui.main.components.FileScrollFirstGuide;
import com.tencent.belnonor.file.ui.search.ui.SearchActivity;
import com.tencent.belnonor.file.ui.search.ui.SearchSelectedFragment;
import com.tencent.belnonor.file.ui.viewpager.FilePagerAdapter;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import common.display.StatusBarUtil;

import model.IntHolder;
import model.ValueHolder;
import model.ScanFinishedEvent;
import model.ScanRequestEvent;
import model.KeyValueListener;
import model.FinishActivityEvent;

import download.FileDownloadCenter;

import app.upload.FileUploadCenter;

import filecheck.ScanTasks;
import filecheck.FileArrangeCheckTask;

import app.model.holder.IntHolderB;
import app.model.holder.EmptyHolder;

import app.share.PrefsCache;
import app.share.PermissionGuide2;
import common.display.ScreenUtil;

import app.filesearch.BackupManager;

import file.FileDataBroadcaster;

import app.report2.SoftUseUploadController;

import account.AccountInfo2;
import account.AccountApiProvider;

import prefs.SharedPrefsSettings;

import cache.NewFileCacheStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileHomeActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Intent extra holding the page or action index; initialize reads it with the local page as
     * default, and onNewIntent reads it with 0 as default.
     */
    public static final String EXTRA_TAB = "extra_tab";
    /**
     * Intent extra read only for TRANSFER_CENTER_TAB, where it is passed on as the tab to open in
     * the transfer center; it defaults to 0.
     */
    public static final String EXTRA_VALUE = "extra_value";
    /**
     * 本地
     */
    public static final int EXTRA_VALUE_LOCAL_TAB = 0;
    /**
     * 云空间
     */
    public static final int EXTRA_VALUE_CLOUD_TAB = 1;
    /**
     * 文件工具
     */
    public static final int EXTRA_VALUE_FILE_CONVERSION_TAB = 2;

    /**
     * 打开新增文件的选择页面
     */
    public static final int EXTRA_VALUE_LOCAL_FILE_SELECTED = 3;
    /**
     * Not a page index: because it is 3 or more, isTabPosition rejects it and it is routed through
     * openTarget to the transfer center.
     */
    public static final int TRANSFER_CENTER_TAB = 10; //传输中心

    /**
     * 打开 {@link ArrangeCheckActivity}
     */
    public static final int EXTRA_VALUE_ARRANGE_CHECK = 4;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FilePagerAdapter pagerAdapter;
    private ImageView fabButton;
    private LinearLayout progressLayout;
    private ImageView searchButton;
    /**
     * Set once the permission guide reports the permission allowed; after that, onResume no longer
     * runs the permission check.
     */
    boolean hasShownToast = false;
    /**
     * Position of the last selected page; it stays -1 until the pager's page listener first fires.
     */
    private int currentTabId = -1;
    private Dialog loginDialog = null;
    private ImageView vipButton;
    private ImageView progressIcon;
    private TextView progressLabel, progressCount;
    /**
     * Running task counts; any non-zero count swaps the floating button for the progress badge.
     * They are seeded in initialize and refreshed by the EventBus handlers.
     */
    private int backupCount, downloadCount, conversionCount;
    private LoadingDialog loadingDialog;
    private View guideView;
    public static boolean isForeground;
    /**
     * Page indicator dots of the first-run guide; they are only set while showGuideDialog builds
     * it, and foldListener recolors them.
     */
    private ImageView guideFirstIcon = null, guideSecondIcon = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activityFileHome);
        initialize();
        VipStatusChecker.refreshVipStatus();

    }

    private void initialize() {
        // Views must be bound first, because initTabs and updateProgressState use the pager, tab
        // layout, floating button and progress views.
        bindViews();
        int index = 0;
        Intent intent = getIntent();
        if (intent != null) {
            index = intent.getIntExtra(EXTRA_TAB, EXTRA_VALUE_LOCAL_TAB);
        }
        // Builds the tabs and either selects the requested page or, for values of 3 and up, runs
        // that value's action.
        initTabs(index);
        EventBus.getDefault().register(this);
        // First scan runs without the arrange check; the permission guide's cancel path later
        // rescans with it.
        startScan(false);

        ScanTasks.runAllAsync();
        // Counts are seeded from the task managers so the badge is correct before the first count
        // event arrives.
        downloadCount = FileDownloadCenter.getInstance().countInProgress();
        backupCount = FileUploadCenter.getInstance().getActiveTaskCount();
        conversionCount = ConversionManager.getInstance().countRunningItems();
        updateProgressState();
        SoftUseUploadController.reportCount(35807, false);
        if (AccountApiProvider.getAccount().isLogined()) {
            SoftUseUploadController.reportCount(36287, false);
        } else {
            SoftUseUploadController.reportCount(36288, false);
        }
        // The flag reads true only until the put below, so the first visit reports one id and
        // every later visit reports the other.
        if (PrefsCache.getInstance().getBoolean("FILE_BACKUP_IS_FIRST_IN", true)) {
            SoftUseUploadController.reportCount(36317, false);
        } else {
            SoftUseUploadController.reportCount(36318, false);
        }
        PrefsCache.getInstance().putBoolean("FILE_BACKUP_IS_FIRST_IN", false);

        // 如果是点击云空间，判断是否登录,如果没有登录,则显示登录弹框;
        Intent cloudIntent = getIntent();
        // If selecting the page in initTabs already showed the dialog, the isShowing check keeps a
        // second one from being stacked on top.
        if (cloudIntent != null && cloudIntent.getIntExtra(EXTRA_TAB, EXTRA_VALUE_LOCAL_TAB) == FileHomeActivity.EXTRA_VALUE_CLOUD_TAB) {
            if (!AccountInfo2.getInstance().isLogined() && (loginDialog == null || !loginDialog.isShowing())) {
                showLoginDialog(false);
            }
        }

        String action = "";
        if (getIntent() != null) {
            // nullToEmpty lets the equals below run even when the intent has no action.
            action = StringUtil.nullToEmpty(getIntent().getAction());
        }

        if (action.equals(Intent.ACTION_VIEW)) {
            SoftUseUploadController.reportCount(36806, false);
            SoftUseUploadController.reportCount(37637, false);
            SoftUseUploadController.reportCount(37749, false);
        }
    }

    /**
     * Handles launch values that are not pages; a value below 3 returns at once. Unknown values
     * fall to the default case and do nothing.
     */
    private void openTarget(int index) {
        if (isTabPosition(index))
            return;
        switch (index) {
            case EXTRA_VALUE_LOCAL_FILE_SELECTED:
                FragmentManager manager = getSupportFragmentManager();
                if (manager == null) {
                    return;
                }
                SearchSelectedFragment fragment = new SearchSelectedFragment();
                Bundle bundle = new Bundle();

                // New files cached under this key go to the selection fragment as its preselected
                // list, along with every known local file.
                List<LocalFileInfo> fileInfoList = NewFileCacheStore.getInstance().loadList("KEY_SAVE_NEW_ADDITION_FILEINFO_LIST", LocalFileInfo.class);
                bundle.putParcelableArrayList("SELECTED_FILES", (ArrayList<? extends Parcelable>) fileInfoList);
                bundle.putInt("jump_from", 4);
                fragment.setArguments(bundle);
                fragment.setFiles(LocalUniqueIdMap.getInstance().getLocalFiles());

                // The fragment covers the whole content area and goes on the back stack, so Back
                // returns to the tabs; commitAllowingStateLoss lets the commit go through even
                // after the state has been saved.
                manager.beginTransaction().replace(android.R.id.content, fragment, "search").addToBackStack(null).commitAllowingStateLoss();
                break;
            case TRANSFER_CENTER_TAB:
                // Reads the current intent, which onNewIntent replaces first, so a relaunch uses
                // its own EXTRA_VALUE.
                int transitTab = getIntent().getIntExtra(FileHomeActivity.EXTRA_VALUE, 0);
                BackupManager.getInstance().showBackupAt(FileHomeActivity.this, transitTab);
                break;
            case EXTRA_VALUE_ARRANGE_CHECK:
                ArrangeCheckActivity.jumpToMe(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The check keeps unregister from running for a subscriber the bus does not hold.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.i("FileHomeActivity", "onResume: ");
        super.onResume();
        // Closes any loading dialog still open when the activity comes back.
        dismissLoadingDialog();
        // Only reshows a dialog that was created earlier and is no longer showing; when no dialog
        // exists yet, nothing is shown here.
        if (viewPager.getCurrentItem() == EXTRA_VALUE_CLOUD_TAB
                && (!AccountInfo2.getInstance().isLogined())
                && loginDialog != null && loginDialog.isShowing() == false)
            showLoginDialog(false);

        // 检查文件权限
        if (!hasShownToast) {
            // Runs on every resume until the allowed callback sets hasShownToast.
            PermissionGuide2.checkPermission(this, new PermissionGuide2.GuideListener() {
                @Override
                public void onCanceled() {
                    // Cancelling the guide still rescans, this time with the arrange check.
                    startScan(true);
                }

                @Override
                public void onAllowed() {
                    // Set before the toast is posted, so later resumes skip the check; the toast
                    // goes through runOnUiThread in case the callback arrives off the main thread.
                    hasShownToast = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FileHomeActivity.this, R.string.permissionToast, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onDenied() {

                }
            }, R.string.permissionRequestTip);
        }
    }

    /**
     * Scans using the id map's scan, selected, white and black lists. When the static flag is off,
     * nothing runs and no ScanFinishedEvent is posted. With arrange true, the arrange check runs
     * before the results are published.
     */
    public void startScan(final boolean arrange) {
        if (!Caller.scanEnabled) {
            return;
        }
        Caller manager = new Caller();
        manager.scanFiles(new FileMgr.ResultCallback() {
            @Override
            public void onResult(int fileCount) {
                manager.reset();
                // More than 10 files counts as enough: 11 files publish at once, while 10 or fewer
                // fall through to the full scan in runBackgroundScan.
                if (fileCount > 10) {
                    if (arrange) {
                        // Called directly, so the check finishes on the callback's thread before
                        // the UI work is queued.
                        new FileArrangeCheckTask().run();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            SoftUseUploadController.reportCount(36277, false);
                            // Tells subscribers on the main thread that scan results are ready;
                            // the data broadcast follows.
                            EventBus.getDefault().post(new ScanFinishedEvent());
                            FileDataBroadcaster.sendDataBroadcast();
                        }
                    });
                } else {
                    runBackgroundScan(arrange);
                }
            }
        }, LocalUniqueIdMap.getInstance().getScanItems(), LocalUniqueIdMap.getInstance().getSelectedItems(), LocalUniqueIdMap.getInstance().getWhiteList(),
                LocalUniqueIdMap.getInstance().getBlackList());
    }

    /**
     * 首次扫描到的文件不多于10个时再次扫描
     */
    private void runBackgroundScan(final boolean arrange) {
        // Uses the same four lists as startScan but calls scanAllFiles instead.
        Caller manager = new Caller();
        manager.scanAllFiles(new FileMgr.ResultCallback() {
            @Override
            public void onResult(int fileCount) {
                if (arrange) {
                    new FileArrangeCheckTask().run();
                }
                SoftUseUploadController.reportCount(36278, false);
                // Sets a settings flag once the full scan completes.
                SharedPrefsSettings.getInstance().putBoolean("S_F_D", true);
                FileDataBroadcaster.sendDataBroadcast();
                // Unlike startScan, this path sends the event and the broadcast from the
                // callback's own thread, not through runOnUiThread.
                manager.reset();
                EventBus.getDefault().post(new ScanFinishedEvent());
            }
        }, LocalUniqueIdMap.getInstance().getScanItems(), LocalUniqueIdMap.getInstance().getSelectedItems(), LocalUniqueIdMap.getInstance().getWhiteList(),
                LocalUniqueIdMap.getInstance().getBlackList());
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        fabButton = (ImageView) findViewById(R.id.fabButton);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        searchButton = (ImageView) findViewById(R.id.searchButton);
        fabButton.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.topbar);
        topbar.setTitleText(R.string.fileHomeTitle);
        topbar.setStyle(4);
        topbar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back in the top bar closes the activity.
                finish();
            }
        });
        progressIcon = (ImageView) findViewById(R.id.progressIcon);
        progressLabel = (TextView) findViewById(R.id.progressLabel);
        progressCount = (TextView) findViewById(R.id.progressCount);

        //首次进入应用展示使用引导
        if (PrefsCache.getInstance().getBoolean("K_I_F_L", true)) {
            PrefsCache.getInstance().putBoolean("K_I_F_L", false);
            showGuideDialog();
        }

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(35810, false);
                // Opens search with an empty query.
                SearchActivity.start(FileHomeActivity.this, "");
            }
        });
    }

    /**
     * 更新进度的状态
     */
    private void updateProgressState() {
        // With all three counts at zero, the plain button returns and the spin stops;
        // clearAnimation is needed because the infinite rotation would otherwise keep running.
        if (backupCount == 0 && downloadCount == 0 && conversionCount == 0) {
            fabButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            progressIcon.clearAnimation();
            return;
        }
        fabButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // Turns the icon once around its center every 1200 ms, forever and at constant speed; each
        // count change starts a new animation that replaces the old one.
        RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        rotate.setDuration(1200);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        progressIcon.startAnimation(rotate);
        // Only one count is shown, in priority order backup, then download, then conversion: with
        // counts 0, 2 and 5, the label reads download and the count shows 2.
        if (backupCount != 0) {
            progressLabel.setText("备份");
            progressCount.setText(String.valueOf(backupCount));
        } else if (downloadCount != 0) {
            progressLabel.setText("下载");
            progressCount.setText(String.valueOf(downloadCount));
        } else {
            progressLabel.setText("转换");
            progressCount.setText(String.valueOf(conversionCount));
        }
    }

    public int getCurrentTabId(){
        return this.currentTabId;
    }

    private void initTabs(int index) {
        // The adapter is built with 3 pages, which matches the cutoff of 3 in isTabPosition.
        pagerAdapter = new FilePagerAdapter(getSupportFragmentManager(), 3);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps every page's fragment alive while other pages are shown, so switching
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i("FileHomeActivity", "onPageSelected: " + position);
                // Records the page and ties the login dialog to it: page 1 without a login shows
                // the dialog, and any other page, or a logged-in user, dismisses it.
                currentTabId = position;

                if (currentTabId == EXTRA_VALUE_CLOUD_TAB
                        && (!AccountInfo2.getInstance().isLogined())) {
                    showLoginDialog(false);
                } else {
                    dismissLoginDialog();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);

        FileLog.logInfo("FileHomeActivity", "mTabLayout.getTabCount():" + tabLayout.getTabCount());
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Each tab gets the adapter's custom view, whose tab_title text is bolded when
                // selected and reset when unselected.
                tab.setCustomView(pagerAdapter.createTabView(i, this));
            }
        }
        // The initial tab is bolded by hand here, because the selection listener is added only
        // afterwards.
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null && tab.getCustomView() != null) {
            ((TextView) tab.getCustomView().findViewById(R.id.tab_title)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    ((TextView) customView.findViewById(R.id.tab_title)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                // The cloud tab is recognized by comparing the title text with the adapter's
                // second title, not by position.
                if (((TextView) customView.findViewById(R.id.tab_title)).getText().equals(pagerAdapter.titles[1])) {
                    SoftUseUploadController.reportCount(36076, false);
                    if (viewPager.getCurrentItem() == EXTRA_VALUE_CLOUD_TAB
                            && AccountInfo2.getInstance().isLogined()) {
                        if (CloudFragment.cloudDataLoaded) {
                            SoftUseUploadController.reportCount(36319, false);
                        }
                    }
                }

                // Page 2 puts the tools icon on the floating button and other pages put the add
                // icon; the same choice is repeated below for the starting index.
                if(tab.getPosition() == 2){
                    fabButton.setImageResource(R.color.fabToolsIcon);
                }else {
                    fabButton.setImageResource(R.color.fabAddIcon);
                }
                toggleToolsFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    ((TextView) customView.findViewById(R.id.tab_title)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        if (index == 2) {
            fabButton.setImageResource(R.color.fabToolsIcon);
        } else {
            fabButton.setImageResource(R.color.fabAddIcon);
        }
        Log.i("TabTest", "initTabLayout: " + index);
        // Starts or stops the tools banner for the starting index, as the tab listener does for
        // later selections.
        toggleToolsFragment(index);
        // For a non-page value such as 4, the pager stays on page 0 and openTarget launches the
        // arrange-check screen.
        if (isTabPosition(index)) {
            viewPager.setCurrentItem(index);
        } else {
            //处理不是tab的动作
            openTarget(index);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so openTarget reads EXTRA_VALUE from this intent rather than from
        // the one that created the activity.
        setIntent(intent);
        if (intent != null) {
            // Defaults to 0, the local page, when the extra is absent.
            int index = intent.getIntExtra(EXTRA_TAB, 0);
            if (isTabPosition(index)) {
                viewPager.setCurrentItem(index);
            } else {
                //处理不是tab的动作
                openTarget(index);
            }
        }
    }

    /**
     * 登录提示框
     */
    private void showLoginDialog(final boolean clearvip) {
        // Skipped while finishing, so no dialog is attached to a closing activity.
        if (isFinishing())
            return;
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, FileHomeActivity.class);
        // The clearvip flag reaches the login flow as a clickvip entry in the bundle, which is the
        // same key the KeyValueListener handler reads.
        dialogBuilder.setSecondaryMessage("立即登录,开启云空间").setMessage("登录提示").setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle params = new Bundle();
                if (clearvip) {
                    params.putBoolean("clickvip", true);
                }
                BackupManager.getInstance().showLoginDialog(params, null, FileHomeActivity.this);
            }
        });

        // Each call builds a new dialog and overwrites the field, so dismissLoginDialog only
        // reaches the latest one.
        loginDialog = dialogBuilder.create(1);

        loginDialog.setCancelable(true);
        loginDialog.show();
        // Cancelling the dialog sends the pager back to page 0, so the cloud page is not left open
        // without a login.
        loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                viewPager.setCurrentItem(0);
            }
        });
    }

    private void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the button and the badge open the transfer center at the selected tab plus one:
        // page 0 opens it at 1, and page 2 opens it at 3.
        if (v.getId() == R.id.fabButton || v.getId() == R.id.progressLayout) {
            //打开传输中心页面
            BackupManager.getInstance().showBackupAt(FileHomeActivity.this, tabLayout.getSelectedTabPosition() + 1);
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Recolors the guide's two dots as it scrolls: both are reset first, then page 1 or 2 gets the
     * selected color; any other id leaves both normal.
     */
    private FileBaseScrollView.OnFoldFinishListener foldListener = new FileBaseScrollView.OnFoldFinishListener() {
        @Override
        public void onPageChanged(int pageId) {

            guideFirstIcon.setBackgroundResource(R.color.guideDotNormal);
            guideSecondIcon.setBackgroundResource(R.color.guideDotNormal);
            switch (pageId) {
                case 1:
                    guideFirstIcon.setBackgroundResource(R.color.guideDotSelected);
                    break;
                case 2:
                    guideSecondIcon.setBackgroundResource(R.color.guideDotSelected);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFoldFinished() {

        }
    };

    /**
     * 首次进入app展示引导
     */
    private void showGuideDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, then handed to the dialog as its custom view.
        guideView = inflater.inflate(R.layout.guideDialog, null, false);
        ((FileScrollFirstGuide) guideView.findViewById(R.id.scrollGuide)).setOnFoldFinishListener(foldListener);
        guideFirstIcon = (ImageView) guideView.findViewById(R.id.guideFirstIcon);
        guideSecondIcon = (ImageView) guideView.findViewById(R.id.guideSecondIcon);
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, getClass());
        dialogBuilder.setMessage("").setCustomView(guideView).setOutlined(true)
                .setPositiveButtonRes(R.string.guideConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming drops the field's reference to the guide view before
                        // dismissing the dialog.
                        guideView = null;
                        dialog.dismiss();
                    }
                });
        Dialog dialog = dialogBuilder.create(10);
        dialog.show();

    }


    /**
     * Each count handler runs on the main thread, so it can update the badge views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ValueHolder valueHolder) {
        downloadCount = valueHolder.value;
        updateProgressState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntHolder intHolder) {
        backupCount = intHolder.count;
        updateProgressState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntHolderB intHolder) {
        conversionCount = intHolder.value;
        updateProgressState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanRequestEvent event) {
        // Lets other code request a rescan; the event's checked flag becomes the arrange argument.
        startScan(event.checked);
    }

    /**
     * Sticky, so a bundle posted before registration is still delivered when initialize registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(KeyValueListener kvl) {
        if (kvl.value != null && kvl.value instanceof Bundle) {
            boolean clickVip = ((Bundle) kvl.value).getBoolean("clickvip", false);
            // Clicks only when the bundle asks for it and the button reference is set.
            if (clickVip && vipButton != null) {
                vipButton.performClick();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishActivityEvent event) {
        Log.i("WechatAppJumpUtils", "isActivityExist event: ");
        finish();
    }

    /**
     * Also sticky, so an earlier post shows the popup right after registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EmptyHolder holder) {
        showPopupMenu();
    }

    private void showPopupMenu() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.vipPopup, null);
        PopupWindow mPopupWindow = new PopupWindow(this);
        mPopupWindow.setContentView(contentView);
        // Makes a 105 by 35 dp window with a transparent background that is closed by outside
        // touches, placed 60 dp right of and 10 dp above the point just below the floating
        // button's left edge.
        mPopupWindow.setWidth(ScreenUtil.dpToPx(105.0F));
        mPopupWindow.setHeight(ScreenUtil.dpToPx(35.0F));
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAsDropDown(fabButton, ScreenUtil.dpToPx(60.0F), -ScreenUtil.dpToPx(10.0F));
    }

    /**
     * Values below 3 count as pages: 0, 1 and 2, and negatives too; 3, 4 and 10 go to openTarget.
     */
    public boolean isTabPosition(int index) {
        return index < 3;
    }

    private void toggleToolsFragment(int position) {
        // Item 2 of the adapter is the share page; only a tools page there has a banner.
        if (!(pagerAdapter.getItem(2) instanceof FileToolsFragment)) {
            return;
        }
        // The banner runs only while page 2 is selected and is stopped on any other page.
        if (position == 2) {
            FileToolsFragment fragment = (FileToolsFragment) pagerAdapter.getItem(2);
            fragment.startBanner();
            SoftUseUploadController.reportCount(36848, false);
            SoftUseUploadController.reportCount(36923, false);
        } else {
            FileToolsFragment fragment = (FileToolsFragment) pagerAdapter.getItem(2);
            fragment.stopBanner();
        }
    }
}
