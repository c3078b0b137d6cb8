/*
 * Hosts a two-page screen that pairs a recycle-bin list with a time-machine version list in a
 * ViewPager. The pager stays in step with a left-aligned tab strip and a top bar whose right-edge
 * button switches between search and a tips dialog, depending on the page. onCreate builds the
 * tabs, picks the starting page from intent extras and registers with EventBus. After that,
 * onPageSelected, the nav listener and onBackPressed drive the page, top bar and search state.
 * Child screen results (password, login, permission, search) return through onActivityResult,
 * which refreshes the matching fragment or finishes the activity.
 */
package com.tencent.belnonor.apps.timemachine;

import common.display.ScreenUtil;
import common.display.StatusBarUtil2;

import app.ui.util.StatusBarUtil;
import app.ui.util.UiTaskManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.apps.permissioncenter.PermissionInfo;
import com.tencent.belnonor.apps.permissioncenter.PermissionRetainActivity;
import com.tencent.belnonor.apps.permissioncenter.PermissionTipsHelper;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.components.AlignLeftNavView;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.BaseScrollView;
import com.tencent.belnonor.ui.components.ScrollFirstGuide;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.object.TabInfo;
import ui.adapter.TabPagerAdapter;
import app.report2.SoftUseUploadController;
import model.CallbackHolder;
import app.postlogin.ClearLoginTask;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.KeyboardUtil;

import login.LoginHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimemachineAndRecycleFragmentActivity extends PimBaseFragmentActivity implements ViewPager.OnPageChangeListener {
    public static final String EXTRA_TAB = "tab";
    private static final String TAG = "IndicatorFragmentActivity";
    public static final int REQUEST_CODE_FOR_PIM_PWD = 1;
    public static final int REQUEST_CODE_FOR_ROLLBACK_VERSION = 2;
    public static final int REQUEST_CODE_FOR_AUTHORITY = 3;
    /**
     * Page indices: the recycle bin is page 0 and the time machine is page 1. addTabs, initNavView
     * and the hard-coded getItem(0)/getItem(1) in onPageSelected all rely on this order, so
     * changing one means changing all of them.
     */
    public static int RECYCLE = 0;
    public static int TIMEMACHIE = 1;
    protected ViewPager viewPager;
    /**
     * Index of the page shown. It is updated from onPageSelected and from the nav tab listener,
     * and onActivityResult reads it to decide which fragment to refresh.
     */
    protected int currentTab = 0;
    /**
     * Set to currentTab once the pager settles and at the end of initViews; it is -1 until then.
     */
    protected int lastTab = -1;
    protected ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    protected TabPagerAdapter adapter = null;

    /**
     * Request code for PermissionRetainActivity, started from onBackPressed. A cancelled result
     * finishes the activity.
     */
    private static int permissionRequestCode = 12345;
    private AlignLeftNavView navView;
    private View guideView;
    public AndroidLTopbar mNewTopbar;

    private Fragment currentFragment = null;
    public boolean mJumpFromMainUIDialog = false;

    // 从首页tips跳转过来的
    public static final String FROM_MAINUI_TIPS = "FROM_MAINUI_TIPS";
    private boolean fromMainUiTips = false;

    /**
     * Guards handleLogin against starting a second login. Only the
     * REQUEST_CODE_FOR_ROLLBACK_VERSION branch of onActivityResult clears it.
     */
    private boolean loginInProgress = false;

    private ImageView firstDot = null;
    private ImageView secondDot = null;
    private ImageView thirdDot = null;
    /**
     * Drives the three page dots of the guide dialog. It is attached only in initGuideView, after
     * the dots are looked up, so the dots are non-null whenever it fires.
     */
    private BaseScrollView.OnFoldFinishListener foldListener = new BaseScrollView.OnFoldFinishListener() {
        @Override
        public void onFoldFinish() {

        }

        @Override
        public void onTabChanged(int which) {
            firstDot.setBackgroundResource(R.drawable.recover_contact_circle_not_check);
            secondDot.setBackgroundResource(R.drawable.recover_contact_circle_not_check);
            thirdDot.setBackgroundResource(R.drawable.recover_contact_circle_not_check);
            switch (which) {
                case 1: {
                    firstDot.setBackgroundResource(R.drawable.recover_contact_circle_check);
                    break;
                }
                case 2: {
                    secondDot.setBackgroundResource(R.drawable.recover_contact_circle_check);
                    break;
                }
                case 3: {
                    thirdDot.setBackgroundResource(R.drawable.recover_contact_circle_check);
                    break;
                }
            }
        }
    };

    /**
     * Makes sure the permission retain screen is offered at most once per activity instance; a
     * later back press finishes directly.
     */
    private boolean permissionShown = false;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.titled_fragment_tab_activity);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
        StatusBarUtil.setStatusBarMode(this, true);
        // initViews needs the content view set just above, and it creates viewPager, which the
        // following setPageMargin call dereferences.
        initViews();
        // onEvent is a sticky subscriber, so an already posted CallbackHolder is delivered on
        // registration. At that point clickVipFrom is still null, so no count is reported for it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        viewPager.setPageMargin(0);
        Intent intent = getIntent();
        if (intent != null) {
            // Only an int extra equal to 1 marks a launch from the main UI tips; a missing extra
            // defaults to 0, which gives false.
            fromMainUiTips = (intent.getIntExtra(FROM_MAINUI_TIPS, 0) == 1);

            // nullToEmpty lets a launch without an action be compared without a null check. Only
            // ACTION_VIEW launches report these three counts and trigger an immediate upload.
            if (StringUtil.nullToEmpty(getIntent().getAction()).equals(Intent.ACTION_VIEW)) {
                SoftUseUploadController.reportCount(36803, false);
                SoftUseUploadController.reportCount(37637, false);
                SoftUseUploadController.reportCount(37749, false);
                // 立即上传
                SoftUseUploadManager.uploadImmediately();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, including the first one after onCreate and every return from a
        // child screen.
        SoftUseUploadController.reportCount(31700, false);
    }

    /**
     * Removes the right-edge search button. The null check allows calls before initViews has bound
     * the top bar.
     */
    public void hideSearchRecycleContactsView() {
        if (mNewTopbar != null) {
            mNewTopbar.setRightEdgeImageView(false, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses this class's dialogs, then releases the tabs, adapter and pager references.
        // Unregistering from EventBus stops sticky events from reaching the dead activity.
        DialogManager.dismissAll(TimemachineAndRecycleFragmentActivity.class);
        tabs.clear();
        tabs = null;
        adapter.notifyDataSetChanged();
        adapter = null;
        viewPager.setAdapter(null);
        viewPager = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().clearCaches();
        super.onDestroy();
    }

    public void handleLogin() {
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;
        UiTaskManager.setTask(37);
        // The argument 2 equals REQUEST_CODE_FOR_ROLLBACK_VERSION. That branch of onActivityResult
        // clears loginInProgress, refreshes the pages on success and finishes on any other result.
        LoginHelper.getInstance().login(TimemachineAndRecycleFragmentActivity.this, 2, new ClearLoginTask());
    }

    private void initViews() {
        FileLog.logInfo(TAG, "initViews");

        // The starting page is resolved in order of precedence: addTabs' default (RECYCLE), then
        // the EXTRA_TAB extra, then SHOW_RECYCLE_VIEW, which wins. For example, tab=1 with
        // SHOW_RECYCLE_VIEW=true opens page 0.
        currentTab = addTabs(tabs);
        if (getIntent() != null) {
            currentTab = this.getIntent().getIntExtra(EXTRA_TAB, currentTab);
            FileLog.logInfo(TAG, "mCurrentTab  : " + currentTab);
            if (getIntent().getBooleanExtra("SHOW_RECYCLE_VIEW", false)) {
                FileLog.logInfo(TAG, "SHOW_RECYCLE_VIEW  true ");
                currentTab = RECYCLE;
            }
            // Read from a boolean extra and false when the extra is absent; the field is public so
            // other classes can read it.
            mJumpFromMainUIDialog = getIntent().getBooleanExtra("BO_MA_DE_ON_LO", false);
        }

        adapter = new TabPagerAdapter(TimemachineAndRecycleFragmentActivity.this, getSupportFragmentManager(), tabs);
        viewPager = (ViewPager) this.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // A limit equal to the tab count (2) keeps both fragments alive while switching pages, so
        // their loaded state is kept.
        viewPager.setOffscreenPageLimit(tabs.size());

        mNewTopbar = (AndroidLTopbar) this.findViewById(R.id.timemachine_and_recycle_new_topbar);
        mNewTopbar.setBackgroundColor(getResources().getColor(R.color.topbar_transparent));
        mNewTopbar.setTitleText(R.string.str_contact_find_back);
        mNewTopbar.setStyle(4);
        mNewTopbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The top bar's back button first closes an open search. Otherwise it goes back to
                // the doctor screen when entered from there (CLEAR_TOP clears activities above an
                // existing instance in the task), then finishes.
                if (mNewTopbar.isSearchBarShown()) {
                    closeSearchBar();
                } else {
                    if (MainUIState.isJumpFromDoctorDetect()) {
                        Intent intent = new Intent(TimemachineAndRecycleFragmentActivity.this, DoctorDetectNewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        });

        mNewTopbar.setRightEdgeImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecycleSearch();
            }
        }, R.drawable.search_black);
        // On the recycle page only the near-right icon is hidden; on the time machine page the
        // right icon is also shown.
        if (currentTab == RECYCLE) {
            mNewTopbar.setNearRightImageViewVisible(false);
        } else {
            mNewTopbar.setNearRightImageViewVisible(false);
            mNewTopbar.setRightImageViewVisible(true);
        }

        initNavView();

        FileLog.logInfo(TAG, "setCurrentItem  : " + currentTab);
        // The pager and nav strip are set to the same page, and lastTab is seeded with the initial
        // page.
        viewPager.setCurrentItem(currentTab);
        navView.clickTab(currentTab);
        lastTab = currentTab;
    }

    private void initGuideView() {
        // A fresh guide view is inflated for every dialog, so the dot fields always point at the
        // latest dialog's views.
        guideView = LayoutInflater.from(this).inflate(R.layout.recover_contact_guide, null, false);
        ScrollFirstGuide scrollFirstGuide = (ScrollFirstGuide) guideView.findViewById(R.id.first_guide);
        scrollFirstGuide.setOnFoldFinishListener(foldListener);
        firstDot = (ImageView) guideView.findViewById(R.id.first_guide_dot_1);
        secondDot = (ImageView) guideView.findViewById(R.id.first_guide_dot_2);
        thirdDot = (ImageView) guideView.findViewById(R.id.first_guide_dot_3);
    }

    public void closeSearchBar() {
        navView.setVisibility(View.VISIBLE);
        mNewTopbar.setRightImageViewVisible(true);
        mNewTopbar.setNearRightImageViewVisible(false);
        mNewTopbar.setSearchBarVisible(false);
        mNewTopbar.setTitleVisible(true);
        KeyboardUtil.hideSoftInput(this);
        // Also hides the no-match hint that a search may have left visible.
        findViewById(R.id.recycle_search_no_contact_match_tv).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLog.logInfo(TAG, "onActivityResult() requestCode : resultCode = " + requestCode + " : " + resultCode);
        // Password and authority results resume the recycle restore only if the recycle page is
        // current and its fragment exists; every other outcome is ignored.
        if (requestCode == REQUEST_CODE_FOR_PIM_PWD || requestCode == REQUEST_CODE_FOR_AUTHORITY) {
            if (resultCode == RESULT_OK && currentTab == RECYCLE && tabs.get(RECYCLE).fragment != null) {
                FileLog.logInfo(TAG, "resultCode == RESULT_OK && mCurrentTab == CURRENT_RECYCLE");
                ((TimemachineRecycleFragment) (tabs.get(RECYCLE).fragment)).restoreRecycle2();
            }
        } else if (requestCode == REQUEST_CODE_FOR_ROLLBACK_VERSION) {
            // Any result ends the login started by handleLogin, which allows another attempt.
            loginInProgress = false;
            if (resultCode == RESULT_OK) {
                // On success, the time machine list is reloaded only when its page is showing, but
                // recycle data is refetched whenever that fragment exists. A non-OK result closes
                // the screen.
                if (currentTab == TIMEMACHIE && tabs.get(TIMEMACHIE).fragment != null && tabs.get(TIMEMACHIE).fragment instanceof TimemachineFragent) {
                    FileLog.logInfo(TAG, "mCurrentTab == CURRENT_TIMEMACHINE && mTabs.get(TIMEMACHIE).fragment != null");
                    ((TimemachineFragent) tabs.get(TIMEMACHIE).fragment).updateVersionList(true);
                }

                if (tabs.get(RECYCLE).fragment != null) {
                    FileLog.logInfo(TAG, "resultCode == RESULT_OK && mCurrentTab == CURRENT_RECYCLE");
                    ((TimemachineRecycleFragment) tabs.get(RECYCLE).fragment).fetchRecycleData();
                }
            } else {
                FileLog.logInfo(TAG, "RESULT_LOGIN_CANCEL");
                finish();
            }
        } else if (requestCode == 43) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == permissionRequestCode) {
            // A cancel from the permission retain screen closes the activity, completing the back
            // press that opened it.
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 111) {
            // Returning from openRecycleSearch refetches recycle data whatever the result code.
            if (tabs.get(RECYCLE).fragment != null) {
                ((TimemachineRecycleFragment) tabs.get(RECYCLE).fragment).fetchRecycleData();
            }
        }
    }

    public void showTipsDialog() {
        initGuideView();
        // Dialogs are registered under this class, so onDestroy and onBackPressed can close them
        // with dismissAll.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(TimemachineAndRecycleFragmentActivity.this, getClass());
        builder.setMessage("")
                .setCustomView(guideView)
                .setOutlined(true)
                .setPositiveButtonRes(R.string.str_new_feature_btn_confirme, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dropping the reference here means the next showTipsDialog inflates a new
                        // guide view.
                        guideView = null;
                        dialog.dismiss();
                    }
                });
        builder.create(10).show();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip in step when the page changes by swipe.
        navView.clickTab(position);

        currentTab = position;
        FileLog.logError(TAG, "onPageSelected:" + position);

        if (currentTab == RECYCLE) {
            mNewTopbar.setNearRightImageViewVisible(false);

            // Recycle page: starts its load and binds the right-edge button to search only when
            // the fragment reports data. Otherwise the button is left as it was.
            Fragment fragment = adapter.getItem(0);
            if (fragment != null && fragment instanceof TimemachineRecycleFragment) {
                TimemachineRecycleFragment f = (TimemachineRecycleFragment) fragment;
                f.startLoad();
                if (!f.isEmptyData()) {
                    mNewTopbar.setRightEdgeImageView(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openRecycleSearch();
                        }
                    }, R.drawable.search_black);
                }
            }
        } else {
            // Time machine page: closes any open search, tells the fragment it is shown, and turns
            // the right-edge button into the info icon that opens the tips dialog.
            mNewTopbar.setSearchBarVisible(false);
            mNewTopbar.setNearRightImageViewVisible(false);
            mNewTopbar.setTitleVisible(true);
            mNewTopbar.setRightImageViewVisible(true);

            Fragment fragment = adapter.getItem(1);
            if (fragment != null && fragment instanceof TimemachineFragent) {
                TimemachineFragent f = (TimemachineFragent) fragment;
                f.onPageShown();
                f.bindScrollListener();
            }
            mNewTopbar.setRightEdgeImageView(true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTipsDialog();
                }
            }, R.drawable.info_blue);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // lastTab follows currentTab only once a swipe or animated scroll has settled.
        if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
            lastTab = currentTab;
        }
    }

    @Override
    public void onBackPressed() {
        // Back with search open only restores the normal top bar and nav strip, like
        // closeSearchBar but without hiding the keyboard.
        if (mNewTopbar.isSearchBarShown()) {
            mNewTopbar.setSearchBarVisible(false);
            mNewTopbar.setTitleVisible(true);
            mNewTopbar.setNearRightImageViewVisible(false);
            mNewTopbar.setRightImageViewVisible(true);
            navView.setVisibility(View.VISIBLE);
            findViewById(R.id.recycle_search_no_contact_match_tv).setVisibility(View.GONE);
        } else {
            // On leaving, tracker state is reset and dialogs are dismissed first. Then one of
            // three exits runs: return to the doctor screen, finish because the retain screen was
            // already shown, or offer the retain screen once when PermissionTipsHelper marks it as
            // required.
            UseStateTracker.getInstance().resetAll();
            DialogManager.dismissAll(getClass());
            if (MainUIState.isJumpFromDoctorDetect()) {
                Intent intent = new Intent(TimemachineAndRecycleFragmentActivity.this, DoctorDetectNewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (permissionShown) {
                finish();
            } else {
                PermissionInfo permissionInfo = PermissionTipsHelper.buildPermissionInfo(PermissionInfo.Source.TIMEMACHINE_RECYCLE);
                if (permissionInfo.retainRequired) {
                    permissionShown = true;
                    PermissionRetainActivity.jump(this, permissionInfo, permissionRequestCode);
                } else {
                    finish();
                }
            }
        }
    }

    public int getCurrentPage() {
        return currentTab;
    }

    /**
     * Appends the two tabs in page order and returns the default starting index. An override must
     * keep recycle at RECYCLE and time machine at TIMEMACHIE, because onActivityResult casts
     * fragments by those indices.
     */
    protected int addTabs(List<TabInfo> tabs) {

        tabs.add(new TabInfo(RECYCLE, getString(R.string.str_recycle_bin), TimemachineRecycleFragment.class));
        tabs.add(new TabInfo(TIMEMACHIE, getString(R.string.str_timemachine), TimemachineFragent.class));
        return RECYCLE;
    }

    private void initNavView() {
        navView = (AlignLeftNavView) findViewById(R.id.nav_view);

        ArrayList<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.str_recycle_bin));
        titleList.add(getString(R.string.str_timemachine));

        // Tab width is a design width of 84 converted to pixels. A tab tap scrolls the pager with
        // animation; the null check covers taps after onDestroy has cleared viewPager.
        navView.setTitles(titleList)
                .setTabWidth(ScreenUtil.designWidthToPx(84.f))
                .setOnTabSelectListener(new AlignLeftNavView.OnTabSelectListener() {
                    @Override
                    public void onTabSelected(int index) {
                        if (viewPager != null) {
                            viewPager.setCurrentItem(index, true);
                            currentTab = index;
                        }
                    }
                })
                .buildTabs();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    public enum VipClickSource {
        TIMEMACHINE_BOTTOM,
        TIMEMACHINE_TOP_VIP,
        TIMEMACHIE_TOP_NORMAL,
        RECYCLE_TOP_VIP,
        RECYCLE_TOP_NORMAL,
        TIMEMACHINE_LIST_BOTTOM
    }

    /**
     * Where the last VIP entry was clicked. While it is null, onEvent reports nothing.
     */
    private VipClickSource clickVipFrom = null;

    public void setClickVipFrom(VipClickSource clickVipFrom) {
        this.clickVipFrom = clickVipFrom;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallbackHolder event) {
        // Each click source reports one count. The two recycle sources also report a shared extra
        // count when the screen was opened from main UI tips; for example, RECYCLE_TOP_VIP with
        // fromMainUiTips reports 36345 and then 36342.
        if (this.clickVipFrom == VipClickSource.TIMEMACHINE_BOTTOM) {
            SoftUseUploadController.reportCount(36330, false);
        } else if (this.clickVipFrom == VipClickSource.TIMEMACHIE_TOP_NORMAL) {
            SoftUseUploadController.reportCount(36333, false);
        } else if (this.clickVipFrom == VipClickSource.TIMEMACHINE_LIST_BOTTOM) {
            SoftUseUploadController.reportCount(37521, false);
        } else if (this.clickVipFrom == VipClickSource.TIMEMACHINE_TOP_VIP) {
            SoftUseUploadController.reportCount(36336, false);
        } else if (this.clickVipFrom == VipClickSource.RECYCLE_TOP_VIP) {
            if (fromMainUiTips) {
                SoftUseUploadController.reportCount(36345, false);
            }
            SoftUseUploadController.reportCount(36342, false);
        } else if (this.clickVipFrom == VipClickSource.RECYCLE_TOP_NORMAL) {
            if (fromMainUiTips) {
                SoftUseUploadController.reportCount(36345, false);
            }
            SoftUseUploadController.reportCount(36339, false);
        }
    }

    private void openRecycleSearch() {
        // Started for result with code 111, so onActivityResult refetches recycle data on return.
        Intent intent = new Intent(this, RecycleContactsSearchActivity.class);
        startActivityForResult(intent, 111);
    }
}
