/*
 * Shows the download list from DownloadObserver as a paged grid of at most six items per page, and
 * handles taps according to each item's status: start or resume a download, install a finished
 * file, offer to open an installed app, or jump to the transfer center. onCreate splits the sorted
 * items into pages and builds one GridView, one adapter and one indicator dot per page. These are
 * kept in parallel lists indexed by page number. Download events and package-added broadcasts
 * locate items by apkMd5 or package name across every page, change their status and call
 * refreshItem, which rebinds only cells that are on screen. currentPage is kept in step by the
 * pager listener and decides which page a tapped item is looked up in.
 */
package com.tencent.belnonor.apps.dskdownloadshortcut.ui;

import app.ui.util.SettingsLauncher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import network.NetworkChecker;
import app.AppContext;
import app.download.observer.DownloadObserver;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.update.data.BusinessStreamUpdater;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import account.AccountApiProvider;
import app.device.ConfigFacade;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import operation.OperationReporter;

/**
 * Description:桌面快捷入口处显示下载中心列表页面
 */
public class DskCenterShortuctEntryActivity extends Activity {

    private static final String TAG = "DskCenterShortuctEntryActivity";
    private TextView titleView;
    /**
     * Created in onCreate with downloadListener and used to fetch the initial sorted items; its
     * listener is unregistered in onDestroy.
     */
    private DownloadObserver dataLoader;
    private View emptyView;
    private ViewPager viewPager;
    private LinearLayout pointGroup;

    /**
     * gridViews, adapters and itemGroups are filled together in onCreate, one entry per page, so
     * the same page index selects a page's grid, its adapter and its items in refreshItem and in
     * the event handlers.
     */
    private List<GridView> gridViews = new ArrayList<GridView>();
    /**
     * Index of the page shown in the ViewPager, changed only by PageChangeListener.onPageSelected;
     * onItemClick and startDownload assume the tapped item belongs to this page.
     */
    private int currentPage = 0;
    private List<List<DownloadItem>> itemGroups = new ArrayList<List<DownloadItem>>(); // 项的组
    private List<DownloadItemAdapter> adapters = new ArrayList<DownloadItemAdapter>();
    /**
     * Stays null when the list is empty, because registerInstallReceiver runs only when there are
     * items; unregisterInstallReceiver checks for null for that reason.
     */
    private InstallBroadcastReceiver installReceiver;
    /**
     * Fixed entry scene passed to ReportKeyBuilder in every click report built by reportItemClick.
     */
    private ObterelEntryScene entrySource = ObterelEntryScene.DSK_DOWNLOADCENTER;

    /**
     * Routes a tap by the item's current status; states not listed in the switch fall to the
     * default branch, which opens the transfer center and closes this screen.
     */
    private DownloadItemAdapter.ItemClickListener itemActionListener = new DownloadItemAdapter.ItemClickListener() {
        @Override
        public void onItemClick(final DownloadItem item) {
            switch (item.status) {
                case NORMAL:
                case FAIL:
                case PAUSE:
                case WIFI_WAITING:
                    if (item.status == DownloadStatus.PAUSE) {
                        SoftUseUploadController.reportCount(31199, false); // 手动暂停后再下载
                    }
                    // Position of the item inside the current page's list, which is what
                    // refreshItem later compares with the grid's visible range; if the item is not
                    // on currentPage this is -1, and refreshItem then skips it because -1 is below
                    // any first visible position.
                    int itemIndex = itemGroups.get(currentPage).indexOf(item);
                    // The click is reported before the network and URL checks, so it is counted
                    // even when no download starts.
                    reportItemClick(item);
                    if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        SoftUseUploadController.reportCount(31184, false); // 没有网络
                        showNetErrorDialog();
                        return;
                    }
                    // With no download URL the tap is only reported and then returns, with no
                    // dialog or toast for the user.
                    if (TextUtils.isEmpty(item.downloadUrl)) {
                        SoftUseUploadController.reportCountWithParam(30772, ("downloadcenter;" + AccountApiProvider.getAccount().getAccount() + ";" + item.packageName + ";" + item.versionName + ";" + item.versionCode), false); // price_stat_download_click_for_none_url
                        return;
                    }
                    // 检查网络状态
                    boolean is2Gor3G = NetworkUtil.getNetworkType() != NetworkType.WIFI;
                    if (is2Gor3G) {
                        // Estimates the bytes still to fetch from the percentage progress, e.g.
                        // fileSize 50,000,000 with progress 40 gives 50,000,000 × 60 / 100 =
                        // 30,000,000; the multiplication happens before the division so
                        // whole-percent steps are not lost.
                        String smartSize = FileSizeFormat.formatSizeDecimal((item.fileSize * (100 - item.progress)) / 100L);
                        Toast.makeText(AppContext.context, getString(R.string.obterel_download_under_gprs_wording, smartSize), Toast.LENGTH_SHORT).show();
                    }

                    // In this configuration no download task is created at all; the user is sent
                    // to a market search for the package instead.
                    if (ConfigFacade.isGooglePlay()) {
                        // U版直接下Market
                        SoftUseUploadController.reportCount(31185, false); // 使用Market
                        MarketLauncher.launchMarketSearch(DskCenterShortuctEntryActivity.this, item.packageName);
                    } else {
                        // 开始下载
                        if (is2Gor3G) { // 2/3G
                            // On mobile data the user chooses between waiting for WiFi and
                            // downloading now; on WiFi the task is queued directly as WAITING and
                            // marked WiFi-only.
                            showSmartDownloadDialog(item, is2Gor3G, itemIndex);
                        } else { // WIFI
                            startDownload(item, is2Gor3G, itemIndex, DownloadStatus.WAITING);
                        }
                    }
                    break;
                case FINISH:
                    // 如果是下载完成，进安装流程
                    SoftUseUploadController.reportCount(32758, false); // 进入安装流程
                    // onItemFinished overwrites versionName with the downloaded file name reported
                    // by the download event, and that value is what is passed to the installer
                    // here.
                    InstallCenter.install(DskCenterShortuctEntryActivity.this, item.versionName);
                    break;
                case INSTALL_SUCCESS:
                    // The dialog is built through MainThread2.runOnMainThread, and the report call
                    // after this block runs right away without waiting for the dialog.
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogBuilder builder = new DialogBuilder(
                                    DskCenterShortuctEntryActivity.this,
                                    DskCenterShortuctEntryActivity.class);
                            builder.setTitleRes(R.string.soft_download_reminder_title)
                                    .setMessage(AppContext.context.getString(R.string.str_opp_third_app, item.appName))
                                    .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Any exception while resolving or starting the launch
                                            // intent is printed and swallowed, and the dialog is
                                            // still dismissed.
                                            try {
                                                Intent appIntent = getPackageManager().getLaunchIntentForPackage(item.packageName);
                                                startActivity(appIntent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setCancelable(true);
                            builder.create(2).show();
                        }
                    });
                    SoftUseUploadController.reportCount(32759, false);
                    break;
                default:
                    // 其他状态跳转到下载中心
                    SoftUseUploadController.reportCount(32761, false); // 跳转到下载中心页面
                    TransferCenterJumpUtils.start(DskCenterShortuctEntryActivity.this, ObterelEntryScene.DSK_DOWNLOADCENTER);
                    // The activity closes after handing over to the transfer center, so going back
                    // does not return to this grid.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before the content view is set, because a window feature can no longer be
        // requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dskcentershorcut);
        emptyView = findViewById(R.id.empty);

        // Tapping the background around the grid closes the screen.
        findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.title);

        dataLoader = new DownloadObserver(downloadListener);

        pointGroup = (LinearLayout) findViewById(R.id.point_group);
        viewPager = (ViewPager) findViewById(R.id.dksviewpager);


        List<DownloadItem> items = dataLoader.getSortedItems();
        int totalcount = items.size();
        // 计算分页数量
        int pageNum = items.size() % 6 == 0 ? items.size() / 6 : items.size() / 6 + 1;
        // 给组内的项赋值
        boolean justHasRcm = true;
        for (int i = 0; i < pageNum; i++) {
            List<DownloadItem> pageItems = new ArrayList<DownloadItem>(); // 实例化一个组
            for (int j = 0; j < 6; j++) {
                // Global index of slot j on page i, e.g. page 2, slot 0 gives 12; only the last
                // page can end early.
                if ((i * 6 + j) < totalcount) {
                    DownloadItem d = items.get((i * 6 + j));
                    pageItems.add(d);
                    if (!d.isRecommend) {
                        justHasRcm = false;
                    }
                } else { // 不够6个了(数据全完)
                    break;
                }
            }

            View gridLayout = getLayoutInflater().inflate(R.layout.view_gridview_layout, null, false);
            GridView gridView = (GridView) gridLayout.findViewById(R.id.gridview);
            DownloadItemAdapter adapter = new DownloadItemAdapter(this, pageItems,
                    itemActionListener);
            gridView.setAdapter(adapter);
            // A transparent selector hides the default press highlight on grid cells.
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            adapter.notifyDataSetChanged();
            adapters.add(adapter);
            gridViews.add(gridView);
            itemGroups.add(pageItems);

            // 添加点
            View point = new View(this);
            point.setBackgroundResource(R.drawable.dsk_point_background);
            // 大小
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(13, 13);
            params.leftMargin = 13;
            point.setLayoutParams(params);

            point.setEnabled(false);
            pointGroup.addView(point);
        }
        // The title shows the total item count across all pages, not the count on the first page.
        if (justHasRcm) {
            titleView.setText(getString(R.string.dsk_download_num_justrecommend, items.size()));
        } else {
            titleView.setText(getString(R.string.dsk_download_num_both, items.size()));
        }

        if (totalcount == 0) {
            emptyView.setVisibility(View.VISIBLE);
            pointGroup.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

        } else {
            // A single page needs no page indicator.
            if (pageNum == 1) {
                pointGroup.setVisibility(View.GONE);
            }
            emptyView.setVisibility(View.GONE);
            // 选中第一个(默认获取不到焦点)
            pointGroup.getChildAt(currentPage).setEnabled(true);

            GridPagerAdapter pagerAdapter = new GridPagerAdapter(this, gridViews);
            viewPager.setAdapter(pagerAdapter);
            PageChangeListener listener = new PageChangeListener();
            viewPager.setOnPageChangeListener(listener);

            viewPager.setCurrentItem(0, false);
            // The install receiver is registered only when there are items to update.
            registerInstallReceiver();
        }

        // 添加上报
        SoftUseUploadController.reportCount(32756, false); // 成功展示
        SoftUseUploadController.reportCount(32757, false); // 所有条目
        // Counters and the update call run whether or not the list was empty.
        BusinessStreamUpdater.update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 解除注册监听器
        dataLoader.unregisterListener();
        unregisterInstallReceiver();
        ObteRelUsageReporter.clearObteRel();
    }

    // 安装监听
    private void registerInstallReceiver() {
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // PACKAGE_REPLACED is registered as well, but InstallBroadcastReceiver returns early for
        // every action other than PACKAGE_ADDED.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    private void unregisterInstallReceiver() {
        if (installReceiver != null)
            unregisterReceiver(installReceiver);
    }

    // 提示框构造
    private void showSmartDownloadDialog(final DownloadItem item, final boolean markUnderGprs, final int itemIndex) {
        SoftUseUploadController.reportCount(31792, false); // 2/3G下载提示
        DialogBuilder builder = new DialogBuilder(this, getClass());
        builder.setMessageRes(R.string.obterel_smart_download_message)
                .setTitleRes(R.string.str_warmtip_title)
                .setCancelable(false)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(31794, false); // 等WIFI下载
                        dialog.dismiss();
                        // Changes the position value that later goes into the report key built by
                        // ReportKeyBuilder.
                        item.position = 3;
                        // Queued in PAUSE with wifiOnly set, rather than WAITING, when the user
                        // picks waiting for WiFi.
                        startDownload(item, false, itemIndex, DownloadStatus.PAUSE);
                    }
                }).setNegativeButton(getString(R.string.obterel_smart_download_immediately,
                FileSizeFormat.formatSizeMinimal(item.fileSize / 1024L)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(31793, false); // 立即下载
                        dialog.dismiss();
                        startDownload(item, markUnderGprs, itemIndex, DownloadStatus.WAITING);
                    }
                });
        builder.create(2).show();
    }

    /**
     * Sets the status and the WiFi-only flag on the displayed item, then hands DownloadCenter a
     * list holding one new DownloadItem built from it; missing storage resets the status to NORMAL
     * and shows a dialog, and low space sets FAIL with a toast.
     */
    private void startDownload(DownloadItem item, boolean markUnderGprs, int itemIndex, DownloadStatus toStatus) {
        // 把状态改为一个准备状态
        try {
            item.status = toStatus;
            item.wifiOnly = !markUnderGprs;
            // 添加到下载器
            List<DownloadItem> items = new ArrayList<DownloadItem>();
            items.add(new DownloadItem(item));
            DownloadCenter.getInstance().retryAddDownloadTasks(items);
        } catch (StorageUnavailableException e) {
            SoftUseUploadController.reportCount(31186, false); // Sdcard 不存在
            item.status = DownloadStatus.NORMAL;
            showNoSdcardDialog();
        } catch (InsufficientSpaceException e) {
            SoftUseUploadController.reportCount(31187, false); // 空间不足
            Toast.makeText(this,
                    getString(R.string.obterel_storage_not_enough, item.appName),
                    Toast.LENGTH_SHORT).show();
            item.status = DownloadStatus.FAIL;
        } finally {
            // Runs after success and after either failure, so the cell always shows the status set
            // above; other exceptions still propagate, but only after this refresh.
            refreshItem(currentPage, itemIndex, item, true);
        }
    }


    private void showNoSdcardDialog() {
        DialogBuilder builder = new DialogBuilder(
                DskCenterShortuctEntryActivity.this,
                DskCenterShortuctEntryActivity.class);
        builder.setMessageRes(R.string.obterel_not_sdcard)
                .setTitleRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(1).show();
    }

    private void showNetErrorDialog() {
        DialogBuilder builder = new DialogBuilder(
                DskCenterShortuctEntryActivity.this,
                DskCenterShortuctEntryActivity.class);
        builder.setMessageRes(R.string.dialog_net_access_err)
                .setTitleRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The positive button opens settings but does not dismiss the
                                // dialog itself.
                                SettingsLauncher.openSettings(DskCenterShortuctEntryActivity.this);
                            }
                        });

        builder.create(1).show();
    }

    // 刷新指定项
    private void refreshItem(final int page, final int position, final DownloadItem item,
                             final boolean forceNotify) {
        // Posted to the UI thread because download events may be delivered on other threads and
        // grid views must only be touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GridView gridView = gridViews.get(page);
                DownloadItemAdapter adapter = adapters.get(page);
                // Cells are recycled, so only positions between the first and last visible index
                // have a child view; others are skipped and get their data when next bound.
                int start = gridView.getFirstVisiblePosition();
                int end = gridView.getLastVisiblePosition();
                // 界面展示的才更新
                if ((position >= start && position <= end)) {
                    // The child index is relative to the first visible cell, e.g. with start 2 and
                    // position 4 the third child, index 2, is used.
                    DownloadItemAdapter.ViewHolder holder = (DownloadItemAdapter.ViewHolder) gridView.getChildAt(position - start)
                            .getTag();
                    if (holder != null) {
                        adapter.bindItem(holder, item);
                    } else {
                        // Without a holder the whole page adapter is refreshed only if forceNotify
                        // is set; progress updates pass false, so a missing holder simply drops
                        // that tick.
                        if (forceNotify)
                            adapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    // 上报项点击
    private void reportItemClick(DownloadItem item) {
        // 上报点击
        SoftUseUploadController.reportCount(32760, false); // 下载条目点击次数(总)
        SoftUseUploadController.reportCount(30910, false); // 点击次数
        // Scenes fall into four reporting branches; the first three also send a recover operation
        // report, the update branch does not, and any other scene reports only the two totals
        // above.
        switch (item.scene) {
            case MORE:
            case OTHER:
            case OBTEREL_BANNER:
            case OBTEREL_SOFT_LIST: // 软件仓库-软件列表
            case OBTEREL_TOP_RECOMMEND:
            case OBTEREL_SINGLE_CARD: // 软件仓库-推荐瀑布流单个卡片
            case OBTEREL_TOPIC_CARD: // 软件仓库-专题卡片
            case OBTEREL_GAME_CLASSIFY: // 软件仓库-游戏分类精选卡片和更多列表
            case OBTEREL_LIFE_CLASSIFY: // 软件仓库-生活分类精选卡片和更多列表
            case OBTEREL_SOCIAL_CLASSIFY: // 软件仓库-社交分类精选卡片和更多列表
            case OBTEREL_TOOL_CLASSIFY: // 软件仓库-工具分类精选卡片和更多列表
            case OBTEREL_MOST_USEFUL: // 最经常使用
            case OBTEREL_MOST_USEFUL_RECOVER: // 最经常使用推荐
            case OBTEREL_PHONE_NEED: // 手机必备微信接口同步领取
            case OBTEREL_SEARCH_RECOVER: // 搜索推荐
            case OBTEREL_SEARCH_RESULT: // 搜索结果
            case OBTEREL_SEARCH_SUGGESTION: // 搜索建议
                ObteRelUsageReporter.addObteRelItemLegacy(
                        1,
                        1, item.appName,
                        item.packageName, item.versionName, item.versionCode,
                        item.iconUrl, item.isRecommend, false, item.fileSize, item.downloadUrl, item.categoryId, item.topicId, item.apkMd5, item.extraData);
                SoftUseUploadController.reportCountWithParam(30882,//（软件仓库点击统计 瀑布流和最经常使用同步）
                        ReportKeyBuilder.buildReportKey(entrySource, item.position, item.packageName,
                                item.reportInfo, RcmReportItem.DisplayStyle.GRID, item.isRecommend), false);
                SoftUseUploadController.reportCount(30720, false);//桌面快捷方式入口
                reportRecoverOperation();
                break;
            case SYNC_INIT:
            case SYNCINIT_SOFT_TOP_RECOMMEND: // 一键同步通讯录页面-软件推荐卡片
            case SYNCINIT_SOFT_ALONE_RECOMMEND: // 一键同步通讯录页面-单独软件推荐卡片
            case SYNCINIT_FOR_RECOVER_RECOMMEND: // 一键同步通讯录页面-桌面恢复推荐
            case SYNCINIT_FOR_SINGLE_GAME:
            case SYNCINIT_RUNFLOW_RECOMMEND:
            case SYNCINIT_RUNFLOW_RECOVER:
                ObteRelUsageReporter.addObteRelItemLegacy(
                        1,
                        7, item.appName, item.packageName,
                        item.versionName, item.versionCode, item.iconUrl, item.isRecommend,
                        false, item.fileSize, item.downloadUrl, item.categoryId, item.topicId, item.apkMd5, item.extraData);
                SoftUseUploadController.reportCountWithParam(30876,//（软件仓库点击统计 猜你喜欢 同步升级页）
                        ReportKeyBuilder.buildReportKey(entrySource, item.position, item.packageName, item.reportInfo,
                                RcmReportItem.DisplayStyle.GRID, item.isRecommend), false);
                SoftUseUploadController.reportCount(30942, false); // 一键同步通讯录页面条目点击
                SoftUseUploadController.reportCount(30720, false);//桌面快捷方式入口
                reportRecoverOperation();
                break;
            case TOPIC:
            case DOWNLOAD_CENTER_RECOMMEND:
                SoftUseUploadController.reportCount(30970, false); // 软件仓库点击人数 列表页
                ObteRelUsageReporter.addObteRelItemLegacy(
                        1,
                        8, item.appName, item.packageName,
                        item.versionName, item.versionCode, item.iconUrl, item.isRecommend,
                        false, item.fileSize, item.downloadUrl, item.categoryId, item.topicId, item.apkMd5, item.extraData);
                SoftUseUploadController.reportCountWithParam(30930,//（软件仓库点击统计 猜你喜欢 猜你喜欢更多列表）
                        ReportKeyBuilder.buildReportKey(entrySource, item.position, item.packageName, item.reportInfo,
                                RcmReportItem.DisplayStyle.LIST, item.isRecommend), false);
                SoftUseUploadController.reportCount(30720, false);//桌面快捷方式入口
                reportRecoverOperation();
                break;
            case UPDATE:
            case OBTEREL_MOST_USEFUL_UPDATE: // 最经常使用更新
                ObteRelUsageReporter.addObteRelItemLegacy(
                        1,
                        2, item.appName, item.packageName,
                        item.versionName, item.versionCode, item.iconUrl, item.isRecommend,
                        false, item.fileSize, item.downloadUrl, item.categoryId, item.topicId, item.apkMd5, item.extraData);
                SoftUseUploadController.reportCount(30733, false);//软件仓库点击人数（下载中心，软件仓库，升级）
                SoftUseUploadController.reportCountWithParam(30936,//（软件仓库点击统计 猜你喜欢 猜你喜欢更多列表）
                        ReportKeyBuilder.buildReportKey(entrySource, item.position, item.packageName, item.reportInfo,
                                RcmReportItem.DisplayStyle.LIST, item.isRecommend), false);
                break;
            default:
                break;
        }
    }

    /**
     * 上报在桌面快捷方式打开的恢复操作
     */
    private void reportRecoverOperation() {
        BelnoNorOperationObject obj = new BelnoNorOperationObject();
        obj.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
        obj.action = BelnoNorOperationObject.OperationAction.ADD;
        OperationReporter.report(7, obj);
    }

    // 下载事件监听
    private DownloadObserver.DownloadEventListener downloadListener = new DownloadObserver.DownloadEventListener() {
        @Override
        public void onListChanged() {

        }

        // Downloads are matched by apkMd5; break leaves only the inner loop, so every page is
        // still scanned and the first match on each page is updated and redrawn.
        @Override
        public void onProgress(String id, int progress, long downSize) {
            String apkMd5 = id;
            int i = 0;
            for (List<DownloadItem> group : itemGroups) {
                int j = 0;
                for (DownloadItem item : group) {
                    if (item.apkMd5.equals(apkMd5)) {
                        item.status = DownloadStatus.RUNNING;
                        item.progress = progress;
                        item.downloadedSize = downSize;
                        // forceNotify is false so frequent progress ticks only rebind visible
                        // cells and never reload the whole page.
                        refreshItem(i, j, item, false);
                        break;
                    }
                    j++;
                }
                i++;
            }
        }

        @Override
        public void onItemFinished(String id, String fileName, String flag) {
            String apkMd5 = id;
            for (List<DownloadItem> group : itemGroups) {
                for (DownloadItem item : group) {
                    if (item.apkMd5.equals(apkMd5)) {
                        item.versionName = fileName;
                        item.fileMd5 = flag;
                        break;
                    }
                }
            }
        }

        @Override
        public void onItemResult(String id, boolean showInBox) {
            String apkMd5 = id;
            int i = 0;
            for (List<DownloadItem> group : itemGroups) {
                int j = 0;
                for (DownloadItem item : group) {
                    if (item.apkMd5.equals(apkMd5)) {
                        item.status = DownloadStatus.PAUSE;
                        if (showInBox) {
                            item.position = 0;
                        }
                        refreshItem(i, j, item, true);
                        break;
                    }
                    j++;
                }
                i++;
            }
        }

        @Override
        public void onItemUpdated(String id, String version) {
            String apkMd5 = id;
            DownloadItem item;
            int i = 0;
            for (List<DownloadItem> group : itemGroups) {
                int j = 0;
                for (DownloadItem element : group) {
                    item = element;
                    if (item.apkMd5.equals(apkMd5)) {
                        item.status = DownloadStatus.FINISH;
                        refreshItem(i, j, item, true);
                        break;
                    }
                    j++;
                }
                i++;
            }
        }

        @Override
        public void onItemAdded(String id) {
            // item已经添加进Grid,状态设置为开始下载。
            int index = 0;
            String apkMd5 = id;
            DownloadItem item;
            for (List<DownloadItem> group : itemGroups) {
                int position = 0;
                for (DownloadItem element : group) {
                    item = element;
                    if (item.apkMd5.equals(apkMd5)) {
                        item.status = DownloadStatus.START;
                        refreshItem(index, position, item, true);
                        break;
                    }
                    position++;
                }
                index++;
            }
        }

        @Override
        public void onStateChanged(String id, int err_code, String err_desc) {
            String apkMd5 = id;
            int i = 0;
            for (List<DownloadItem> group : itemGroups) {
                int j = 0;
                for (DownloadItem item : group) {
                    if (item.apkMd5.equals(apkMd5)) {
                        item.status = DownloadStatus.FAIL;
                        refreshItem(i, j, item, true);
                        break;
                    }
                    j++;
                }
                i++;
            }
        }

        @Override
        public void onDownloadsChanged() {

        }
    };


    // 安装广播接收器
    public class InstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Action is compared by calling equals on it, so this expects the intent to carry an
            // action, which the filter's actions provide.
            if (!action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                return;
            }

            String packageName = intent.getDataString();
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            // Data strings look like package:a.b.c; stripping the prefix leaves a.b.c, which is
            // compared with each item's packageName.
            if (packageName.startsWith("package:")) {
                packageName = packageName.substring("package:".length(),
                        packageName.length());
            }

            // Checked again because a data string of just the prefix becomes empty after
            // stripping.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            int position = 0;
            String installingPackageName = packageName;
            DownloadItem item;
            for (List<DownloadItem> group : itemGroups) {
                int itemIndex = 0;
                for (DownloadItem element : group) {
                    item = element;
                    // Matched by package name rather than apkMd5, since the broadcast carries only
                    // the package; the item becomes INSTALL_SUCCESS so the next tap offers to open
                    // the app.
                    if (item.packageName.equals(installingPackageName)) {
                        item.status = DownloadStatus.INSTALL_SUCCESS;
                        refreshItem(position, itemIndex, item, true);
                        break;
                    }
                    itemIndex++;
                }
                position++;
            }
        }
    }


    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            FileLog.logInfo(TAG, "onPageSelected " + "当前在" + position);
            // 设置原点view对象，不可选中
            pointGroup.getChildAt(currentPage).setEnabled(false);
            // 保存当前页码对象
            currentPage = position;
            // 设置当前页码可用
            pointGroup.getChildAt(currentPage).setEnabled(true);

        }

    }


}
