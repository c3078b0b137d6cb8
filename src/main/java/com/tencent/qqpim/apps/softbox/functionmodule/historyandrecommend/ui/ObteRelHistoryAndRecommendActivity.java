/*
 * Shows a grid of earlier downloaded and recommended apps under a banner pager header, and drives
 * their download, install and launch from taps. onCreate builds the views, registers a
 * background-service listener and a package-install receiver, then loadData either requests
 * history and recommendations, asks the user to log in, or shows a no-network view. Each download
 * and install callback finds the matching SoftItem in softItems by taskId, updates its state and
 * progress, and posts a refresh to the UI thread. handleItemClick looks at an item's state and
 * either toggles it, installs it, launches it, pauses it or starts its download. onDestroy
 * unregisters both listeners and releases the download presenter.
 */
package com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.recommend.SourceFrom;
import com.tencent.belnonor.apps.recommamd.object.AppInfo;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.qqpim.apps.recommend.object.DisplayType;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.qqpim.apps.softbox.download.exception.NoSdcardException;
import com.tencent.qqpim.apps.softbox.download.exception.StorageNotEnoughException;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.qqpim.apps.softbox.download.object.DownloadSource;
import com.tencent.qqpim.apps.softbox.download.object.DownloadStatus;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.callback.DownloadCallback;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.callback.LoadCallback;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.presenter.DownloadPresenter;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.adapter.BannerAdapter;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.adapter.ItemActionListener;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.adapter.RecommendGridAdapter;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.adapter.SoftListAdapter;
import com.tencent.qqpim.apps.softbox.install.InstallListener;
import com.tencent.qqpim.apps.softbox.install.InstallPresenter;
import com.tencent.qqpim.apps.softbox.object.ClickReportData;
import com.tencent.qqpim.apps.softbox.object.SoftItem;
import com.tencent.qqpim.apps.softbox.reportintentservice.ReportIntentService;
import com.tencent.qqpim.apps.softbox.util.FileKeyUtil;
import com.tencent.qqpim.common.config.cloud.CloudConfig;
import com.tencent.qqpim.common.profilereport.object.OperationAction;
import com.tencent.qqpim.common.profilereport.object.OperationType;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import operation.OperationReporter;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.qqpim.sdk.config.local.LocalSettings;
import com.tencent.qqpim.sdk.config.local.SdkConfig;
import com.tencent.qqpim.sdk.softuseinfoupload.report.ActionReporter;
import com.tencent.qqpim.sdk.softuseinfoupload.report.InstallReporter;
import com.tencent.qqpim.sdk.softuseinfoupload.report.SoftUseReporter;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.service.background.BackgroundServiceManager;
import com.tencent.qqpim.ui.account.LoginIntentFactory;
import com.tencent.qqpim.ui.utils.IconLoader;
import com.tencent.qqpim.ui.utils.LoginRequestRecorder;
import com.tencent.qqpim.ui.utils.MainActivityResolver;
import com.tencent.qqpim.ui.utils.SizeFormatter;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.BackgroundServiceListener;
import com.tencent.wscl.wslib.platform.MarketUtil;
import com.tencent.wscl.wslib.platform.Logger;
import common.display.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ObteRelHistoryAndRecommendActivity extends Activity
        implements ViewPager.OnPageChangeListener, InstallListener, DownloadCallback, LoadCallback, ItemActionListener {

    /**
     * Intent extra that holds a SourceFrom as its int value. start writes it, and onCreate reads
     * it back with MAINUI as the default.
     */
    public static final String EXTRAS_FROM_KEY = ObteRelHistoryAndRecommendActivity.class.getSimpleName() + "_extras_from";

    private View headerView;

    LinearLayout bannerPointGroup;

    /**
     * True between onResume and onPause. Banner page views are reported only while it is set.
     */
    private boolean resumed = false;

    ScrollViewPager bannerPager;

    BannerAdapter headerAdapter;

    GridViewWithHeaderAndFooter listView;

    RecommendGridAdapter adapter;

    /**
     * Backing list handed to the RecommendGridAdapter in onCreate. After deletions in
     * onActivityResult, the empty state is shown if this list is empty.
     */
    ArrayList<BaseItemInfo> recommendItems = new ArrayList<>();

    List<BaseItemInfo> recommendList = new ArrayList<>();

    private Dialog progressDialog;

    SoftListAdapter listAdapter;

    HistoryHandler handler;

    DownloadStateImageView downloadStateView;

    GridView gridView;

    /**
     * Entries that every download, install and click callback updates by position or taskId. Each
     * callback returns early while it is null.
     */
    ArrayList<SoftItem> softItems;

    ArrayList<TopicInfo> topicItems = new ArrayList<>();

    DownloadPresenter downloadPresenter;

    InstallPresenter installPresenter;

    List<SoftItem> unusedItems = new ArrayList<>();

    boolean sdkReady;

    SourceFrom sourceType = SourceFrom.MAINUI;

    /**
     * Set once the history and recommend requests start. From then on, network connect and
     * disconnect callbacks do nothing.
     */
    boolean loginRequested;

    private ObteRelHistoryAndRecommendActivity$InstallBroadcastReceiver installReceiver;

    TextView restoreTextView;

    // 供同包的监听器和Runnable调用私有方法
    static SoftItem convertToSoftItem(ObteRelHistoryAndRecommendActivity activity, BaseItemInfo info) {
        return activity.toSoftItem(info);
    }

    static void performItemClick(ObteRelHistoryAndRecommendActivity activity, int position) {
        activity.handleItemClick(position);
    }

    static void postRefreshItem(ObteRelHistoryAndRecommendActivity activity, int position, SoftItem item,
            boolean toRemoveInx) {
        activity.refreshItem(position, item, toRemoveInx);
    }

    /**
     * Launches the screen with the source stored as its int value. onCreate maps it back through
     * SourceFrom.fromValue.
     */
    public static void start(Context context, SourceFrom sourceType) {
        Intent i = new Intent(context, ObteRelHistoryAndRecommendActivity.class);
        i.putExtra(EXTRAS_FROM_KEY, sourceType.getValue());
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.obterel_historyandrecommend_activity);

        bindTopBar();
        headerView = getLayoutInflater().inflate(R.layout.obterel_history_girdview_header, null);

        bannerPointGroup = (LinearLayout) headerView.findViewById(R.id.obterel_history_banner_point_group);
        bannerPager = (ScrollViewPager) headerView.findViewById(R.id.obterel_historyandrecommend_viewpager);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
        // The banner spans the full screen width, and its height is that width divided by
        // 2.6153846, truncated. For example, a screen 1080 pixels wide gives a height of 412.
        params.width = ScreenUtil.getScreenWidth();
        params.height = (int) (params.width / 2.6153846f);
        bannerPager.setLayoutParams(params);

        restoreTextView = (TextView) headerView.findViewById(R.id.obterel_historyandrecommend_can_restore);

        handler = new HistoryHandler(this);
        listView = (GridViewWithHeaderAndFooter) findViewById(R.id.listview);
        // ColorDrawable(0) is fully transparent, so pressed grid cells show no selector highlight.
        listView.setSelector(new ColorDrawable(0));
        listView.addHeaderView(headerView);

        // The adapter gets this activity as its item action listener, so button taps inside a cell
        // come back through onItemButtonClicked.
        adapter = new RecommendGridAdapter(this, recommendItems, this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
        findViewById(R.id.obterel_historyandrecommend_open_local).setOnClickListener(clickListener);
        findViewById(R.id.fresh_recycle_btn).setOnClickListener(clickListener);
        findViewById(R.id.obterel_recommend_layout_btn).setOnClickListener(clickListener);
        findViewById(R.id.obterel_recommend_layout_close).setOnClickListener(clickListener);
        // The presenter reports download progress back through this activity's DownloadCallback
        // methods and is released in onDestroy.
        downloadPresenter = new DownloadPresenter(this, this);
        installPresenter = new InstallPresenter(this);

        if (getIntent() != null) {
            // If the extra is missing, getIntExtra falls back to the MAINUI value, so sourceType
            // keeps its default.
            sourceType = SourceFrom.fromValue(getIntent().getIntExtra(EXTRAS_FROM_KEY, SourceFrom.MAINUI.getValue()));
        }

        // The same listener is registered for two message ids, and the single unregister call in
        // onDestroy removes it.
        BackgroundServiceManager.getInstance().register(backgroundListener, 8215);
        BackgroundServiceManager.getInstance().register(backgroundListener, 8206);

        reportSyncInit();

        loadData();

        registerInstallReceiver();

        Logger.i("ObteRelHistoryAndRecommendActivity", "onCreate");
    }

    @Override
    public void onItemButtonClicked(int position) {
        // Posting through runOnUiThread makes handleItemClick run on the UI thread whichever
        // thread the adapter calls from.
        runOnUiThread(new ItemClickRunnable(this, position));
    }

    private AdapterView.OnItemClickListener itemClickListener = new HistoryItemClickListener(this);

    private void reportSyncInit() {
        Intent intent = getIntent();
        // Reports only when the intent carries COME_FROM_SYNC_INIT set to true. onNewIntent calls
        // this again, so a reused instance reports for its new intent too.
        if (intent != null && intent.getBooleanExtra("COME_FROM_SYNC_INIT", false)) {
            ActionReporter.report(30705);
        }
    }

    /**
     * 注册安装广播
     */
    private void registerInstallReceiver() {
        installReceiver = new ObteRelHistoryAndRecommendActivity$InstallBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so the filter must declare this scheme or
        // none of them would match.
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    /**
     * 取消注册安装广播
     */
    private void unregisterInstallReceiver() {
        // Skips unregistering when no receiver was ever created.
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
    }

    /**
     * 支持Root但未授权，且距记录的时间已超过配置的间隔时返回true
     */
    final boolean needsRootRefresh() {
        if (InstallPresenter.isRootSupported() && !InstallPresenter.isRootGranted()) {
            // The stored time is read in milliseconds and compared against the configured
            // interval. Math.abs makes a stored time in the future count the same as one in the
            // past; e.g. with a one-hour interval, a stamp two hours old gives 7200000 > 3600000
            // and returns true.
            long sTamp = SdkConfig.getInstance().getLong("L_T_S_G_R_P", 0L); // millis
            long interval = CloudConfig.getInstance().getRootConfig().refreshInterval;
            if (Math.abs(System.currentTimeMillis() - sTamp) > interval) {
                return true;
            }
        }
        return false;
    }

    final void showRootDialog() {
        ActionReporter.report(30728);
        DialogBuilder builder = new DialogBuilder(this, ObteRelHistoryAndRecommendActivity.class);
        builder.setMessage(R.string.obterel_show_get_root_message).setTitle(R.string.str_warmtip_title).setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.obterel_open_root, new OpenRootClickListener(this))
                .setNegativeButton(R.string.obterel_donot_open_root, new SkipRootClickListener(this));
        builder.create(2).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the window in which onPageSelected reports banner views.
        resumed = true;

        ActionReporter.report(30829);

        if (MainActivityResolver.isMainUiAlive()) {
            ActionReporter.report(30992);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.e("ObteRelHistoryAndRecommendActivity", "onNewIntent");
        reportSyncInit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        Logger.i("ObteRelHistoryAndRecommendActivity", "onPause()");
    }

    /**
     * 有网络且已登录时开始加载，未登录时请求登录，无网络时提示
     */
    final void loadData() {
        // The list is made visible first, and showNoNetwork hides it again if there is no
        // connection.
        listView.setVisibility(View.VISIBLE);
        if (NetworkUtil.isNetworkAvailable()) {
            //判断是否登录成功
            IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
            if (accountInfo != null && accountInfo.isLogined()) {
                showProgressDialog(getString(R.string.dialog_please_wait));
                startBackgroundTasks();
            } else {
                //需要登录成功
                requestLogin();
            }
        } else {
            //提示没有网络
            showNoNetwork();
        }
    }

    @Override
    protected void onDestroy() {

        // Every dialog here is built with this class passed to DialogBuilder, which is the same
        // key handed to dismissAll.
        DialogManager.dismissAll(ObteRelHistoryAndRecommendActivity.class);

        unregisterInstallReceiver();
        SoftUseReporter.flush();

        downloadPresenter.release();
        BackgroundServiceManager.getInstance().unregister(backgroundListener);
        bannerPager.stopAutoScroll();
        Context mContext = ObteRelHistoryAndRecommendActivity.this;
        IconLoader.getInstance(mContext).clearCache();
        // autoInstalled is set only by the install receiver when a non-recommended entry gets
        // installed. Only then is the installed-software report requested.
        if (isAutoInstalled()) {
            BackgroundServiceManager.getInstance().reportInstalledSoft();
        }

        super.onDestroy();
    }

    private boolean isAutoInstalled() {
        return autoInstalled;
    }

    boolean autoInstalled = false;

    private final BackgroundServiceListener backgroundListener = new HistoryBackgroundListener(this);

    private View.OnClickListener clickListener = new HistoryClickListener(this);

    boolean loadingFlag = false;

    boolean firstLoad = true;

    long lastRefreshTime = 0L;

    @Override
    public void onBackPressed() {
        // Back is ignored while the recommend layout is visible.
        if (findViewById(R.id.obterel_recommend_layout).getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    private void bindTopBar() {
        findViewById(R.id.obterel_history_topbar_left).setOnClickListener(clickListener);

        findViewById(R.id.obterel_history_manage_app).setOnClickListener(clickListener);
        findViewById(R.id.obterel_history_manage_center_layout).setOnClickListener(clickListener);

        downloadStateView = (DownloadStateImageView) findViewById(R.id.obterel_history_download_iv);
        downloadStateView.setDownloadState(DownloadIconState.NONE);

    }

    /**
     * 请求登录
     */
    final void requestLogin() {
        // The request code is recorded before the login screen starts. The login branch of
        // onActivityResult clears it again.
        LoginRequestRecorder.record(REQ_LOGIN);
        startActivityForResult(LoginIntentFactory.createLoginIntent(this), REQ_LOGIN);
    }

    /**
     * Must equal the literal case 24 in onActivityResult, or the login result would fall to the
     * default branch.
     */
    private static final int REQ_LOGIN = 24;

    int retryCount = 0;

    /**
     * 处理管理页面删除的软件以及登录页面的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean succ = false;
        switch (requestCode) {
            // Request code 2 returns the package names removed on the management page under
            // DEL_PACKAGE_NAME_LIST.
            case 2: {
                if (intent != null) {
                    ArrayList<String> packNameList = intent.getStringArrayListExtra("DEL_PACKAGE_NAME_LIST");
                    if (packNameList != null && packNameList.size() > 0) {
                        List<SoftItem> goneItems = new ArrayList<SoftItem>();
                        if (softItems != null) {
                            for (String packageName : packNameList) {
                                for (SoftItem item : softItems) {
                                    if (item.packageName.equals(packageName)) {
                                        //过滤掉下载中、排队中和已开始下载的软件
                                        if (item.state != DownloadStatus.RUNNING
                                                && item.state != DownloadStatus.WAITING
                                                && item.state != DownloadStatus.START) {
                                            goneItems.add(item);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (goneItems.size() != 0) {
                            // removeAll returns true only if something was actually removed, and
                            // the adapter is notified only in that case.
                            succ = softItems.removeAll(goneItems);
                        } else {
                            succ = false;
                        }
                        if (succ) {
                            listAdapter.notifyDataSetChanged();
                            if (listAdapter instanceof RecommendGridAdapter) {
                                // The empty state depends on recommendItems being empty, not on
                                // softItems.
                                if (recommendItems.size() == 0) {
                                    showEmptyState();
                                }
                            }

                        }
                    }
                }
            }
            break;
            case 24: {
                Logger.e("ObteRelHistoryAndRecommendActivity", "removeTask 这里");
                LoginRequestRecorder.clear();
                IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
                // After a successful login, the error view is hidden and loadData runs again.
                // Otherwise the list is hidden and the error view shown.
                if (accountInfo != null && accountInfo.isLogined()) {
                    listView.setVisibility(View.VISIBLE);
                    findViewById(R.id.obterel_historyandrecommend_cant_get_data).setVisibility(View.GONE);
                    loadData();
                } else {
                    listView.setVisibility(View.GONE);
                    findViewById(R.id.obterel_historyandrecommend_cant_get_data).setVisibility(View.VISIBLE);
                }

            }
            break;
            default:
                break;
        }
        // super runs for every request code after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void startBackgroundTasks() {
        // Set before the requests go out, so later network-change callbacks no longer reload.
        loginRequested = true;
        BackgroundServiceManager.getInstance().requestHistory();
        BackgroundServiceManager.getInstance().requestRecommend();
    }

    private void showProgressDialog(String str) {
        // Nothing is shown once the activity is finishing. A dialog that is already showing is
        // kept, so repeated calls do not stack dialogs.
        if (isFinishing()) {
            return;
        }

        if (progressDialog == null || !progressDialog.isShowing()) {
            DialogBuilder builder = new DialogBuilder(this, ObteRelHistoryAndRecommendActivity.class);
            builder.setContent(str).setCancelable(false);
            progressDialog = builder.create(3);
            progressDialog.show();
        }
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the reference makes the next showProgressDialog build a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    public void onLoginSucceeded() {
        ActionReporter.report(30730);
        // Login results are not handled inline. They are sent to the handler as message 1 for
        // success and 2 for failure.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onLoginFailed() {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onDownloadStarted(String taskId) {
        if (softItems == null) {
            return;
        }
        // i counts positions while scanning, and only the first item with the task id is updated.
        // For example, a match on the third item refreshes position 2.
        int i = 0;
        for (SoftItem item : softItems) {
            if (item.taskId.equals(taskId)) {
                item.state = DownloadStatus.RUNNING;
                refreshItem(i, item, true);
                break;
            }
            i++;
        }
    }

    @Override
    public void onDownloadPaused(String taskId) {
        if (softItems == null) {
            return;
        }
        int i = 0;
        for (SoftItem item : softItems) {
            if (item.taskId.equals(taskId)) {
                item.state = DownloadStatus.PAUSE;
                refreshItem(i, item, true);
                break;
            }
            i++;
        }
    }

    @Override
    public void onDownloadsResumed(List taskIds) {
        if (softItems == null) {
            return;
        }
        boolean needRefresh = false;
        // The raw list must hold String task ids; the enhanced for loop casts each element to
        // String.
        for (String taskId : (List<String>) taskIds) {
            for (SoftItem item : softItems) {
                if (item.taskId.equals(taskId)) {
                    // Unlike the single-item callbacks, this resets every matching item to NORMAL
                    // with progress 0 and refreshes the whole list once rather than item by item.
                    item.state = DownloadStatus.NORMAL;
                    item.progress = 0;
                    needRefresh = true;
                }
            }
        }
        if (needRefresh && listAdapter != null) {
            runOnUiThread(new RefreshListRunnable(this));
        }
    }

    @Override
    public void onDownloadProgress(String taskId, int progress) {
        if (softItems == null) {
            return;
        }
        int i = 0;
        for (SoftItem item : softItems) {
            if (item.taskId.equals(taskId)) {
                item.state = DownloadStatus.RUNNING;
                item.progress = progress;
                refreshItem(i, item, true);
                break;
            }
            i++;
        }
    }

    /**
     * 对列表中的某一个item进行刷新
     *
     * @param counter 要刷新的item所在索引
     * @param item    更新后的item对象
     */
    private void refreshItem(final int counter, final SoftItem item, final boolean toRemoveInx) {
        // Does nothing until listAdapter is set. The item update itself runs on the UI thread
        // through RefreshItemRunnable.
        if (listAdapter != null) {
            runOnUiThread(new RefreshItemRunnable(this, counter, item));
        }
    }

    @Override
    public void onInstalling(String taskId) {
        if (softItems == null) {
            return;
        }
        int i = 0;
        for (SoftItem item : softItems) {
            if (item.taskId.equals(taskId)) {
                item.state = DownloadStatus.INSTALLING;
                refreshItem(i, item, true);
                break;
            }
            i++;
        }
    }

    @Override
    public void onInstallFinished(String packageName) {
        if (softItems == null) {
            return;
        }
        int i = 0;
        for (SoftItem item : softItems) {
            if (item.taskId.equals(packageName)) {
                item.state = DownloadStatus.FINISH;
                refreshItem(i, item, true);
                break;
            }
            i++;
        }
    }

    @Override
    public void onDownloadFinished(String taskId, String filePath) {
        if (softItems == null) {
            return;
        }
        int i = 0;
        for (SoftItem item : softItems) {
            if (item.taskId.equals(taskId)) {
                // The file path is stored so that a later tap on the FINISH item can install from
                // it.
                item.filePath = filePath;
                item.state = DownloadStatus.FINISH;
                refreshItem(i, item, true);
                break;
            }
            i++;
        }
    }

    @Override
    public void onDownloadFailed(String taskId, int reason, String reasonStr) {
        if (softItems == null) {
            return;
        }
        int i = 0;

        for (SoftItem item : softItems) {
            if (item.taskId.equals(taskId)) {
                item.state = DownloadStatus.FAIL;
                item.progress = 0;
                refreshItem(i, item, true);
                break;
            }
            i++;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    int bannerIndex = 0;

    int bannerCount = 0;

    /**
     * 无限循环滚动方式
     */
    @Override
    public void onPageSelected(final int arg0) {
        // Pages 1 to n show bannerItems 0 to n-1, and pages 0 and n+1 are edge pages that jump to
        // the other end without animation. The previously lit dot is turned off first.
        bannerPointGroup.getChildAt(bannerIndex).setEnabled(false);

        if (arg0 == 0) {
            //滚动到最左侧，跳最右侧
            bannerPointGroup.getChildAt(bannerItems.size() - 1).setEnabled(true);
            bannerIndex = bannerItems.size() - 1;
            // With 3 banners, landing on page 0 lights dot 2 and jumps to page 3, while landing on
            // page 4 lights dot 0 and jumps to page 1.
            bannerPager.setCurrentItem(bannerItems.size(), false);
        } else if (arg0 == bannerItems.size() + 1) {
            //滚动到最右侧 跳最左侧
            bannerPointGroup.getChildAt(0).setEnabled(true);
            bannerIndex = 0;
            bannerPager.setCurrentItem(1, false);
        } else {
            // Page views are reported only while the activity is resumed, with the zero-based
            // banner index as the position.
            if (resumed) {
                BaseItemInfo item = bannerItems.get(arg0 - 1);
                if (item instanceof TopicInfo) {
                    TopicInfo info = (TopicInfo) item;
                    ActionReporter.report(30887, ClickReportData.create(sourceType,
                            arg0 - 1, "", info.topicId, DisplayType.GRID, true));
                } else if (item instanceof AppInfo) {
                    AppInfo info = (AppInfo) item;
                    ActionReporter.report(30887, ClickReportData.create(sourceType,
                            arg0 - 1, info.packageName, "", DisplayType.GRID, true));
                }
            }

            bannerPointGroup.getChildAt(arg0 - 1).setEnabled(true);
            bannerIndex = arg0 - 1;
        }
    }

    List<SoftItem> historyItems = new ArrayList<>();

    List cachedItems = new ArrayList<>();

    /**
     * Banner entries. onPageSelected reads them at page index minus one, and showEmptyState keeps
     * the list visible while any exist.
     */
    List<BaseItemInfo> bannerItems = new ArrayList<>();

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    private List<SoftItem> pendingList = new ArrayList<>();

    /**
     * Hides the list, shows the no-network text with its refresh button, and then opens the
     * network-settings dialog.
     */
    private void showNoNetwork() {
        listView.setVisibility(View.GONE);
        findViewById(R.id.obterel_historyandrecommend_cant_get_data).setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.obterel_historyandrecommend_cant_get_data_text);
        textView.setText(R.string.obterel_no_network);

        findViewById(R.id.fresh_recycle_btn).setVisibility(View.VISIBLE);

        showNetSettingDialog();
    }

    /**
     * [显示网络设置Dialog]
     */
    final void showNetSettingDialog() {
        DialogBuilder builder = new DialogBuilder(this, ObteRelHistoryAndRecommendActivity.class);
        builder.setMessage(R.string.dialog_net_access_err).setTitle(R.string.str_warmtip_title)
                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.str_view_net_setting,
                new NetSettingClickListener(this));
        builder.create(1).show();
    }

    final void showEmptyState() {
        // While banner entries exist, the header still has content, so only the restore text is
        // hidden. Otherwise the whole list is replaced by the empty view and reported.
        if (bannerItems.size() != 0) {
            restoreTextView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            restoreTextView.setVisibility(View.GONE);
            findViewById(R.id.obterel_historyandrecommend_cant_get_data).setVisibility(View.GONE);
            findViewById(R.id.obterel_historyandrecommend_net_null).setVisibility(View.VISIBLE);
            ActionReporter.report(30719);
        }
    }

    @Override
    public void onNetworkConnected() {
        // Network changes are handled only until the data requests start.
        if (!loginRequested) {
            runOnUiThread(new NetworkConnectedRunnable(this));
        }
    }

    @Override
    public void onNetworkDisconnected() {
        if (!loginRequested) {
            runOnUiThread(new NetworkDisconnectedRunnable(this));
        }
    }

    /**
     * Every item that is not an AppInfo is treated as a TopicInfo; any other subtype would fail
     * the cast.
     */
    private SoftItem toSoftItem(com.tencent.qqpim.apps.recommend.object.BaseItemInfo item) {
        SoftItem softItem = new SoftItem();
        if (item instanceof AppInfo) {
            softItem.isApp = true;
            AppInfo i = (AppInfo) item;
            softItem.downloadUrl = i.downloadUrl;
            softItem.md5 = i.md5;
            softItem.iconUrl = i.iconUrl;
            softItem.name = i.name;
            softItem.size = i.size;

            softItem.versionName = i.versionName;
            softItem.packageName = i.packageName;
            softItem.versionCode = 0;
            // versionCode stays 0 when the string does not parse as an int, e.g. "12a".
            try {
                softItem.versionCode = Integer.valueOf(i.versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only type 1 marks an app as non-recommended; any other type, such as 0 or 2, makes
            // it recommended.
            if (i.type != 1) {
                softItem.isRecommend = true;
            } else {
                softItem.isRecommend = false;
            }
            softItem.extraInfo = i.extraInfo;
            softItem.brief = i.description;

            softItem.channel = i.channel;
            // Download callbacks find the item by this taskId, which is built from the package
            // name, the version name and ".apk".
            softItem.taskId = FileKeyUtil.generate(i.packageName + i.versionName + ".apk");
        } else {
            softItem.isApp = false;
            softItem.isRecommend = true;
            TopicInfo i = (TopicInfo) item;
            softItem.name = i.name;
            softItem.topicId = i.topicId;
            softItem.iconUrl = i.iconUrl;

            // A topic's taskId joins its topicId and its name; e.g. "12" and "Games" give
            // "12Games".
            softItem.taskId = i.topicId + i.name;
            softItem.packageName = i.packageName;
        }
        return softItem;
    }

    @Override
    public void onEventIgnored(String key) {

    }

    @Override
    public void onEventEmpty(String key) {

    }

    @Override
    public void onEventNoop() {

    }

    final void showNoSdcardDialog() {
        DialogBuilder builder = new DialogBuilder(this, ObteRelHistoryAndRecommendActivity.class);
        builder.setMessage(R.string.obterel_not_sdcard).setTitle(R.string.str_warmtip_title)
                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.str_OK,
                new NoSdcardClickListener(this));
        builder.create(1).show();
    }

    private void handleItemClick(int position) {
        //如果未安装，则安装；如果下载失败，则重新下载
        if (position >= softItems.size()) {
            return;
        }
        SoftItem item = softItems.get(position);
        if (item.disabled) {
            return;
        }
        switch (item.state) {
            case CHECK:
                // In check mode, a tap only flips the item's checked flag.
                item.checked = !item.checked;
                refreshItem(position, item, true);
                break;
            case FINISH: {
                ActionReporter.report(30781);

                ActionReporter.report(30885, ClickReportData.create(sourceType,
                        position, item.packageName, item.topicId, DisplayType.GRID, item.isRecommend));
                int flag = 0;
                // For a normal install, the report flag is 1 for recommended items and 0
                // otherwise.
                flag = item.isRecommend ? 1 : 0;

                boolean isDeleted = !(new File(item.filePath).exists());
                // If the downloaded file is gone, the item drops back to NORMAL with no progress,
                // so the next tap downloads it again.
                if (isDeleted) {
                    Toast.makeText(ObteRelHistoryAndRecommendActivity.this, getString(R.string.obterel_install_package_has_delete),
                            Toast.LENGTH_SHORT).show();
                    item.state = DownloadStatus.NORMAL;
                    item.progress = 0;
                    refreshItem(position, item, true);
                } else {
                    InstallReporter.reportInstall(
                            item.packageName,
                            item.versionName,
                            item.versionCode,
                            item.filePath,
                            DownloadSource.OBTEREL_SOFT_LIST,
                            flag,
                            0,
                            position,
                            DisplayType.GRID,
                            sourceType,
                            "");

                    installPresenter.installApk(this, item.filePath);
                }
            }
            break;
            case ROOT_INSTALL: {
                // The state changes to INSTALLING before the silent install starts and before the
                // refresh.
                item.state = DownloadStatus.INSTALLING;
                //静默安装
                ActionReporter.report(30781);
                ActionReporter.report(30885, ClickReportData.create(sourceType,
                        position, item.packageName, item.topicId, DisplayType.GRID, item.isRecommend));
                int flag = 0;
                if (item.isRecommend) {
                    // The flag stays 0 for non-recommended items, and recommended items get 1 when
                    // recommendSource is 0 and 2 otherwise.
                    flag = item.recommendSource == 0 ? 1 : 2;
                }
                InstallReporter.reportInstall(
                        item.packageName,
                        item.versionName,
                        item.versionCode,
                        item.filePath,
                        DownloadSource.OBTEREL_SOFT_LIST,
                        flag,
                        1,
                        position,
                        DisplayType.GRID,
                        sourceType,
                        "");

                installPresenter.rootInstall(item.packageName, item.filePath);
                refreshItem(position, item, true);
            }
            break;
            case INSTALL_SUCCESS:
                ActionReporter.report(30886, ClickReportData.create(sourceType,
                        position, item.packageName, item.topicId, DisplayType.GRID, item.isRecommend));
                //直接唤起应用
                try {
                    // If the package has no launch intent, the resulting failure is caught and
                    // nothing opens.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(item.packageName);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case WAITING:
            case RUNNING:
            case START: {
                ActionReporter.report(30767);
                List<String> arr = new ArrayList<String>();
                arr.add(item.taskId);
                // A tap on a waiting, running or starting item pauses its single task.
                downloadPresenter.pauseDownloads(arr);
            }
            break;
            case PRE_DOWNLOADED:
                // There is no break here, so PRE_DOWNLOADED reports and then continues into the
                // download path below.
                ActionReporter.report(30873);
                // 继续走下载流程
            case FAIL:
            case NORMAL:
            case PAUSE: {
                //下载
                //上报值
                BelnoNorOperationObject actionObject = new BelnoNorOperationObject();
                actionObject.type = OperationType.RECOVER_SW;
                actionObject.action = OperationAction.ADD;
                OperationReporter.report(7, actionObject);

                SoftUseReporter.reportDownload(1, 1, item.name, item.packageName, item.versionName, item.versionCode,
                        item.channel, item.isRecommend, false, (int) (item.size * 1024L), item.downloadUrl);

                ActionReporter.report(30882, ClickReportData.create(sourceType,
                        position, item.packageName, item.topicId, DisplayType.GRID, item.isRecommend));

                ActionReporter.report(30720);

                ActionReporter.report(30910);
                // Without a download URL, the item is reported with the account and version
                // details, and the method returns with the state unchanged.
                if (TextUtils.isEmpty(item.downloadUrl)) {
                    ActionReporter.report(30772, "recover;" + AccountInfoFactory.getAccountInfo().getAccount() + ";"
                            + item.packageName + ";" + item.versionName + ";" + item.versionCode);
                    return;
                }

                int flag = 0;
                if (!NetworkUtil.isNetworkAvailable()) {
                    showNetSettingDialog();
                    return;
                } else {
                    if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                        // Off WiFi, the remaining size is estimated in the units of item.size;
                        // e.g. a size of 2048 at progress 25 gives 2048 * 75 / 100 = 1536.
                        long cost = item.size * (100 - item.progress) / 100L;
                        Toast.makeText(ObteRelHistoryAndRecommendActivity.this,
                                getString(R.string.obterel_download_under_gprs_wording, SizeFormatter.format(cost))
                                , Toast.LENGTH_SHORT).show();
                        // A flag of 1 marks a non-WiFi start and later sets isWifi to false.
                        flag = 1;
                    }
                }

                // With market download enabled, the store page opens instead and no task is
                // created; the state stays unchanged.
                if (LocalSettings.useMarketDownload()) {
                    MarketUtil.openMarket(ObteRelHistoryAndRecommendActivity.this, item.packageName);
                    return;
                }

                //修改每一项的状态，由状态控制显示的状态
                item.state = DownloadStatus.WAITING;

                List<DownloadItem> downloadItems = new ArrayList<>();
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.taskId = item.taskId;
                // The download item gets item.size multiplied by 1024; e.g. 2048 becomes 2097152.
                downloadItem.size = item.size * 1024L;
                downloadItem.name = item.name;
                downloadItem.packageName = item.packageName;
                downloadItem.downloadUrl = item.downloadUrl;
                downloadItem.md5 = item.md5;
                downloadItem.iconUrl = item.iconUrl;
                downloadItem.isRecommend = item.isRecommend;
                downloadItem.recommendSource = item.recommendSource;
                downloadItem.extraInfo = item.extraInfo;
                downloadItem.reportEnabled = true;
                downloadItem.silent = false;
                downloadItem.versionCode = item.versionCode;
                downloadItem.versionName = item.versionName;
                downloadItem.channel = item.channel;
                downloadItem.isWifi = (flag == 0);
                downloadItem.position = position;
                downloadItem.displayType = DisplayType.GRID;
                downloadItem.sourceFrom = sourceType;
                downloadItem.downloadSource = DownloadSource.OBTEREL_SOFT_LIST;
                downloadItems.add(downloadItem);

                // No SD card resets the item to NORMAL, and too little storage marks it FAIL. The
                // finally block refreshes the item in every case, success included.
                try {
                    downloadPresenter.startDownloads(downloadItems);
                } catch (NoSdcardException e) {
                    showNoSdcardDialog();
                    item.state = DownloadStatus.NORMAL;
                } catch (StorageNotEnoughException e) {
                    Toast.makeText(ObteRelHistoryAndRecommendActivity.this, getString(R.string.obterel_storage_not_enough, item.name), Toast.LENGTH_SHORT).show();
                    item.state = DownloadStatus.FAIL;
                } finally {
                    refreshItem(position, item, true);
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void startReportService(SoftItem item, int position) {
        final Intent intent = new Intent(this, ReportIntentService.class);
        intent.putExtra("position", position);
        intent.putExtra("sourcefrom", sourceType.getValue());
        // The item goes in as an intent extra, so SoftItem has to be Parcelable or Serializable.
        intent.putExtra("softboxitem", item);
        intent.putExtra("fromwhich", DownloadSource.OBTEREL_SOFT_LIST.getValue());
        startService(intent);
    }

    @Override
    public void onReportSent(String psid) {
        ActionReporter.report(30727);
        // The psid travels as the message object with code 3, so the handler receives it rather
        // than this callback handling it.
        Message msg = handler.obtainMessage();
        msg.what = 3;
        msg.obj = psid;
        handler.sendMessage(msg);
    }
}
