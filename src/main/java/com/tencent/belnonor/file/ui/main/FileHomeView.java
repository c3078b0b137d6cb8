/*
 * Runs the file home screen: a three-page pager with tabs, a search icon, and an add button that
 * is swapped for a spinning progress badge while backup, download or conversion tasks are running.
 * attach stores the activity and fragment manager and then runs setup, which binds views, builds
 * the tabs, registers this view on the EventBus and reads the starting task counts; the onEvent
 * handlers keep those counts current and redraw the badge through refreshStatus. Pages 1 and 2 ask
 * for login while the account is logged out, and backing out of those prompts returns to page 0. A
 * tab number from an Intent either selects a pager page or, for 3, 4 and 10, opens another screen.
 * A CheckedFlag event starts a scan, which widens to a full scan when few local files are found.
 */
package com.tencent.belnonor.file.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.tencent.belnonor.file.ui.search.ui.SearchActivity;
import com.tencent.belnonor.file.ui.search.ui.SearchSelectedFragment;
import com.tencent.belnonor.file.ui.viewpager.FilePagerAdapter;
import com.tencent.belnonor.file.ui.viewpager.InnerNoHorizontalScrollViewPager;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import common.display.StatusBarUtil;
import account.AccountApiProvider;
import account.AccountInfo2;
import app.util4.MainThread2;
import app.share.PrefsCache;
import common.display.ScreenUtil;
import app.upload.FileUploadCenter;
import app.filesearch.BackupManager;
import app.model.holder.EmptyHolder;
import app.model.holder.IntHolderB;
import filecheck.ScanTasks;
import app.report2.SoftUseUploadController;
import file.FileDataBroadcaster;
import download.FileDownloadCenter;
import model.CheckedFlag;
import model.FinishActivityEvent;
import model.IntHolder;
import model.ScanFinishedEvent;
import model.ValueHolder;
import prefs.SharedPrefsSettings;
import cache.NewFileCacheStore;
import login.LoginHelper;
import callback.ActivityCallback;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileHomeView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "FileHomeView";
    private Activity activity;
    private InnerNoHorizontalScrollViewPager viewPager;
    private FilePagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ImageView addImage;
    private LinearLayout progressLayout;
    private ImageView rotateIcon;
    private TextView statusLabel;
    private TextView countText;
    private ImageView searchIcon;
    private FragmentManager fragmentManager;
    private Dialog vipDialog = null;
    private int selectedPage = -1;
    boolean isReady = false;
    Dialog loginDialog;
    /**
     * Running task counts, one per task kind. setup seeds them from each task center, and the
     * ValueHolder, IntHolder and IntHolderB events replace them; refreshStatus reads all three.
     */
    private int backupCount;
    private int downloadCount;
    private int convertCount;
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * Last Intent given to handleIntent. jumpToTab case 10 reads its extra_value, and falls back
     * to an empty Intent when this is null.
     */
    private Intent intent;

    public FileHomeView(@NonNull Context context) {
        this(context, null);

    }

    public FileHomeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only inflates the layout. Views, tabs and bus registration wait for attach, so viewPager and
     * the other view fields stay null until then.
     */
    public FileHomeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.file_home_view, this, true);
    }

    /**
     * Must run before handleIntent, onResume or onPause, because those use viewPager, which is
     * assigned only inside setup. Calling it twice would register on the EventBus twice and
     * rebuild the adapter.
     */
    public void attach(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        setup();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns a new, empty Intent on each call, so extras read from it fall back to their
     * defaults, such as tab 0.
     */
    public Intent createIntent() {
        return new Intent();
    }

    /**
     * Keeps the intent for jumpToTab and routes extra_tab. Values below 3 select a pager page;
     * other values go to jumpToTab. For example, 4 opens the arrange check screen, and 7 matches
     * no case and does nothing.
     */
    public void handleIntent(Intent intent) {
        this.intent = intent;
        if (intent != null) {
            int currentTab = intent.getIntExtra("extra_tab", 0);
            if (isValidTab(currentTab)) {
                viewPager.setCurrentItem(currentTab);
            } else {
                jumpToTab(currentTab);
            }
        }
    }


    /**
     * Re-applies the login gates for the page that is showing. The VIP prompt is shown again only
     * if one was created earlier and is now hidden. showLoginDialog ignores the call when its
     * dialog is already up, so repeated resumes do not stack prompts.
     */
    public void onResume() {
        Log.i(TAG, "onResume: ");
        StatusBarUtil.setStatusBarDarkMode(getActivity(), true);
        dismissLoading();
        if (viewPager.getCurrentItem() == 1 && !AccountInfo2.getInstance().isLogined() && vipDialog != null && !vipDialog.isShowing()) {
            showVipDialog(false);
        }
        if (viewPager.getCurrentItem() == 2 && !AccountInfo2.getInstance().isLogined()) {
            showLoginDialog();
        }
        int position = viewPager.getCurrentItem();
        if (pagerAdapter != null) {
            pagerAdapter.showFragment(position);
        }
    }

    /**
     * Mirrors onResume: hides the fragment of the current page so the adapter can pause it.
     */
    public void onPause() {
        Log.i(TAG, "onPause: ");
        int position = viewPager.getCurrentItem();
        if (pagerAdapter != null) {
            pagerAdapter.hideFragment(position);
        }
    }


    /**
     * setup registers this view, and nothing else in this class unregisters it. The owner has to
     * call this when the view is done. The isRegistered check makes a second call harmless.
     */
    public void unregisterBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    public  FragmentManager getFragmentManager(){
        return fragmentManager;
    }

    /**
     * bindViews must come first, since initTabLayout and refreshStatus use the bound views. The
     * counts are read after registering on the bus, so later changes reach the onEvent handlers.
     */
    private void setup() {
        bindViews();
        Intent intent = createIntent();
        int currentTab = 0;
        if (intent != null) {
            currentTab = intent.getIntExtra("extra_tab", 0);
        }
        initTabLayout(currentTab);
        EventBus.getDefault().register(this);
        ScanTasks.runAllAsync();
        downloadCount = FileDownloadCenter.getInstance().countInProgress();
        backupCount = FileUploadCenter.getInstance().getActiveTaskCount();
        convertCount = ConversionManager.getInstance().countRunningItems();
        refreshStatus();
        SoftUseUploadController.reportCount(35807, false);
        if (AccountApiProvider.getAccount().isLogined()) {
            SoftUseUploadController.reportCount(36287, false);
        } else {
            SoftUseUploadController.reportCount(36288, false);
        }
        // The flag defaults to true, so the first entry reports one count id. Setting it to false
        // right after means every later entry reports the other id.
        if (PrefsCache.getInstance().getBoolean("FILE_BACKUP_IS_FIRST_IN", true)) {
            SoftUseUploadController.reportCount(36317, false);
        } else {
            SoftUseUploadController.reportCount(36318, false);
        }
        PrefsCache.getInstance().putBoolean("FILE_BACKUP_IS_FIRST_IN", false);

        // Opening on page 1 while logged out shows the VIP prompt here. For the default tab 0,
        // setCurrentItem causes no page change, so onPageSelected does not run.
        if (currentTab == 1 && !AccountInfo2.getInstance().isLogined()) {
            showVipDialog(false);
        }

        // The check compares the action of a newly created Intent with ACTION_VIEW. The three
        // reports below run only when that comparison matches.
        if (createIntent() == null || !StringUtil.nullToEmpty(createIntent().getAction()).equals(Intent.ACTION_VIEW)) {
            return;
        }

        SoftUseUploadController.reportCount(36806, false);
        SoftUseUploadController.reportCount(37637, false);
        SoftUseUploadController.reportCount(37749, false);
    }

    private void bindViews() {
        viewPager = findViewById(R.id.view_pager);
        viewPager.setScrollable(true);
        tabLayout = findViewById(R.id.tab_layout);
        addImage = findViewById(R.id.add_image);
        progressLayout = findViewById(R.id.progress_layout);
        searchIcon = findViewById(R.id.search_icon);
        addImage.setOnClickListener(this);
        progressLayout.setOnClickListener(this);

        rotateIcon = findViewById(R.id.rotate_icon);
        statusLabel = findViewById(R.id.status_label);
        countText = findViewById(R.id.count_text);
        // Clears the flag on the first bind; later binds find it false and leave it alone.
        if (PrefsCache.getInstance().getBoolean("K_I_F_L", true)) {
            PrefsCache.getInstance().putBoolean("K_I_F_L", false);
        }

        // The search icon does different things on each tab. On tab 0 it opens search with an
        // empty query. On tab 2 it resumes backup, first passing through the flow warning when
        // logged out, and resumes only if the warning says to. On tab 1 it only reports, and
        // onPageSelected dims the icon there.
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(38170, false);
                if (tabLayout.getSelectedTabPosition() == 0) {
                    SoftUseUploadController.reportCount(35810, false);
                    SearchActivity.start(getActivity(), "");
                } else if (tabLayout.getSelectedTabPosition() == 2) {
                    if (!AccountApiProvider.getAccount().isLogined()) {
                        BackupManager.getInstance().handleFlowWarning(getActivity(), new BackupManager.ResultListener() {
                            @Override
                            public void onResult(boolean shouldShowView) {
                                if (shouldShowView) {
                                    BackupManager.getInstance().onBackupResume(getActivity());
                                }
                            }
                        });

                    } else {
                        BackupManager.getInstance().onBackupResume(getActivity());
                    }
                }

            }
        });
    }

    private void initTabLayout(int currentTab) {
        // The adapter has 3 pages, and the offscreen limit of 3 keeps all of them alive when
        // switching tabs.
        pagerAdapter = new FilePagerAdapter(getFragmentManager(), 3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "onPageSelected: " + position);
                selectedPage = position;
                if (position == 1 && !AccountInfo2.getInstance().isLogined()) {
                    showVipDialog(false);
                } else {
                    dismissVipDialog();
                }
                if (position == 1) {
                    searchIcon.setAlpha(0.2f);
                } else {
                    searchIcon.setAlpha(1.0f);
                }
                if (position == 2 && !AccountInfo2.getInstance().isLogined()) {
                    showLoginDialog();
                } else {
                    dismissLoginDialog();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });

        // Each tab gets a custom view from the adapter, and the code below styles it through its
        // tab_title TextView.
        tabLayout.setupWithViewPager(viewPager);
        FileLog.logInfo(TAG, "mTabLayout.getTabCount():" + tabLayout.getTabCount());
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTabView(i, getActivity()));
            }
        }


        // The selection listener is added only after the tabs are built, so the starting tab is
        // styled bold and in the selected color by hand here.
        TabLayout.Tab mTabLayout = tabLayout.getTabAt(currentTab);
        if (mTabLayout != null && mTabLayout.getCustomView() != null) {
            ((TextView) mTabLayout.getCustomView().findViewById(R.id.tab_title)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ((TextView) mTabLayout.getCustomView().findViewById(R.id.tab_title)).setTextColor(getResources().getColor(R.color.tab_selected));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    ((TextView) customView.findViewById(R.id.tab_title)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    ((TextView) tab.getCustomView().findViewById(R.id.tab_title)).setTextColor(getResources().getColor(R.color.tab_selected));

                }
                CharSequence title = ((TextView) customView.findViewById(R.id.tab_title)).getText();
                // Compares the tab title with the adapter's second title to detect the cloud tab.
                // The extra report fires only when the pager is already on page 1, the user is
                // logged in and the cloud data has loaded.
                if (title.equals(pagerAdapter.titles[1])) {
                    SoftUseUploadController.reportCount(36076, false);
                    if (viewPager.getCurrentItem() == 1 && AccountInfo2.getInstance().isLogined()) {
                        if (CloudFragment.cloudDataLoaded) {
                            SoftUseUploadController.reportCount(36319, false);
                        }
                    }
                }

                tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    ((TextView) customView.findViewById(R.id.tab_title)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    ((TextView) tab.getCustomView().findViewById(R.id.tab_title)).setTextColor(getResources().getColor(R.color.tab_unselected));

                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The add icon is chosen once from the starting tab. Later page changes do not switch it.
        if (currentTab == 2) {
            addImage.setImageResource(R.drawable.add_shared);
        } else {
            addImage.setImageResource(R.drawable.add_default);
        }

        Log.i("TabTest", "initTabLayout: " + currentTab);
        // This runs after both listeners are registered. Moving to page 1 or 2 therefore fires
        // onPageSelected and its login prompts, and also the tab styling callbacks.
        if (isValidTab(currentTab)) {
            viewPager.setCurrentItem(currentTab);
        } else {
            jumpToTab(currentTab);
        }

    }


    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // The add button and the progress badge share one action. Tabs 0 and 2 open backup with 1,
        // and tab 1 opens it with 2.
        if (v.getId() == R.id.add_image || v.getId() == R.id.progress_layout) {
            SoftUseUploadController.reportCount(38171, false);
            if (tabLayout.getSelectedTabPosition() == 0) {
                BackupManager.getInstance().showBackupAt(activity, 1);
            } else if (tabLayout.getSelectedTabPosition() == 1) {
                BackupManager.getInstance().showBackupAt(activity, 2);
            } else if (tabLayout.getSelectedTabPosition() == 2) {
                BackupManager.getInstance().showBackupAt(activity, 1);
            }
        }
    }

    /**
     * Returns early while a login dialog is already showing. The dialog cannot be cancelled, so it
     * closes only through a button or dismissLoginDialog. "Later" moves to page 0, and
     * onPageSelected then dismisses the dialog.
     */
    private void showLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        loginDialog = new DialogManager.DialogBuilder(getContext(), FileHomeActivity.class).setMessage("登录提示").setSecondaryMessage("共享空间需要登录后方可展示帐号下共享内容").setCentered(true).setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                viewPager.setCurrentItem(0);

            }
        }).setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After login, the callback finishes the activity it is given. It then checks the
                // account on the main thread and closes the prompt only if login succeeded;
                // otherwise the prompt stays up.
                LoginHelper.getInstance().login(getActivity(), new ActivityCallback() {
                    @Override
                    public void run(Activity activity1) {
                        if (activity1 != null) {
                            if (!activity1.isFinishing()) {
                                activity1.finish();
                            }
                        }
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AccountApiProvider.getAccount().isLogined()) {
                                    dismissLoginDialog();

                                }

                            }
                        });
                    }
                });

            }
        }).create(2);
        loginDialog.setCancelable(false);
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.show();

    }

    private void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    /**
     * Does nothing without a live activity. Every call in this class passes false for needJump, so
     * the login bundle stays empty. Cancelling the dialog moves the pager back to page 0.
     */
    private void showVipDialog(final boolean needJump) {
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), FileHomeView.class);
        builder.setSecondaryMessage("立即登录,开启云空间").setMessage("登录提示").setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                if (needJump) {
                    bundle.putBoolean("clickvip", true);
                }

                BackupManager.getInstance().showLoginDialog(bundle, null, getActivity());

            }
        });
        // A new dialog is built and assigned on each call. dismissVipDialog and onResume act on
        // the most recent one only.
        vipDialog = builder.create(1);
        vipDialog.setCancelable(true);
        vipDialog.show();
        vipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                viewPager.setCurrentItem(0);
            }
        });
    }

    private void dismissVipDialog() {
        if (vipDialog != null && vipDialog.isShowing()) {
            vipDialog.dismiss();
        }
    }

    /**
     * Does nothing while scanning is switched off. The first scan reports how many local files it
     * found. With more than 10, for example 11, it posts the finish report, the ScanFinishedEvent
     * and the data broadcast to this view's thread. With 10 or fewer it hands over to
     * startDownloadTask.
     */
    public void startScan(boolean isLoginOrRegisiter) {
        if (!Caller.scanEnabled) {
            return;
        }
        Caller caller = new Caller();
        caller.scanFiles(new FileMgr.ResultCallback() {

            @Override
            public void onResult(int local_count) {
                caller.reset();

                // Few local files found: fall back to a full scan
                if (local_count > 10) {
                    // When the trigger came from login or register, the background scan tasks are
                    // also rerun with notification.
                    if (isLoginOrRegisiter) {
                        ScanTasks.runAllAsyncNotify();
                    }
                    FileHomeView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            SoftUseUploadController.reportCount(36277, false);
                            EventBus.getDefault().post(new ScanFinishedEvent());
                            FileDataBroadcaster.sendDataBroadcast();
                        }
                    });

                } else {
                    startDownloadTask(isLoginOrRegisiter);
                }
            }
        }, LocalUniqueIdMap.getInstance().getScanItems(), LocalUniqueIdMap.getInstance().getSelectedItems(), LocalUniqueIdMap.getInstance().getWhiteList(), LocalUniqueIdMap.getInstance().getBlackList());
    }

    /**
     * Runs the full scan with the same scan items, selections and lists as startScan. When it
     * finishes, it records the S_F_D flag, broadcasts the data and posts ScanFinishedEvent, so
     * subscribers hear the same finish event on either path.
     */
    private void startDownloadTask(boolean isLoginOrRegisiter) {
        Caller caller = new Caller();
        caller.scanAllFiles(new FileMgr.ResultCallback() {
            @Override
            public void onResult(int local_count) {
                if (isLoginOrRegisiter) {
                    ScanTasks.runAllAsyncNotify();
                }
                SoftUseUploadController.reportCount(36278, false);
                SharedPrefsSettings.getInstance().putBoolean("S_F_D", true);
                FileDataBroadcaster.sendDataBroadcast();
                caller.reset();
                EventBus.getDefault().post(new ScanFinishedEvent());
            }
        }, LocalUniqueIdMap.getInstance().getScanItems(), LocalUniqueIdMap.getInstance().getSelectedItems(), LocalUniqueIdMap.getInstance().getWhiteList(), LocalUniqueIdMap.getInstance().getBlackList());

    }

    /**
     * With all three counts at zero it shows the add button and stops the spinner. Otherwise it
     * shows the badge and spins the icon around its center, one turn each 1200 ms, linear and
     * endless. The label shows the first non-zero kind in the order backup, download, convert. For
     * example, backup 0, download 3 and convert 5 shows the download label with 3.
     */
    private void refreshStatus() {
        if (backupCount == 0 && downloadCount == 0 && convertCount == 0) {
            addImage.setVisibility(VISIBLE);
            progressLayout.setVisibility(GONE);
            rotateIcon.clearAnimation();
        } else {
            addImage.setVisibility(GONE);
            progressLayout.setVisibility(VISIBLE);
            {
                RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
                rotate.setDuration(1200);
                rotate.setRepeatMode(RotateAnimation.RESTART);
                rotate.setRepeatCount(Animation.INFINITE);
                LinearInterpolator lin = new LinearInterpolator();
                rotate.setInterpolator(lin);
                rotateIcon.startAnimation(rotate);
            }

            if (backupCount != 0) {
                statusLabel.setText("备份");
                countText.setText(String.valueOf(backupCount));

            } else if (downloadCount != 0) {
                statusLabel.setText("下载");

                countText.setText(String.valueOf(downloadCount));

            } else {
                statusLabel.setText("转换");
                countText.setText(String.valueOf(convertCount));
            }
        }
    }

    // Values below 3 are pager pages; larger values are jump targets
    public boolean isValidTab(int currentTab) {
        // Any value below 3, negatives included, counts as a pager page.
        return currentTab < 3;
    }


    /**
     * Callers check isValidTab first, and this guard repeats that check for direct calls.
     */
    private void jumpToTab(int currentTab) {
        if (isValidTab(currentTab)) {
            return;
        }
        switch (currentTab) {
            case 10:
                // Without a stored intent the fresh Intent has no extras, so type falls back to 0.
                if (intent == null) {
                    intent = createIntent();
                }
                int type = intent.getIntExtra("extra_value", 0);
                BackupManager.getInstance().showBackupAt(getActivity(), type);
                break;
            case 3:
                FragmentManager fm = getFragmentManager();
                if (fm == null) {
                    return;
                }

                SearchSelectedFragment fragment = new SearchSelectedFragment();
                Bundle bundle = new Bundle();
                // Loads the cached list of newly added files as the selection, and marks the jump
                // source as 4.
                bundle.putParcelableArrayList("SELECTED_FILES", (ArrayList<? extends Parcelable>) NewFileCacheStore.getInstance().loadList("KEY_SAVE_NEW_ADDITION_FILEINFO_LIST", LocalFileInfo.class));
                bundle.putInt("jump_from", 4);
                fragment.setArguments(bundle);
                fragment.setFiles(LocalUniqueIdMap.getInstance().getLocalFiles());
                // Puts the search fragment over the whole activity content and on the back stack,
                // so Back returns here. Committing with state loss allowed avoids an exception
                // when this runs after the activity state has been saved.
                fm.beginTransaction().replace(android.R.id.content, fragment, "search").addToBackStack(null).commitAllowingStateLoss();
                break;
            case 4:
                ArrangeCheckActivity.jumpToMe(getActivity());
                break;
            default:
                break;
        }
    }


    /**
     * Download count update. Like the two handlers below, it runs on the main thread because
     * refreshStatus touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ValueHolder valueHolder) {
        downloadCount = valueHolder.value;
        refreshStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final IntHolder valueHolder) {
        backupCount = valueHolder.count;
        refreshStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final IntHolderB valueHolder) {
        convertCount = valueHolder.value;
        refreshStatus();
    }

    /**
     * The flag's checked value becomes isLoginOrRegisiter for the scan.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CheckedFlag flag) {
        this.startScan(flag.checked);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishActivityEvent event) {
        Log.i("WechatAppJumpUtils", "isActivityExist event: ");

    }

    /**
     * As a sticky subscriber, this also receives an EmptyHolder posted before setup registered the
     * view, so the popup can appear straight after attach.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EmptyHolder emptyHolder) {
        showPopup();
    }

    /**
     * Shows a 105 by 35 dp hint with a transparent background, anchored below the add button and
     * moved 60 dp right and 10 dp up. It is focusable and closes on an outside touch.
     */
    private void showPopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.home_popup, null);
        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ScreenUtil.dpToPx(105.0F));
        popupWindow.setHeight(ScreenUtil.dpToPx(35.0F));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(addImage, ScreenUtil.dpToPx(60.0F), -ScreenUtil.dpToPx(10.0F));
    }


}
