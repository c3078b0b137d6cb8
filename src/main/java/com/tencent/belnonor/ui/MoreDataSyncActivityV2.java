/*
 * Builds and runs the "more" page as a fragment. onCreateView loads the recommend and operational
 * configs, builds the function-grid items, inflates the layout and binds every view; bindViews and
 * onResume then refresh the account header, data-protection banner, auto-backup row and
 * software-lock row. Operational items from config are split into a top list and a bottom list. A
 * news entry is then inserted asynchronously at a position derived from those items, and once it
 * is laid out, adjustGuanwangView may move the guanwang view into the bottom list. Avatar and
 * remote icons are downloaded on BackgroundExecutor, written to internal files and read back on
 * the main thread through the shared handler. Clicks are routed either through onClick by view id
 * or through each grid item's Runnable.
 */
package com.tencent.belnonor.ui;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.ImageLoader;
import app.ui.util.SettingsLauncher;
import common.display.ScreenUtil;
import network.NetworkChecker;
import executor.BackgroundExecutor;
import login.LoginHelper;
import callback.ActivityCallback;
import app.news.NewsScanManager;
import app.news.PortalNewsCache;
import app.news.PortalTabsLoader;
import app.news.ManufacturerStats;
import com.tencent.belnonor.apps.news.object.NewsFlagInfo;
import app.report2.SoftUseUploadController;
import app.report2.SoftInstallReportHelper;
import prefs.SharedPrefsSettings;
import ui.adapter.MoreDataAdapter2;
import app.postlogin.AccountChangeDialogTask;
import app.postlogin.FinishOkTaskI;
import alrinix.DataProtectionAccessor;
import healthcheck.DoctorUtil;
import app.autobackup.AutoBackupValidity;
import app.autobackup.PermissionFlags;
import app.defaults.SoftwareLockModel;
import account.AccountInfoApi;
import account.AccountApiProvider;
import account.AccountInfo2;
import app.config.mainrecommend.MainRecommendConfig;
import app.moredata.MoreDataConfig;
import app.moredata.MoreDataItem;
import app.config.strategy.ConfigStrategyFactory;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.reddot.ContactCleanupRedDot;
import app.reddot.TagManager;
import reddot.RedDotHolder;
import reddot.RedDot;
import reddot.RedDotManager;
import app.AppContext;
import app.autorun.AutoRunHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.autobackup.AutoBackupOpenAffirmActivity;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.apps.birthdayremind.BirthdayDisplayActivity;
import com.tencent.belnonor.apps.birthdayremind.BirthdayScanActivity;
import com.tencent.belnonor.apps.birthdayremind.SyncBirthdayIntentService;
import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionResultActivity;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.galleryrcmd.ui.GalleryRcmdActivity;
import com.tencent.belnonor.apps.gamereservate.uiv2.GameCenterActivity;
import com.tencent.belnonor.apps.news.ui.NewsContentInfoActivity;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionGuideLauncher;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.apps.softlock.ui.SoftLockMainActivity;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdCtrl;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.apps.comment.view.CircleImageView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.synccontact.AppInstallBaseActivity;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 「更多」界面
 */
public class MoreDataSyncActivityV2 extends Fragment implements View.OnClickListener {
    // 返回按钮
    private View backView;
    // 设置按钮
    private View settingView;
    // 登录按钮
    private View loginView;
    // 找回数据按钮
    private View findBackView;
    // 自动备份控制
    private View autobackupLayout;
    /**
     * Made visible only when bit 0 of AutoBackupValidity's flags is set; refreshAutoBackupState
     * hides it in every other case.
     */
    private View autobackupSwitch;
    /**
     * Shows the backup interval label. It is visible only when the validity flags are exactly
     * zero.
     */
    private TextView protectDayText;
    // 软件锁控制
    private View softlockLayout;
    /**
     * Visible only when bit 0 of PermissionFlags.getRestrictionFlags() is set. In that case the
     * locked-app icons and the permission error views are hidden.
     */
    private View softlockSwitchView;
    // 功能直达列表容器
    private LinearLayout bottomOperationalList;
    /**
     * Holds top-direction operational items in sorted order. It may also receive the news view at
     * the index chosen in addOperationalEntries.
     */
    private LinearLayout topOperationalList;
    // 功能直达列表
    private GridView functionEntryGrid;
    // 软件锁控制图标
    private LinearLayout softlockAppsLayout;
    // 可用
    private boolean softlockAvailable = true;
    // 登录信息提示
    private TextView userNameText;
    // 数据保卫战提示
    private TextView dataProtectionWarningText;
    // 软件锁软提示
    private TextView softlockWarningText;
    // 头像
    private CircleImageView userPortraitView;
    // 帐号信息
    private TextView accountText;
    // 设备信息
    private TextView machineText;
    //数据保卫战天数
    private TextView dataProtectionDayText;
    //数据保卫战背景
    private ImageView dataProtectionBgImage;
    //数据保卫战去开启点击view
    private View dataProtectionClickView;
    // 功能直达Adapter
    private MoreDataAdapter2 functionAdapter;
    /**
     * Starts as the view from the layout. adjustGuanwangView can replace this reference with a
     * newly inflated copy appended to bottomOperationalList, so later reads see the replacement.
     */
    private View guanwangView;
    // 根节点view
    private View rootView;
    // 数据保卫战权限错误icon
    private View dataProtectionPermissionErrImg;
    // 数据保卫战权限错误Text
    private View dataProtectionPermissionErrText;
    // 软件锁权限错误icon
    private View softlockPermissionErrImg;
    // 软件锁权限错误Text
    private View softlockPermissionErrText;
    // 帐号信息
    private AccountInfoApi loginInfo = null;
    // 推荐位
    private MainRecommendConfig recommendInfo = null;
    /**
     * May be null; addOperationalEntries then skips all operational items and places the news
     * entry first in the top list.
     */
    private MoreDataConfig operationalConfig = null;

    // 滚动容器
    private ScrollView scrollView;
    // 小红点管理器
    private RedDotHolder actionManager = new RedDotManager();

    /**
     * Invoked by notifyBack when the back view is clicked. It is dereferenced without a null
     * check, so setCallback must run before that click.
     */
    private Callback callback;

    // 新闻入口
    private View newsView;

    /**
     * Lets the host learn that the user pressed back on this page.
     */
    public interface Callback {
        void onDone();
    }

    /**
     * 页面展示时调用
     */
    void onPageShown() {
        // Reports a page view and re-evaluates every red dot registered by the grid items. It then
        // queries the news flag; a launch is reported only when news is enabled and the fragment
        // is still attached.
        SoftUseUploadController.reportCount(32807, false);
        actionManager.refresh();
        new NewsScanManager().fetchScanInfo(new NewsScanManager.ScanInfoCallback() {
            @Override
            public void onScanInfo(final NewsFlagInfo flagInfo) {
                if (flagInfo != null && flagInfo.enabled && getActivity() != null) {
                    ManufacturerStats.reportLaunch();
                }
            }
        });
    }

    /**
     * Stores the listener that notifyBack calls; a later call replaces the earlier one.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The order matters. loadConfig must fill recommendInfo before initData, because buildEntries
     * calls addRecommendEntry, which reads it. initData must create functionAdapter before
     * bindViews assigns it to the grid.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载Config
        loadConfig();
        // Caches the account reference and builds the grid adapter before any view exists.
        initData();
        View view = inflater.inflate(R.layout.more_data_sync_v2,container,false);
        this.rootView = view;
        // Binds views, wires listeners and performs the first full status refresh against the
        // freshly inflated root.
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each visit re-reads login state, protection days, lock status and backup status, so
        // changes made in other screens show up on return.
        refreshUserInfo(getView());
        // 刷新数据保卫战进度
        this.refreshProtectionState();
        // 刷新软件锁状态
        this.refreshSoftlockState();
        // 刷新自动备份状态
        this.refreshAutoBackupState();
        // Re-runs needShowRedDot on every RedDot that the grid cells added to actionManager.
        actionManager.refresh();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Cached once per view creation. refreshUserInfo, onLoginClicked and openLogoutPage read
        // this reference rather than fetching the account again.
        this.loginInfo = AccountApiProvider.getAccount();
        // 构建“功能直达”
        List<MoreDataAdapter2.FunctionItem> functionItems = this.buildEntries();
        // Items are passed in the order buildEntries produced, which is also the grid order.
        this.functionAdapter = new MoreDataAdapter2(functionItems, this);
        // Portal tabs and news tabs are prefetched only when a network is available; offline,
        // nothing is fetched here.
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            new PortalTabsLoader(null).fetch();
            PortalNewsCache.getInstance().refreshTabs();
        }
    }

    private void loadConfig() {
        FileLog.logDebug("Config", "handleConfigFile");
        // The result is dereferenced on the next lines and in addRecommendEntry without a null
        // check, so the strategy must return a non-null param.
        this.recommendInfo = ConfigStrategyFactory.getMainRecommendStrategy().getMainRecommendParam();
        // The cast assumes the more-data strategy's config object is a MoreDataConfig; a different
        // type would throw ClassCastException here.
        this.operationalConfig = (MoreDataConfig) ConfigStrategyFactory.getMoreDataStrategy().getConfigData();
        // Persists the recommend config's isDownloadNow flag to shared preferences on each view
        // creation.
        SharedPrefsSettings.getInstance().putBoolean("", this.recommendInfo.isDownloadNow);
    }

    private void bindViews(View rootView) {
        // All lookups assume the more_data_sync_v2 layout contains these ids. A missing id yields
        // null and fails at the setOnClickListener or refresh calls below.
        this.scrollView = (ScrollView) rootView.findViewById(R.id.more_data_sync_v2_scroll);
        this.loginView = rootView.findViewById(R.id.more_data_v2_login);
        this.functionEntryGrid = (GridView) rootView.findViewById(R.id.more_data_v2_function_entry);
        this.findBackView = rootView.findViewById(R.id.more_data_v2_find_back);
        this.bottomOperationalList = (LinearLayout) rootView.findViewById(R.id.more_data_v2_bottom_operational_list);
        this.topOperationalList = (LinearLayout) rootView.findViewById(R.id.more_data_v2_top_operational_list);
        this.userPortraitView = (CircleImageView) rootView.findViewById(R.id.more_data_v2_user_portrait);
        this.accountText = (TextView) rootView.findViewById(R.id.more_data_v2_account);
        this.userNameText = (TextView) rootView.findViewById(R.id.more_data_v2_user_name);
        this.dataProtectionDayText = (TextView) rootView.findViewById(R.id.more_data_v2_data_protection_day);
        this.dataProtectionBgImage = (ImageView) rootView.findViewById(R.id.more_data_v2_data_protection_bg);
        this.settingView = rootView.findViewById(R.id.more_data_v2_setting);
        this.softlockSwitchView = rootView.findViewById(R.id.more_data_v2_softlock_switch);
        this.softlockLayout = rootView.findViewById(R.id.more_data_v2_softlock_layout);
        this.autobackupLayout = rootView.findViewById(R.id.more_data_v2_autobackup_layout);
        this.autobackupSwitch = rootView.findViewById(R.id.more_data_v2_autobackup_switch);
        this.protectDayText = (TextView) rootView.findViewById(R.id.more_data_v2_protect_day);
        this.softlockAppsLayout = (LinearLayout) rootView.findViewById(R.id.more_data_v2_softlock_apps);
        this.softlockWarningText = (TextView) rootView.findViewById(R.id.more_data_v2_softlock_warning);
        this.dataProtectionWarningText = (TextView) rootView.findViewById(R.id.more_data_v2_data_protection_warning);
        this.backView = rootView.findViewById(R.id.more_data_v2_back);
        this.dataProtectionClickView = rootView.findViewById(R.id.more_data_v2_data_protection_click_view);
        this.machineText = (TextView) rootView.findViewById(R.id.more_data_v2_machine);

        this.dataProtectionPermissionErrImg = rootView.findViewById(R.id.more_data_v2_data_protection_permission_err_img);
        this.dataProtectionPermissionErrText = rootView.findViewById(R.id.more_data_v2_data_protection_permission_err_text);

        this.softlockPermissionErrImg = rootView.findViewById(R.id.more_data_v2_softlock_permission_err_img);
        this.softlockPermissionErrText = rootView.findViewById(R.id.more_data_v2_softlock_permission_err_text);

        guanwangView = rootView.findViewById(R.id.guanwang);

        // Each of these views routes to onClick, which dispatches by view id.
        backView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        findBackView.setOnClickListener(this);
        autobackupLayout.setOnClickListener(this);
        softlockLayout.setOnClickListener(this);
        dataProtectionClickView.setOnClickListener(this);

        // 更新界面数据
        this.refreshUserInfo(rootView);
        this.refreshProtectionState();
        this.refreshAutoBackupState();
        this.refreshSoftlockState();
        // Fills the device line once; it is not refreshed in onResume.
        machineText.setText(PlatformInfo.getDeviceInfo());
        // Operational items go in before the debug entry, so the debug row, when present, is
        // appended after them in the bottom list.
        this.addOperationalEntries();
        // The debug entry exists only while the debug switch is on, and it opens DebugActivity.
        if (ConfigFacade.isDebugSwitch()) {
            View debugView = LayoutInflater.from(getActivity()).inflate(R.layout.item_more_data_v2_debug, null);
            debugView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoreDataSyncActivityV2.this.openDebug();
                }
            });
            this.bottomOperationalList.addView(debugView);
        }
        // Set listener
        functionEntryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MoreDataAdapter2.FunctionItem) functionAdapter.getItem(position)).action.run();
            }
        });
        // Remove the drawable when select items on GridView
        functionEntryGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Set Adapter
        functionEntryGrid.setAdapter(functionAdapter);
    }

    private void adjustGuanwangView() {
        Activity activity = getActivity();
        // Runs from posted callbacks, so the activity may already be gone. In that case the view
        // tree is left untouched.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Stays {0, 0} when no news view was added, so only the guanwang height and the root
        // height matter in the check below.
        int[] location = {0, 0};
        if (newsView != null) {
            newsView.getLocationOnScreen(location);
        }
        int screenHeight = rootView.getMeasuredHeight();
        int newsHeight = newsView == null ? 0 : newsView.getHeight();
        int height = rootView.getHeight();
        int height2 = guanwangView.getHeight();
        // 底部显示不全或过矮时，改为添加到底部列表中
        if (newsHeight + location[1] + height2 > height || height2 <= ScreenUtil.dpToPx(15.0F)) {
            // The layout copy is hidden rather than removed. A fresh copy is appended to the end
            // of the bottom list, and the field now points at that new view.
            guanwangView.setVisibility(View.GONE);
            guanwangView = LayoutInflater.from(activity).inflate(R.layout.item_more_data_v2_guanwang, null);
            bottomOperationalList.addView(guanwangView);
        }
    }

    /**
     * 添加运营活动直达页面
     */
    private void addOperationalEntries() {
        // Runs only with a non-null config that has at least one item; otherwise the else branch
        // adds the news entry first in the top list.
        if (operationalConfig != null && operationalConfig.items.size() > 0) {
            List<MoreDataItem> top = new ArrayList<MoreDataItem>();
            List<MoreDataItem> bottom = new ArrayList<MoreDataItem>();
            for (MoreDataItem entry : operationalConfig.items) {
                // direction 1 goes to the top list and direction 0 to the bottom list. Items with
                // any other direction are dropped.
                if (entry.direction == 1) {
                    top.add(entry);
                    continue;
                }
                if (entry.direction == 0) {
                    bottom.add(entry);
                }
            }
            // These defaults place news at index 0 of the top list when no item of type 1 exists.
            boolean isAddTop = true;
            int addPosition = 0;
            // Sorting uses MoreDataItem's natural ordering, so its compareTo decides display order
            // within each list.
            Collections.sort(top);
            Collections.sort(bottom);
            for (int i = 0; i < top.size(); i++) {
                MoreDataItem entry = top.get(i);
                // Type 0 items are rendered as rows. Type 1 items are not rendered; they only
                // record where the news entry goes.
                if (entry.type == 0) {
                    this.addTopOperationalItem(entry);
                } else if (entry.type == 1) {
                    // In the top list the recorded index is the item's index in the sorted top
                    // list, which counts type 1 items as well as rendered rows.
                    addPosition = i;
                    isAddTop = true;
                }
            }
            for (int i = 0; i < bottom.size(); i++) {
                MoreDataItem entry = bottom.get(i);
                if (entry.type == 0) {
                    this.addBottomOperationalItem(entry);
                } else if (entry.type == 1) {
                    // The bottom loop runs after the top loop, so a type 1 item in the bottom list
                    // overrides any top one; within a list, the last type 1 item wins.
                    // addNewsEntry adds one more to this value, so a type 1 item at bottom index 0
                    // puts news at child index 2.
                    addPosition = i + 1;
                    isAddTop = false;
                }
            }
            addNewsEntry(isAddTop, addPosition);
            // Requests a redraw of the scroll container after rows were added.
            this.scrollView.invalidate();
        } else {
            // 没有运营信息时，新闻入口放在顶部
            addNewsEntry(true, 0);
        }
    }

    /**
     * 新闻
     */
    private void addNewsEntry(final boolean isAddTop, final int addPosition) {
        // The news row is only known after this callback, so it is inserted later than the
        // operational rows. All view work inside is posted with runOnUiThread.
        new NewsScanManager().fetchScanInfo(new NewsScanManager.ScanInfoCallback() {
            @Override
            public void onScanInfo(final NewsFlagInfo flagInfo) {
                // When news is disabled or no info comes back, no news view is created. The else
                // branch still runs adjustGuanwangView.
                if (flagInfo != null && flagInfo.enabled) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // getActivity is checked again inside the posted Runnable because
                                // the fragment may detach between posting and running.
                                Activity activity1 = getActivity();
                                if (activity1 != null) {
                                    // Inflated with the application context and no parent, so
                                    // layout params from the root element of
                                    // item_more_data_v2_news are not applied.
                                    newsView = LayoutInflater.from(activity1.getApplicationContext())
                                        .inflate(R.layout.item_more_data_v2_news, null);

                                    // 添加新闻view
                                    TextView label = (TextView) newsView.findViewById(R.id.entry);
                                    label.setText(flagInfo.label);
                                    TextView hint = (TextView) newsView.findViewById(R.id.desc);
                                    hint.setText(flagInfo.hint);
                                    ImageView icon = (ImageView) newsView.findViewById(R.id.icon);
                                    // Uses the icon's fixed layout size as the decode target; wrap
                                    // or match sizes become 0.
                                    Point size = getViewSizeHint(icon);
                                    ImageLoader.getInstance(activity1.getApplicationContext()).display(
                                        icon, flagInfo.iconUrl, size.x, size.y);

                                    // The news red dot stays visible until the news row has been
                                    // clicked once. The click handler stores a preference flag
                                    // that suppresses it afterwards.
                                    if (!SharedPrefsSettings.getInstance().getBoolean("", false)) {
                                        newsView.findViewById(R.id.red).setVisibility(View.VISIBLE);
                                    }

                                    newsView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Reports, marks the red dot as seen, opens the news
                                            // screen and hides the dot on this row.
                                            ManufacturerStats.reportExit();
                                            SharedPrefsSettings.getInstance().putBoolean("", true);
                                            startActivity(new Intent(getActivity(), NewsContentInfoActivity.class));
                                            newsView.findViewById(R.id.red).setVisibility(View.GONE);
                                        }
                                    });
                                    // The index comes from addOperationalEntries. The bottom list
                                    // gets addPosition + 1 as described there.
                                    if (isAddTop) {
                                        topOperationalList.addView(newsView, addPosition);
                                    } else {
                                        bottomOperationalList.addView(newsView, addPosition + 1);
                                    }
                                    //处理底部显示不全
                                    newsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            adjustGuanwangView();
                                            // removeOnGlobalLayoutListener exists from API 16;
                                            // older releases only provide the deprecated
                                            // removeGlobalOnLayoutListener.
                                            if (Build.VERSION.SDK_INT >= 16) {
                                                newsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            } else {
                                                newsView.getViewTreeObserver().removeGlobalOnLayoutListener(
                                                    this);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else {
                    // 没有新闻入口时直接处理底部显示
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adjustGuanwangView();
                            }
                        });
                    }
                }
            }
        });
    }

    protected Point getViewSizeHint(View view) {
        // Negative layout sizes such as MATCH_PARENT (-1) and WRAP_CONTENT (-2) become 0. Example:
        // width 48 px and height WRAP_CONTENT give Point(48, 0). Missing params give Point(0, 0).
        int w = 0;
        int h = 0;
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p != null) {
            w = p.width < 0 ? 0 : p.width;
            h = p.height < 0 ? 0 : p.height;
        }
        return new Point(w, h);
    }

    /**
     * 登录
     */
    private void showLoginDialog() {
        // The AccountChangeDialogTask passed here is handed to LoginHelper to run after login.
        SoftUseUploadController.reportCount(32717, false);
        LoginHelper.getInstance().login(getActivity(), new AccountChangeDialogTask());
    }

    /**
     * 退出
     */
    private void openLogoutPage() {
        // Reports the click, then opens LogoutActivity with the account type and a display name
        // for it.
        SoftUseUploadController.reportCount(32718, false);
        Intent intent = new Intent();
        intent.setClass(getActivity(), LogoutActivity.class);
        intent.putExtra("ACCOUNT_TYPE", loginInfo.getAccountType());
        // Type 7 passes the account string unchanged. Every other type passes it through
        // maskPhoneNumber, which only strips a leading +86.
        if (loginInfo.getAccountType() == 7) {
            intent.putExtra("ACCOUNT_NAME", loginInfo.getAccount());
        } else {
            intent.putExtra("ACCOUNT_NAME", this.maskPhoneNumber(loginInfo.getAccount()));
        }
        startActivity(intent);
    }

    /**
     * 刷新软件锁状态
     */
    private void refreshSoftlockState() {
        // Reset on every refresh. It is cleared only in the permission error branch, and
        // openSoftlock reads it to send an extra report.
        softlockAvailable = true;
        // 获取权限校验状态
        int flags = PermissionFlags.getRestrictionFlags();
        boolean appsShown = false;
        // Example flags: 0 shows the locked-app icons. 2 or 4, nonzero without bit 0, show the
        // permission error. 1 or 3, with bit 0 set, show the warning and switch.
        if ((flags & 1) == 0) {
            if (flags == 0) {
                this.softlockPermissionErrImg.setVisibility(View.GONE);
                this.softlockPermissionErrText.setVisibility(View.GONE);
                this.softlockWarningText.setVisibility(View.GONE);
                this.softlockSwitchView.setVisibility(View.GONE);
                this.softlockAppsLayout.setVisibility(View.VISIBLE);

                // 更新显示上锁图标
                this.softlockAppsLayout.removeAllViews();
                List<String> pkgList = SoftwareLockModel.getLockedApps();
                // 添加应用图标显示
                LocalAppScanner scanner = new LocalAppScanner(getActivity().getApplicationContext());
                // At most five icons are shown, in the order getLockedApps returns them. An empty
                // list leaves the row empty but still counts as shown.
                for (int i = 0; i < 5 && i < pkgList.size(); ++i) {
                    Drawable appIcon = scanner.getAppIcon(pkgList.get(i));
                    ImageView imageView = new ImageView(getActivity().getApplicationContext());
                    imageView.setImageDrawable(appIcon);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ScreenUtil.dpToPx(18.0F), ScreenUtil.dpToPx(18.0F));
                    layoutParams.setMargins(0, 0, 12, 0);
                    imageView.setLayoutParams(layoutParams);
                    this.softlockAppsLayout.addView(imageView);
                }
                // Only the all-clear case counts as shown, so the problem report below is true for
                // any nonzero flags.
                appsShown = true;
            } else {
                // 权限错误
                this.softlockPermissionErrImg.setVisibility(View.VISIBLE);
                this.softlockPermissionErrText.setVisibility(View.VISIBLE);
                this.softlockWarningText.setVisibility(View.GONE);
                this.softlockSwitchView.setVisibility(View.GONE);
                this.softlockAppsLayout.setVisibility(View.GONE);
                // Later clicks on the lock row send an additional report while this stays false.
                softlockAvailable = false;
                SoftUseUploadController.reportCount(32840, false);
            }
        } else {
            this.softlockPermissionErrImg.setVisibility(View.GONE);
            this.softlockPermissionErrText.setVisibility(View.GONE);
            this.softlockWarningText.setVisibility(View.VISIBLE);
            this.softlockSwitchView.setVisibility(View.VISIBLE);
            this.softlockAppsLayout.setVisibility(View.GONE);
        }
        // 检查结果上报：体检中心
        PelbeRenProblemHandler.updateProblem(101, !appsShown, null);
    }

    /**
     * 刷新数据保卫战状态
     */
    private void refreshProtectionState() {
        // Without a login key the banner shows the unprotected text and image, and no day count is
        // computed.
        if (!DataProtectionAccessor.hasLoginKey()) {
            this.dataProtectionDayText.setText(this.getString(R.string.more_data_v2_data_unprotection));
            dataProtectionBgImage.setImageResource(R.drawable.more_data_v2_data_unprotection);
        } else {
            StringBuilder protectionDay = new StringBuilder();
            // The day count comes from DoctorUtil.getFirstRunDays and is embedded in the banner
            // text built below.
            int day = DoctorUtil.getFirstRunDays();

            protectionDay.append("");
            protectionDay.append(day);
            protectionDay.append("");

            int dayPosi0 = protectionDay.indexOf("");
            int dayPosi1 = protectionDay.lastIndexOf("");
            SpannableString spannableString = new SpannableString(protectionDay.toString());
            // Applies a 46 px absolute size span and a yellow color span to the range between the
            // two marker positions found above.
            spannableString.setSpan(new AbsoluteSizeSpan(46), dayPosi0 + 1, dayPosi1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), dayPosi0 + 1, dayPosi1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.dataProtectionDayText.setText(spannableString);
            // The protected background pairs with the styled day text; the other branch uses the
            // unprotected image.
            dataProtectionBgImage.setImageResource(R.drawable.more_data_v2_data_protection);
        }
    }

    /**
     * 初始化自动备份
     */
    private void refreshAutoBackupState() {
        // The validity flags are read on BackgroundExecutor, and every view change is posted back
        // with runOnUiThread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets the inner Runnable set the result, since captured
                // locals must be effectively final.
                final boolean[] available = new boolean[1];
                final int validityFlags = AutoBackupValidity.getValidityFlags();
                Activity activity = getActivity();
                // If the fragment is detached by the time the flags are ready, nothing is updated
                // and no problem report is sent.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getString and view updates need an attached fragment. Detaching
                            // between posting and running would otherwise throw
                            // IllegalStateException from getString.
                            if (!isAdded()) {
                                return;
                            }
                            // Same bit scheme as the software lock: bit 0 shows the warning and
                            // switch, other nonzero flags show the permission error, and zero
                            // shows the interval.
                            if ((validityFlags & 1) != 0) {
                                available[0] = false;
                                dataProtectionPermissionErrImg.setVisibility(View.GONE);
                                dataProtectionPermissionErrText.setVisibility(View.GONE);
                                protectDayText.setVisibility(View.GONE);
                                dataProtectionWarningText.setVisibility(View.VISIBLE);
                                autobackupSwitch.setVisibility(View.VISIBLE);
                            } else {
                                if (validityFlags != 0) { // 权限错误
                                    available[0] = false;
                                    dataProtectionPermissionErrImg.setVisibility(View.VISIBLE);
                                    dataProtectionPermissionErrText.setVisibility(View.VISIBLE);
                                    protectDayText.setVisibility(View.GONE);
                                    dataProtectionWarningText.setVisibility(View.GONE);
                                    autobackupSwitch.setVisibility(View.GONE);
                                    // Sent only in the permission error case, once per refresh
                                    // that lands here.
                                    SoftUseUploadController.reportCount(32835, false);
                                } else {
                                    available[0] = true;
                                    dataProtectionPermissionErrImg.setVisibility(View.GONE);
                                    dataProtectionPermissionErrText.setVisibility(View.GONE);

                                    protectDayText.setVisibility(View.VISIBLE);
                                    dataProtectionWarningText.setVisibility(View.GONE);
                                    autobackupSwitch.setVisibility(View.GONE);
                                    int protectInterval = AutoBackupManager.getBackupInterval();
                                    // The interval is in days. 1, 7 and 14 each map to their own
                                    // label pair; any other stored value is rewritten to 7 and
                                    // shown as the normal label.
                                    switch (protectInterval) {
                                        case 1:// 尽可能
                                            protectDayText
                                                .setText(getString(R.string.auto_backup_crazy) + "(" + getString(R.string.auto_backup_1day) + ")");
                                            break;
                                        case 7:// 常规
                                            protectDayText
                                                .setText(getString(R.string.auto_backup_normal) + "(" + getString(R.string.auto_backup_7day) + ")");
                                            break;
                                        case 14:// 空闲
                                            protectDayText
                                                .setText(getString(R.string.auto_backup_leisure) + "(" + getString(R.string.auto_backup_14day) + ")");
                                            break;
                                        default: // 异常情况下，都统一设置为常规
                                            // Persists the correction, so the next refresh finds 7
                                            // and takes the normal case directly.
                                            AutoBackupManager.setBackupInterval(7);
                                            protectDayText
                                                .setText(getString(R.string.auto_backup_normal) + "(" + getString(R.string.auto_backup_7day) + ")");
                                            break;
                                    }
                                }
                            }
                            // 检查结果上报：体检中心
                            PelbeRenProblemHandler.updateProblem(102, !available[0], null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 刷新帐户信息
     */
    private void refreshUserInfo(View rootView) {

        // Logged-out users get the click-to-login prompt and the default avatar, and no avatar
        // loading starts.
        if (!loginInfo.isLogined()) {
            userNameText.setText(this.getString(R.string.click_to_login));
            accountText.setText(this.getString(R.string.my_account));
            userPortraitView.setImageResource(R.drawable.more_avatar_default);
            return;
        }
        // The user token is used as the display name; the cases below may override it.
        String nickName = AccountApiProvider.getAccount().getUserToken();
        String account = "";
        // Types -1, 1 and 10 fall back to my_account when the token is empty. Type 7 keeps the
        // token as it is. Type 2 always shows my_account with the phone number as the account
        // line. Other types leave the account line empty.
        switch (loginInfo.getAccountType()) {
            case -1:
            case 1:
            case 10:
                if (TextUtils.isEmpty(nickName)) {
                    nickName = AppContext.context.getString(R.string.my_account);
                }
                account = AppContext.context.getString(R.string.str_type_qq_login);
                break;
            case 7:
                account = AppContext.context.getString(R.string.str_type_wechat_login);
                break;
            case 2:
                nickName = this.getString(R.string.my_account);
                account = maskPhoneNumber(loginInfo.getAccount());
                break;
            default:
                break;
        }
        // When no name is left, the account label moves up into the name line. Example: type 7
        // with an empty token shows its login-type label as the name and an empty account line.
        if (TextUtils.isEmpty(nickName)) {
            nickName = account;
            account = "";
        }
        userNameText.setText(nickName);
        accountText.setText(account);
        // The default avatar is set first, so if neither the cache nor the download yields a
        // bitmap, the placeholder stays.
        userPortraitView.setImageResource(R.drawable.more_avatar_default);
        Bitmap bit = null;
        try {
            // Looks up an avatar previously cached under the account name; cacheAvatar writes that
            // same name. Load errors are only logged.
            bit = BitmapUtils.loadBitmap(getActivity(), AccountApiProvider.getAccount().getAccount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bit != null) {
            setAvatar(bit);
        } else {
            // On a cache miss, the getSecret value is passed to cacheAvatar as the download URL,
            // which later reloads the avatar through the handler.
            cacheAvatar(AccountApiProvider.getAccount().getSecret());
        }
    }

    private String maskPhoneNumber(String sPhoneNumber) {
        // Null becomes "". Only a leading +86 is removed, for example "+8612345" gives "12345";
        // other digits are not hidden.
        if (sPhoneNumber == null) {
            return "";
        }
        //去掉+86开头
        if (sPhoneNumber.startsWith("+86")) {
            return sPhoneNumber.substring(3);
        }
        return sPhoneNumber;
    }


    /**
     * Sent by cacheAvatar after the avatar file is written; the handler reloads it from that file.
     */
    private static final int INNER_MESSAGE_AVATAR_LOADED = 0;
    /**
     * Sent by cacheAvatar when the download fails. handleMessage has no case for it, so the
     * default branch ignores it.
     */
    private static final int INNER_MESSAGE_CACHED = 1;
    /**
     * Sent by loadRemoteImage with the target view and file name attached.
     */
    private static final int INNER_MESSAGE_REMOTE_IMG_LOADED = 2;
    /**
     * Sent by loadRemoteImage when the download fails. Like INNER_MESSAGE_CACHED, it falls to the
     * default branch and does nothing.
     */
    private static final int INNER_MESSAGE_REMOTE_IMG_CACHED = 3;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * handleMessage touches views, so construction must happen on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INNER_MESSAGE_AVATAR_LOADED:
                    Bitmap bit = null;
                    try {
                        // Re-reads the file that cacheAvatar just wrote under the account name.
                        // setAvatar ignores a null bitmap.
                        bit = BitmapUtils.loadBitmap(getActivity(), AccountApiProvider.getAccount().getAccount());
                        setAvatar(bit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case INNER_MESSAGE_REMOTE_IMG_LOADED:
                    // obj carries the WeakReference set in loadRemoteImage. If the ImageView has
                    // been collected, the loaded image is dropped.
                    if (msg.obj == null) {
                        return;
                    }
                    WeakReference<ImageView> imgRef = (WeakReference<ImageView>) msg.obj;
                    ImageView img = imgRef.get();
                    if (img == null) {
                        return;
                    }
                    // The file name comes from the bundle that loadRemoteImage filled with the
                    // sanitized URL.
                    String url = msg.getData().getString("");
                    try {
                        bit = BitmapUtils.loadBitmap(getActivity(), url);
                        img.setImageBitmap(bit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void loadRemoteImage(final String url, final WeakReference<ImageView> imgRef) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // If the target view is already collected, the download is skipped entirely.
                ImageView img = imgRef.get();
                if (img == null) {
                    return;
                }
                // Runs on the background thread. Failure sends INNER_MESSAGE_REMOTE_IMG_CACHED
                // without obj, and the handler ignores it.
                Bitmap b = BitmapUtils.downloadBitmap(url);
                Message msg = handler.obtainMessage();
                if (b == null) {
                    msg.what = INNER_MESSAGE_REMOTE_IMG_CACHED;
                    msg.sendToTarget();
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Re-encodes as PNG; PNG is lossless, so the quality value 100 is ignored by the
                // encoder.
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
                // Nothing is written or posted once the fragment has detached, and the obtained
                // message is never sent.
                if (getActivity() == null) {
                    return;
                }
                String uri = url.replaceAll("/", "").replaceAll(":", "").replaceAll("\\?", "").replaceAll("&", "")
                    .replaceAll("\\\\", "").replaceAll("=", "").replaceAll("\\.", "");
                // The file goes into internal storage, where the handler reads it back by the same
                // name.
                FileUtils.writeInternalFile(AppContext.context, uri, out.toByteArray());
                Bundle data = new Bundle();
                data.putString("", uri);
                msg.setData(data);
                msg.what = INNER_MESSAGE_REMOTE_IMG_LOADED;
                msg.obj = imgRef;
                msg.sendToTarget();
            }
        });
    }

    /**
     * 用内部存储进行头像备份
     *
     * @param urlStr
     */
    private void cacheAvatar(final String urlStr) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // If no account is signed in there is no file name to cache under, so nothing is
                // downloaded.
                if (AccountApiProvider.getAccount().getAccount() == null) {
                    return;
                }
                // urlStr is the value passed by refreshUserInfo. A failed download sends
                // INNER_MESSAGE_CACHED, which the handler ignores.
                Bitmap b = BitmapUtils.downloadBitmap(urlStr);
                Message msg = handler.obtainMessage();
                if (b == null) {
                    msg.what = INNER_MESSAGE_CACHED;
                    msg.sendToTarget();
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
                if (getActivity() == null) {
                    return;
                }
                // Written under the account name, the same key refreshUserInfo and the handler
                // pass to BitmapUtils.loadBitmap.
                FileUtils.writeInternalFile(getActivity(), AccountApiProvider.getAccount().getAccount(), out.toByteArray());
                msg.what = INNER_MESSAGE_AVATAR_LOADED;
                msg.sendToTarget();
            }
        });
    }

    /**
     * 忽略无法获取头像的情况
     *
     * @param avatar
     */
    private void setAvatar(final Bitmap avatar) {
        // A missing avatar leaves whatever image the portrait view already shows, usually the
        // default set in refreshUserInfo.
        if (avatar == null) {
            return;
        }
        userPortraitView.setImageBitmap(avatar);
    }

    private void addTopOperationalItem(MoreDataItem entry) {
        // Inflated without a parent. The row is appended after binding, even if
        // bindOperationalItem returned before filling it.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_more_data_operational, null);
        bindOperationalItem(v, entry);
        topOperationalList.addView(v);
    }

    private void addBottomOperationalItem(MoreDataItem entry) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_more_data_operational, null);
        bindOperationalItem(v, entry);
        bottomOperationalList.addView(v);
    }

    private void bindOperationalItem(View v, MoreDataItem entry) {
        long now = System.currentTimeMillis();
        // Binds only inside a valid time window. Example: start 1000, end 2000 and now 1500 bind.
        // Now 2500, or start equal to end, leave the row unbound.
        if (now < entry.startTime || now > entry.endTime || entry.startTime >= entry.endTime) {
            return;
        }
        final String title = entry.title;
        final String desc = entry.desc;
        final String iconUrl = entry.iconUrl;
        final String rightIconUrl = entry.rightIconUrl;
        final String jumpTarget = entry.title;
        final boolean redDot = entry.redDot;
        // A row needs a non-empty title; otherwise it keeps its layout defaults and gets no click
        // handler.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(jumpTarget)) {
            return;
        }
        TextView titleView = (TextView) v.findViewById(R.id.more_data_v2_operational_title);
        titleView.setText(title);

        // The description view is revealed only when text exists, so it presumably starts hidden
        // in the layout.
        if (!TextUtils.isEmpty(desc)) {
            TextView descView = (TextView) v.findViewById(R.id.more_data_v2_operational_desc);
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seen flag is keyed by title, description, both icon URLs and the app version
                // code. Clearing it hides the red dot for this exact content in this version; any
                // change to those values shows it again.
                SharedPrefsSettings.getInstance().putBoolean(
                    title + desc + iconUrl + rightIconUrl + DeviceInfoFacade.getVersionCode(AppContext.context), false);
                v.findViewById(R.id.more_data_v2_operational_red_dot).setVisibility(View.GONE);
                openOperationalLink(jumpTarget);
            }
        });
        // Icons load asynchronously through loadRemoteImage, which holds only weak references to
        // the views.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageView appImg = (ImageView) v.findViewById(R.id.more_data_v2_operational_app_img);
            loadRemoteImage(iconUrl, new WeakReference<ImageView>(appImg));
        }
        if (!TextUtils.isEmpty(rightIconUrl)) {
            ImageView rightImg = (ImageView) v.findViewById(R.id.more_data_v2_operational_right_img);
            loadRemoteImage(rightIconUrl, new WeakReference<ImageView>(rightImg));
        }
        // The red dot shows only when the config asks for it and the content key has not been
        // cleared; an unseen key defaults to true.
        if (redDot && SharedPrefsSettings.getInstance().getBoolean(
            title + desc + iconUrl + rightIconUrl + DeviceInfoFacade.getVersionCode(AppContext.context), true)) {
            v.findViewById(R.id.more_data_v2_operational_red_dot).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.more_data_v2_operational_red_dot).setVisibility(View.GONE);
        }
    }

    private void openOperationalLink(String target) {
        // The click is reported before the checks, so offline and blank-target clicks are counted
        // too.
        SoftUseUploadController.reportCount(32721, false);
        // Offline, a toast is shown and nothing opens.
        if (!NetworkChecker.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.synccontact_network_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isBlank(target)) {
            return;
        }
        // JumpRouter receives this class's canonical name as the source of the jump.
        JumpRouter.jumpToSecureUrl(target, MoreDataSyncActivityV2.class.getCanonicalName());
    }


    // ############################################
    // # Helper methods
    // ############################################
    private void addContactsEntry(List<MoreDataAdapter2.FunctionItem> items) {
        // 联系人整理
        items.add(new MoreDataAdapter2.FunctionItem(
            this.getString(R.string.more_data_contacts), R.drawable.more_data_v2_contacts, new MoreDataAdapter2.FunctionClickListener() {
            @Override
            public void onClick(View view) {
                // Called with the grid cell view. It registers RedDot id 98, whose visibility is
                // decided by ContactCleanupRedDot on each actionManager refresh.
                RedDot contactRedDot = new RedDot(getActivity(), view, 98) {
                    @Override
                    public boolean needShowRedDot() {
                        ContactCleanupRedDot contactCleanupRedDot = new ContactCleanupRedDot();
                        return contactCleanupRedDot.hasRedDot(MiuiJumpUtil.isMiuiVersion());
                    }
                };
                actionManager.add(contactRedDot);
            }
        }, new Runnable() {
            @Override
            public void run() {
                SoftUseUploadController.reportCount(32726, false);
                // Marks tag 1000 as updated before opening contact arrangement.
                TagManager.getInstance().setTagUpdated(1000, true);
                Intent intent = new Intent(getActivity(), ContactArrangementActivity.class);
                startActivity(intent);
            }
        }));
    }

    private void addAppEntries(List<MoreDataAdapter2.FunctionItem> items) {
        // The app management and game entries are added only when SoftRcmdCtrl.startTaskIfAllowedB
        // returns false; otherwise the grid has two fewer cells.
        if (!SoftRcmdCtrl.startTaskIfAllowedB()) {
            // 应用管理
            items.add(new MoreDataAdapter2.FunctionItem(this.getString(R.string.more_data_app), R.drawable.more_data_v2_app, new Runnable() {
                @Override
                public void run() {
                    SoftUseUploadController.reportCount(32727, false);
                    SoftwareBoxActivityV3.jump2Me(getActivity(), ObterelEntryScene.MORE_DATA);
                }
            }));
            // 游戏
            items.add(new MoreDataAdapter2.FunctionItem(this.getString(R.string.more_data_game), R.drawable.more_data_v2_game, new Runnable() {
                @Override
                public void run() {
                    SoftUseUploadController.reportCount(32728, false);
                    // The game entry sends two separate reports before opening GameCenterActivity.
                    SoftUseUploadController.reportCount(32739, false);
                    startActivity(new Intent(getActivity(), GameCenterActivity.class));
                }
            }));
        }
    }

    private void addSmsEntry(List<MoreDataAdapter2.FunctionItem> items) {
        // 短信
        items.add(new MoreDataAdapter2.FunctionItem(this.getString(R.string.more_data_sms), R.drawable.more_data_v2_sms, new Runnable() {
            @Override
            public void run() {
                SoftUseUploadController.reportCount(32729, false);
                Intent intent = new Intent();
                // OtherDataSyncActivity chooses its mode from DATA_TYPE; this entry asks for SMS
                // and marks the main UI as the source.
                intent.putExtra("DATA_TYPE", "activity_type_sms");
                intent.putExtra("FROM", "MAINUI");
                intent.setClass(getActivity(), OtherDataSyncActivity.class);
                startActivity(intent);
            }
        }));
    }

    private void addCallLogEntry(List<MoreDataAdapter2.FunctionItem> items) {
        // 通话记录
        items.add(new MoreDataAdapter2.FunctionItem(this.getString(R.string.more_data_calllog), R.drawable.more_data_v2_calllog, new Runnable() {
            @Override
            public void run() {
                SoftUseUploadController.reportCount(32730, false);
                Intent intent = new Intent();
                // Same target activity as the SMS entry, with the call-log data type.
                intent.putExtra("DATA_TYPE", "activity_type_calllog");
                intent.putExtra("FROM", "MAINUI");
                intent.setClass(getActivity(), OtherDataSyncActivity.class);
                startActivity(intent);
            }
        }));
    }

    private void addBirthdayEntry(List<MoreDataAdapter2.FunctionItem> items) {
        // 生日提醒
        items.add(new MoreDataAdapter2.FunctionItem(this.getString(R.string.more_data_birthdays), R.drawable.more_data_v2_birthdays,
            new MoreDataAdapter2.FunctionClickListener() {
                @Override
                public void onClick(View view) {
                    // RedDot id 99 shows until the banner flag is set; the click action below sets
                    // it, so the dot hides on the next refresh.
                    RedDot birthdayRedDot = new RedDot(getActivity(), view, 99) {
                        @Override
                        public boolean needShowRedDot() {
                            return !app.reddot.RedDotManager.getInstance().isBannerDisplayRedDot();
                        }
                    };
                    actionManager.add(birthdayRedDot);
                }
            }, new Runnable() {
            @Override
            public void run() {
                SoftUseUploadController.reportCount(32731, false);
                app.reddot.RedDotManager.getInstance().setBannerDisplayRedDot(true);
                // A birthday sync is started in the service on every click, before either screen
                // opens.
                SyncBirthdayIntentService.start(AppContext.context);
                Intent intent = new Intent();
                // A stored flag chooses the screen. Once set, the display activity opens. The
                // first click sets it, reports, and opens the scan activity instead.
                if (SharedPrefsSettings.getInstance().getBoolean("", false)) {
                    intent.setClass(AppContext.context, BirthdayDisplayActivity.class);
                } else {
                    SharedPrefsSettings.getInstance().putBoolean("", true);
                    SoftUseUploadController.reportCount(32773, false);
                    intent.setClass(AppContext.context, BirthdayScanActivity.class);
                }
                startActivity(intent);
            }
        }));
    }

    private void addTransferEntry(List<MoreDataAdapter2.FunctionItem> items) {
        // 手机迁移
        items.add(new MoreDataAdapter2.FunctionItem(this.getString(R.string.more_data_transfer), R.drawable.more_data_v2_transfer, new Runnable() {
            @Override
            public void run() {
                // Only records the click; no screen is opened from this entry.
                SoftUseUploadController.reportCount(32732, false);
            }
        }));
    }

    private void addRecommendEntry(List<MoreDataAdapter2.FunctionItem> items) {
        // The recommend cell is inserted at recommendInfo.position. That must be from 0 to the
        // current size, 7 items or 5 without the app entries, or List.add throws
        // IndexOutOfBoundsException.
        if (this.recommendInfo.isValid) {
            items.add(this.recommendInfo.position, new MoreDataAdapter2.FunctionItem(this.recommendInfo.entryWording, this.recommendInfo.entryIcon,
                new MoreDataAdapter2.FunctionClickListener() {
                    @Override
                    public void onClick(View view) {
                        // RedDot id 100 follows the main-right flag, which openMainRecommend
                        // clears on click.
                        RedDot recommendRedDot = new RedDot(getActivity(), view, 100) {
                            @Override
                            public boolean needShowRedDot() {
                                return app.reddot.RedDotManager.getInstance().isMainRightRedDot();
                            }
                        };
                        actionManager.add(recommendRedDot);
                    }
                }, new Runnable() {
                @Override
                public void run() {
                    openMainRecommend();
                }
            }));
        }
    }

    /**
     * 构建直达入口
     *
     * @return
     */
    private List<MoreDataAdapter2.FunctionItem> buildEntries() {
        // Call order below is the grid order, except the recommend cell, which is inserted at its
        // configured index.
        ArrayList<MoreDataAdapter2.FunctionItem> entries = new ArrayList<MoreDataAdapter2.FunctionItem>();
        // 联系人整理
        this.addContactsEntry(entries);
        // 应用管理
        // 游戏
        this.addAppEntries(entries);
        // 短信
        this.addSmsEntry(entries);
        // 通话记录
        this.addCallLogEntry(entries);
        // 生日提醒
        this.addBirthdayEntry(entries);
        // 手机迁移
        this.addTransferEntry(entries);
        // 推荐位
        this.addRecommendEntry(entries);
        return entries;
    }

    /**
     * 推荐位点击响应
     */
    private void openMainRecommend() {
        FileLog.logDebug("download", "clickMainRecommend");
        SoftUseUploadController.reportCount(32733, false);
        // Reports the recommend click with a key built from scene, position and package.
        SoftUseUploadController.reportCountWithParam(30894,
                                              ReportKeyBuilder.buildReportKey(ObterelEntryScene.MAINUI, recommendInfo.position, recommendInfo.packageName, "", RcmReportItem.DisplayStyle.LIST, true), false);
        FileLog.logDebug("download", recommendInfo.toString());
        // Clears the flag behind RedDot id 100, so that dot hides on the next refresh.
        app.reddot.RedDotManager.getInstance().setMainRightRedDot(false);
        // One hard-coded package name bypasses every branch below and opens GalleryRcmdActivity
        // with the whole config.
        if ("com.tencent.gallerymanager".equals(this.recommendInfo.packageName)) {
            // 这里做个特殊处理，推荐包名为 com.tencent.gallerymanager 时直接调起 GalleryRcmdActivity
            GalleryRcmdActivity.jumpToMe(this.getContext(), this.recommendInfo);
            return;
        }
        // Native download opens the in-app install page with the config's native fields. Otherwise
        // the app is launched if installed, or its download page is opened if not.
        if (recommendInfo.nativeDownload) {
            AppInstallBaseActivity.jumpToMe(this.getActivity(), recommendInfo.nativeTitle, recommendInfo.nativeDesc, recommendInfo.nativeIcon,
                recommendInfo.nativeDownloadUrl, recommendInfo.packageName, recommendInfo.nativeBtnTitle, ObterelEntryScene.MORE,
                recommendInfo.nativeVersionName, recommendInfo.nativeAppName, recommendInfo.nativeAppLogo,
                "", recommendInfo.businessStream, recommendInfo.certMd5, recommendInfo.isDownloadNow, null);
        } else {
            PackageManager packageManager = this.getActivity().getPackageManager();
            // A null launch intent means the package has no launchable activity, which is treated
            // as not installed.
            Intent intent = packageManager.getLaunchIntentForPackage(recommendInfo.packageName);
            if (intent != null) {
                // 直接启动应用上报
                SoftUseUploadController.reportCountWithParam(30898,
                                                      ReportKeyBuilder.buildReportKey(ObterelEntryScene.MAINUI, recommendInfo.position, recommendInfo.packageName, "", RcmReportItem.DisplayStyle.LIST, true), false);
                // Launch failures are caught as Throwable and only logged, so the click simply
                // does nothing visible.
                try {
                    startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // 引导安装
                if (recommendInfo.entryDownloadPage != null) {
                    // Online, the install begin is reported and the download page opened; offline,
                    // the network error dialog is shown instead.
                    if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        // 安装引导跳转上报
                        SoftInstallReportHelper.reportInstallBegin(
                            recommendInfo.packageName,
                            "",
                            0,
                            "",
                            DownloadScene.MORE,
                            4,
                            0,
                            recommendInfo.position,
                            RcmReportItem.DisplayStyle.LIST,
                            ObterelEntryScene.MAINUI,
                            "",
                            "",
                            "",
                            "",
                            ""
                        );
                        JumpRouter.jumpToSecureUrl(recommendInfo.entryDownloadPage, MoreDataSyncActivityV2.class.getCanonicalName());
                    } else {
                        showNetErrorDialog();
                    }
                }
            }
        }
    }


    private void showNetErrorDialog() {
        // 显示网络错误对话框
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        dialogBuilder.setSecondaryMessageRes(R.string.dialog_net_access_err)
            .setMessageRes(R.string.str_warmtip_title)
            .setIconRes(android.R.drawable.ic_dialog_alert)
            .setPositiveButtonRes(R.string.str_view_net_setting,
                                  new android.content.DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          // The positive button opens system settings so the user
                                          // can fix network access.
                                          SettingsLauncher.openSettings(getActivity());
                                      }
                                  });
        // create(1) passes 1 to DialogManager's builder to pick the dialog form.
        dialogBuilder.create(1).show();
    }

    private void onLoginClicked() {
        // The same view logs in when signed out and opens the logout page when signed in, based on
        // the cached loginInfo.
        if (loginInfo.isLogined()) {
            this.openLogoutPage();
        } else {
            this.showLoginDialog();
        }
    }

    private void openSettings() {
        SoftUseUploadController.reportCount(32724, false);
        // Reports, then opens SettingActivity.
        startActivity(new Intent().setClass(getActivity(), SettingActivity.class));
    }

    private void openDebug() {
        // Reachable only through the debug row added in bindViews.
        startActivity(new Intent(getActivity(), DebugActivity.class));
    }

    private void openTimemachine() {
        // 功能直达找回包按钮
        SoftUseUploadController.reportCount(32722, false);
        Intent intent = new Intent();
        // IS_FROM_MAINPAGE tells TimemachineAndRecycleFragmentActivity that it was opened from
        // here.
        intent.putExtra("IS_FROM_MAINPAGE", true);
        intent.setClass(getActivity(), TimemachineAndRecycleFragmentActivity.class);
        startActivity(intent);
    }

    private void openSoftlock() {
        SoftUseUploadController.reportCount(32720, false);
        // An extra report is sent when the last refresh found a lock permission error.
        if (!softlockAvailable) {
            SoftUseUploadController.reportCount(32841, false);
        }

        if (AccountInfo2.getInstance().isLogined()) {
            this.launchSoftlock(getActivity());
        } else {
            // After login the callback receives the login flow's activity. The lock screen is
            // started from it, and that activity is then finished.
            LoginHelper.getInstance().login(getActivity(), new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (AccountInfo2.getInstance().isLogined()) {
                        launchSoftlock(activity);
                        activity.finish();
                    }
                }
            });
        }
    }

    private void launchSoftlock(Activity activity) {
        // Guards against a closed or closing activity, such as the login activity being torn down.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, SoftLockMainActivity.class);
        // jump_src 4 identifies this page to SoftLockMainActivity.
        intent.putExtra("jump_src", 4);
        activity.startActivity(intent);
    }

    private void openAutoBackup() {
        SoftUseUploadController.reportCount(32719, false);
        // Outside the backup period the confirmation page opens directly and the permission checks
        // are skipped.
        if (!AutoBackupManager.isInBackupPeriod()) {
            AutoBackupOpenAffirmActivity.jumpToMe(getActivity(), 4);
            return;
        }

        boolean bAutoRunAllowed = AutoRunHelper.isAutoRunAllowed();
        boolean bContactPermission = ContactPermissionCheckUtil.checkContactPermisionDenyByCache();
        // Inside the period, a cached denial of contact permission or a disallowed auto-run sends
        // the user to the permission guide. Only when both are fine does the confirmation page
        // open.
        if (bContactPermission || !bAutoRunAllowed) {
            // 自启动权限 和 联系人权限 如有拒绝，则跳转至权限引导界面
            SoftUseUploadController.reportCount(32836, false);
            PermissionGuideLauncher.launch(getActivity(), 0, 4, null);
            return;
        }
        AutoBackupOpenAffirmActivity.jumpToMe(getActivity(), 4);
    }

    private void notifyBack() {
        SoftUseUploadController.reportCount(32725, false);
        // Reports, then notifies the host through callback, which must have been set.
        this.callback.onDone();
    }

    /**
     * 数据保卫战点击事件
     */
    private void onDataProtectionClick() {
        SoftUseUploadController.reportCount(32723, false);
        AccountInfoApi accountInfoApi = AccountApiProvider.getAccount();
        // Logged-in users go straight to the result page. Others are sent to login with request
        // code 103, which onActivityResult handles.
        if (accountInfoApi != null && accountInfoApi.isLogined()) {
            Intent intent = new Intent(this.getActivity(), DataProtectionResultActivity.class);
            intent.putExtra("jump_from", 2);
            startActivity(intent);
        } else {
            LoginHelper.getInstance().login(this.getActivity(), 103, new FinishOkTaskI());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_data_v2_back:
                notifyBack();
                break;
            case R.id.more_data_v2_setting:
                openSettings();
                break;
            case R.id.more_data_v2_login:
                onLoginClicked();
                break;
            case R.id.more_data_v2_find_back:
                openTimemachine();
                break;
            case R.id.more_data_v2_autobackup_layout:
                openAutoBackup();
                break;
            case R.id.more_data_v2_softlock_layout:
                openSoftlock();
                break;
            case R.id.more_data_v2_data_protection_click_view:
                onDataProtectionClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 103 is the request code passed to LoginHelper in onDataProtectionClick and
        // jumpToDataProtectionResult. The result screen opens only if login actually succeeded.
        if (103 == requestCode) {
            if (AccountApiProvider.getAccount().isLogined()) {
                jumpToDataProtectionResult();
            }
        }
        // super runs after the handling, so the fragment's own handling of this result happens
        // first.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void jumpToDataProtectionResult() {
        // Same routing as onDataProtectionClick without the click report. If login was lost again,
        // it re-enters login with request code 103.
        AccountInfoApi accountInfoApi = AccountApiProvider.getAccount();
        if (accountInfoApi != null && accountInfoApi.isLogined()) {
            Intent intent = new Intent(this.getActivity(), DataProtectionResultActivity.class);
            intent.putExtra("jump_from", 2);
            startActivity(intent);
        } else {
            LoginHelper.getInstance().login(this.getActivity(), 103, new FinishOkTaskI());
        }
    }
}
