/*
 * Shows app recommendations for the device model as a three-column grid under a scrolling header,
 * and lets the user download, pause, install or open each app from its cell. TalleMexManager loads
 * topics, and bindTopics flattens them into the shared `items` list as footers, topic titles,
 * single cards, app cells and disabled filler cells. Clicks go through onItemClick and
 * handleItemAction, which choose an action from the item's downloadMode. Download callbacks and
 * the package-install broadcast change items in place, matched by uniqueKey or packageName, and
 * then call refreshItemView. The scroll listener uses distances measured once after the first
 * layout to shrink the title and fade the header; the floating topic bar jumps to a topic through
 * label ids that equal item indices.
 */
package com.tencent.belnonor.apps.tallemex.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview.RecoverSoftAdapter;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview.RecyclerViewHelper;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.AppContext;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import common.display.ScreenUtil;
import common.display.StatusBarUtil2;
import app.install3.PackageChecker;
import login.LoginHelper;
import app.tallemex.TalleMexManager;
import network.NetworkChecker;
import operation.OperationReporter;
import app.postlogin.ReturnOkAndFinishTask4;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.ui.util.SettingsLauncher;
import app.ui.util.UiTaskManager;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.util4.ServiceStarter;

/**
 * 型号推荐页
 */
public class ObterelTalleMexActivity extends PimBaseActivity {
    private static final String TAG = "ObterelTalleMexActivity";
    private View topBar;
    private RecyclerView recyclerView;
    private TalleMexAdapter adapter;
    /**
     * The one list shared by the adapter, the span lookup and every callback here; an index into
     * it is an inner-adapter position, and adding the header count gives the position in the
     * RecyclerView.
     */
    private List<TalleMexSoftItem> items = new ArrayList<>();
    /**
     * Starts at 3 and is reset from the GridLayoutManager in initData; bindTopics pads each
     * topic's app cells to a multiple of it.
     */
    private int spanCount = 3;
    private TextView modelTitleText;
    private Button freshButton;
    /**
     * The title font size runs between these two values in sp as the list scrolls: the larger size
     * at the top of the list, the smaller once the title has scrolled under the top bar.
     */
    private final int maxTitleTextSize = 23;
    private final int minTitleTextSize = 20;
    /**
     * Kept so showLoadingDialog does not stack a second dialog and so jumpToBackUriIfNeeded can
     * dismiss it once a load result arrives.
     */
    private Dialog loadingDialog;
    //数据加载器
    private TalleMexManager dataLoader;
    private InstallCenter installHelper;
    /**
     * Time of the last accepted list click, used by onItemClick to drop a second click that comes
     * within 200 ms.
     */
    private long lastClickTime;
    /**
     * No code in this class assigns it again, so every report and download item built here carries
     * INIT as the entry scene.
     */
    private ObterelEntryScene sourceFrom = ObterelEntryScene.INIT;
    private ObterelTalleMexGroupView groupView;
    private RelativeLayout topLayout;
    private ImageView bottomImage;
    private boolean wifiTipShown = false;
    private boolean autoDownloadEnabled = true;

    //滚动的长度
    private int modelScrollLength = 0;
    /**
     * Distance in pixels from the floating topic bar to the bottom of the top bar, measured after
     * the first layout; the bar's alpha reaches 0 after this much scrolling.
     */
    private int bannerScrollLength = 0;
    /**
     * Gap in pixels between the title and the top bar at rest; the scroll animation moves the
     * title's top margin from this value down to 0.
     */
    private int titleMarginTop = 0;
    /**
     * Same kind of measure as bannerScrollLength, taken for the bottom image; that image fades out
     * over this distance.
     */
    private int bottomScrollLength = 0;
    /**
     * Running total of every vertical scroll delta since the screen opened; the animations compare
     * the measured lengths against it.
     */
    private int hadScrollLength = 0;
    /**
     * Pixel heights for each kind of row, used only by groupClickObserver to estimate how far to
     * scroll to a topic that is not yet laid out; they need to match the real row heights or the
     * jump lands off target.
     */
    private int cardHeight;
    private int footerHeight;
    private int topicTitleHeight;
    private int rowSpacing;

    @Override
    protected void initData() {
        cardHeight = ScreenUtil.dpToPx(148.0F);
        footerHeight = ScreenUtil.dpToPx(10.0F);
        topicTitleHeight = ScreenUtil.dpToPx(63.0F);
        rowSpacing = ScreenUtil.dpToPx(160.0F);
        installHelper = new InstallCenter();
        registerInstallReceiver();
        setContentView(R.layout.activity_model_recommend);
        topBar = findViewById(R.id.topbar);

        recyclerView = (RecyclerView) findViewById(R.id.model_recycleview);
        // The adapter gets the same list object, so the items that bindTopics appends later appear
        // after notifyDataSetChanged without handing the list over again.
        adapter = new TalleMexAdapter(this, items);
        adapter.setItemActionListener(itemClickListener);


        // Wrapping the adapter adds header positions in front of the items, which is why
        // refreshItemView and groupClickObserver add getHeaderCount() to an item index.
        RecoverSoftAdapter recoverAdapter = new RecoverSoftAdapter(adapter);
        recyclerView.setAdapter(recoverAdapter);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        // The span lookup gets the wrapper, the span count and the shared list, so it sees the
        // same positions the grid lays out.
        manager.setSpanSizeLookup(new TalleMexSpanLookup((RecoverSoftAdapter) recyclerView.getAdapter(), manager.getSpanCount(), items));
        // Reads the span count back from the manager so that the padding in bindTopics uses the
        // grid's real column count.
        spanCount = manager.getSpanCount();

        recyclerView.setLayoutManager(manager);

        modelTitleText = (TextView) findViewById(R.id.mymodel);
        //点击刷新按钮去读取推荐列表
        freshButton = (Button) findViewById(R.id.fresh_btn);
        freshButton.setOnClickListener(clickListener);
        recyclerView.setOnClickListener(clickListener);
        recyclerView.addOnScrollListener(scrollListener);
        findViewById(R.id.topbar_left_image).setOnClickListener(clickListener);

        StatusBarUtil2.setStatusBarBackground(this, R.drawable.model_recommend_bg);
    }

    @Override
    protected void onUIInitFinished() {
        dataLoader = new TalleMexManager(loaderCallback);
        View headerView = getLayoutInflater().inflate(R.layout.model_recommend_annotated, null);
        groupView = (ObterelTalleMexGroupView) headerView.findViewById(R.id.topic_key);
        topLayout = (RelativeLayout) headerView.findViewById(R.id.topview);
        bottomImage = (ImageView) headerView.findViewById(R.id.bottomview);
        //添加悬浮条点击监听
        groupView.setClickObserver(groupClickObserver);
        // From here on the header occupies the first adapter positions, ahead of item index 0.
        RecyclerViewHelper.addHeaderView(recyclerView, headerView);
        // The title stays blank until bindTopics sets the model name.
        modelTitleText.setText("");
        adapter.notifyDataSetChanged();

        // Screen positions are only correct once the header has been laid out, so the distances
        // are measured in a layout callback. The listener removes itself at the end, so the
        // measuring happens only once, while the scroll offset is still 0.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] pos = new int[2];
                //获取文字的y值
                modelTitleText.getLocationOnScreen(pos);
                int modelTitleY = pos[1];

                // 获取topbar的y值
                View topbar = findViewById(R.id.topbar);
                topbar.getLocationOnScreen(pos);
                int topbarY = pos[1];
                // Example: title at y=300 and top bar at y=100 give a titleMarginTop of 200 px.
                titleMarginTop = modelTitleY - topbarY;

                FileLog.logInfo(TAG, "topbar Y:" + pos[1] + " 文字Y:" + modelTitleY);
                FileLog.logInfo(TAG, "文字marginTop:" + titleMarginTop);
                // 文字的Y(modelTitleY + modelTitleText.getHeight()) - 截止的Y(topbar位置)
                modelScrollLength = modelTitleY + modelTitleText.getHeight() - topbarY;
                //获取悬浮条到顶部的距离
                groupView.getLocationOnScreen(pos);
                // Example: topic bar at y=700, top bar at y=100 with height 120 gives 700 - 100 -
                // 120 = 480 px of scrolling before the bar is fully faded.
                bannerScrollLength = pos[1] - topbarY - topBar.getHeight();

                //浮动图片的y值
                bottomImage.getLocationOnScreen(pos);
                bottomScrollLength = pos[1] - topbarY - topBar.getHeight();

                FileLog.logInfo(TAG, "mBannerScrollLength:" + bannerScrollLength);
                FileLog.logInfo(TAG, "mModelScrollLength:" + modelScrollLength);

                // removeOnGlobalLayoutListener exists from API 16 onward; older releases only have
                // the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // Starts the first data request after the listeners and header are in place.
        readJumpFromIntent();
    }



    /**
     * 读取请求数据
     */
    private void readJumpFromIntent() {
        showLoadingDialog(getString(R.string.loading));
        //请求我的所有型号相关的推荐
        dataLoader.refresh();
    }

    /**
     * 弹出流量下载提示
     */
    private void showSmartDownloadDialog(final TalleMexSoftItem item, final int position) {
        SoftUseUploadController.reportCount(31792,false);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setSecondaryMessageRes(R.string.obterel_smart_download_message).
                setMessageRes(R.string.str_warmtip_title).
                setCancelable(false).
                setIconRes(android.R.drawable.ic_dialog_alert).
                setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //用户选择等待wifi下载
                        SoftUseUploadController.reportCount(31794,false);
                        SoftUseUploadController.reportCount(32452,false);
                        if (item.downloadSource == DownloadScene.OBTEREL_SPECIAL_MODEL_RECOMMEND) {
                            SoftUseUploadController.reportCount(32455,false);
                        }
                        // Marks the item as waiting for Wi-Fi. wifiWaitMode 3 is the marker that
                        // onDownloadPaused and updateItemFromDownload check to keep showing the
                        // Wi-Fi wait state instead of a plain pause.
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                        item.wifiWaitMode = 3;
                        List<DownloadItem> downloadItems = new ArrayList<>();
                        DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(item, sourceFrom, false, position);
                        downloadItem.position = 3;
                        downloadItems.add(downloadItem);
                        // No storage sends the item back to NORMAL and shows a dialog; too little
                        // space marks it FAIL and shows a toast. The finally block redraws the
                        // cell in every case, including success.
                        try {
                            dataLoader.addDownloads(downloadItems);
                        } catch (StorageUnavailableException e) {
                            SoftUseUploadController.reportCount(31186,false);
                            showNoSdcardDialog();
                            item.downloadMode = DownloadStatus.NORMAL;
                        } catch (InsufficientSpaceException e) {
                            SoftUseUploadController.reportCount(31187,false);
                            Toast.makeText(AppContext.context, getString(R.string.obterel_storage_not_enough, item.name), Toast.LENGTH_SHORT).show();
                            item.downloadMode = DownloadStatus.FAIL;
                        } finally {
                            refreshItemView(item, position, true);
                        }
                    }
                });
        // The button label shows the full package size in whole kilobytes, for example 5,242,880
        // bytes / 1024 = 5120.
        builder.setNegativeButton(getString(R.string.obterel_smart_download_immediately, FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(31793,false);
                        dialog.dismiss();
                        // Goes through handleItemClick, which starts the download at once on the
                        // current network.
                        handleItemClick(item, position);
                    }
                });
        builder.create(2).show();
    }

    private void handleItemClick(TalleMexSoftItem item, int position) {
        // After this one-time flag update the click is handed to handleItemAction.
        if (!wifiTipShown && autoDownloadEnabled && !ConfigFacade.isGooglePlay()) {
            wifiTipShown = true;
        }
        handleItemAction(item, position);
    }

    private void handleItemAction(final TalleMexSoftItem item, int position) {
        // Drops clicks on positions that are beyond the current list, for example a position kept
        // from before the list changed.
        if (position >= items.size()) {
            return;
        }
        // Disabled entries, such as the filler cells, do nothing when tapped.
        if (!item.enabled) {
            return;
        }
        switch (item.downloadMode) {
            // PRE_DOWNLOADED has no break: it records its own counter and then falls through to
            // the shared start-download branch.
            case PRE_DOWNLOADED:
                SoftUseUploadController.reportCount(30873,false);
            case NORMAL:
            case FAIL:
            case PAUSE:
            case WIFI_WAITING:
                // 发起下载，检查网络类型
                if (item.downloadMode == DownloadStatus.PAUSE) {
                    SoftUseUploadController.reportCount(31199,false);
                }
                BelnoNorOperationObject toaddObject = new BelnoNorOperationObject();
                toaddObject.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
                toaddObject.action = BelnoNorOperationObject.OperationAction.ADD;
                OperationReporter.report(7, toaddObject);
                ObteRelUsageReporter.addObteRelItemLegacy(
                        1, 3,
                        item.name, item.packageName, item.iconUrl, item.installType, item.sourceTag, item.visible, false, item.sizeBytes,
                        item.versionName, item.traceId, item.recommendId, item.extraOne, item.md5);
                SoftUseUploadController.reportCountWithParam(30882,ReportKeyBuilder.buildReportKey(sourceFrom, position, item.packageName, item.sourceTag,
                        RcmReportItem.DisplayStyle.GRID, item.visible), false);
                SoftUseUploadController.reportCount(30720,false);
                SoftUseUploadController.reportCount(30910,false);
                SoftUseUploadController.reportCount(32452,false);
                if (item.downloadSource == DownloadScene.OBTEREL_SPECIAL_MODEL_RECOMMEND) {
                    SoftUseUploadController.reportCount(32455,false);
                }
                // An item without a version name is reported with its account, package, icon and
                // install type, and nothing else happens; the cell stays in its current state.
                if (TextUtils.isEmpty(item.versionName)) {
                    SoftUseUploadController.reportCountWithParam(30772,"recover;" + AccountApiProvider.getAccount().getAccount()
                            + ";" + item.packageName + ";" + item.iconUrl + ";" + item.installType,false);
                    return;
                }
                // With no connection a network error dialog is shown. onItemClick sends the
                // unavailable case here instead of to the mobile-data prompt.
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    SoftUseUploadController.reportCount(31184,false);
                    showNetErrorDialog();
                    return;
                }
                boolean underGprs = false;
                // Off Wi-Fi, the toast shows how much data remains, using downloadCount as a
                // percentage: 10,240,000 bytes at 40 gives 10,240,000 * 60 / 100 = 6,144,000
                // bytes, which is 6000 KB.
                if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                    underGprs = true;
                    Toast.makeText(this,
                            getString(R.string.obterel_download_under_gprs_wording, FileSizeFormat.formatSizeMinimal(item.sizeBytes * (100 - item.downloadCount) / 100 / 1024)),
                            Toast.LENGTH_SHORT).show();
                }
                // 加入下载队列
                if (ConfigFacade.isGooglePlay()) {
                    // 直接跳转市场
                    SoftUseUploadController.reportCount(31185,false);
                    MarketLauncher.launchMarketSearch(this, item.packageName);
                } else {
                    // Set to WAITING before queuing so the cell shows a pending state at once; the
                    // catch blocks below undo it when queuing fails.
                    item.downloadMode = DownloadStatus.WAITING;
                    List<DownloadItem> downloadItems = new ArrayList<>();
                    // underGprs goes into the download item, so it records whether the download
                    // was started on a non-Wi-Fi network.
                    downloadItems.add(DownloadItemConverter.toDownloadItem(item, sourceFrom, underGprs, position));
                    try {
                        dataLoader.addDownloads(downloadItems);
                    } catch (StorageUnavailableException e) {
                        SoftUseUploadController.reportCount(31186,false);
                        showNoSdcardDialog();
                        item.downloadMode = DownloadStatus.NORMAL;
                    } catch (InsufficientSpaceException e) {
                        SoftUseUploadController.reportCount(31187,false);
                        Toast.makeText(this, getString(R.string.obterel_storage_not_enough, item.name), Toast.LENGTH_SHORT).show();
                        item.downloadMode = DownloadStatus.FAIL;
                    } finally {
                        refreshItemView(item, position, true);
                    }
                }
                break;
            // For an active download the tap removes the task by uniqueKey and clears the Wi-Fi
            // marker. The cell is not redrawn here; onDownloadsRemoved later resets it to NORMAL
            // and redraws it.
            case START:
            case WAITING:
            case RUNNING:
                // 暂停下载
                SoftUseUploadController.reportCount(30767,false);
                List<String> tasks = new ArrayList<>();
                tasks.add(item.uniqueKey);
                item.wifiWaitMode = 0;
                dataLoader.removeDownloads(tasks);
                return;
            // A finished download goes to openDownloadedFile, which installs the package or resets
            // the cell if the file is gone.
            case FINISH:
                // 打开文件
                openDownloadedFile(item, position);
                break;
            // For an installed app, a dialog offers to open it. The dialog is built inside
            // MainThread2.runOnMainThread.
            case INSTALL_SUCCESS:
                if (item.downloadSource == DownloadScene.OBTEREL_TOPIC_CARD) {
                    SoftUseUploadController.reportCount(31395,false);
                } else if (item.downloadSource == DownloadScene.OBTEREL_SINGLE_CARD) {
                    SoftUseUploadController.reportCount(31383,false);
                }
                SoftUseUploadController.reportCountWithParam(30886,ReportKeyBuilder.buildReportKey(sourceFrom, position, item.packageName, item.sourceTag,
                        RcmReportItem.DisplayStyle.GRID, item.visible), false);
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(ObterelTalleMexActivity.this, ObterelSoftwareDetailActivity.class);
                        builder.setMessageRes(R.string.soft_download_reminder_title);
                        builder.setSecondaryMessage(AppContext.context.getString(
                                R.string.str_opp_third_app, item.name));
                        builder.setPositiveButtonRes(R.string.str_OK,
                                new Dialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // If the package has no launch intent or the launch
                                            // throws, the catch looks the package up.
                                            // NameNotFoundException leaves packageInfo null,
                                            // meaning the app is no longer installed, so the cell
                                            // is reset to NORMAL with zero progress.
                                            Intent intent = getPackageManager().getLaunchIntentForPackage(item.packageName);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            PackageInfo packageInfo = null;
                                            try {
                                                packageInfo = getPackageManager().getPackageInfo(item.packageName, 0);
                                            } catch (PackageManager.NameNotFoundException e1) {
                                                e1.printStackTrace();
                                            }
                                            if (packageInfo == null) {
                                                item.downloadMode = DownloadStatus.NORMAL;
                                                item.downloadCount = 0;
                                                refreshItemView(item, position, true);
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                }
                        ).setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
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
                        Dialog dialog = builder.create(2);
                        dialog.show();
                    }
                });
                break;
        }
    }

    /**
     * 打开本地下载文件处理界面
     */
    private void openDownloadedFile(TalleMexSoftItem item, int position) {
        // 查看文件
        SoftUseUploadController.reportCount(30781,false);
        SoftUseUploadController.reportCountWithParam(30885,ReportKeyBuilder.buildReportKey(sourceFrom, position, item.packageName, item.sourceTag,
                RcmReportItem.DisplayStyle.GRID, item.visible), false);
        // The install report takes the item's visibility as the integer 1 or 0.
        int visibleFlag = item.visible ? 1 : 0;
        if (new File(item.savePath).exists()) {
            SoftInstallReportHelper.reportInstallBegin(
                    item.packageName, item.iconUrl, item.installType, item.savePath, DownloadScene.OBTEREL_MODEL_RECOMMEND, visibleFlag, 0,
                    position, RcmReportItem.DisplayStyle.GRID, sourceFrom, "", item.traceId, item.recommendId, item.extraOne, item.md5);
            SoftInstallReportHelper.startInstallActivity(item.packageName, item.savePath);
            // 安装
            installHelper.install(this, item.savePath);
            return;
        } else {
            Toast.makeText(this, getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT).show();
            item.downloadMode = DownloadStatus.NORMAL;
            item.downloadCount = 0;
            refreshItemView(item, position, true);
            return;
        }
    }

    /**
     * 以下载中的为优先级，需要根据下载中的状态来修改item的状态
     *
     * @param item
     * @param rpi  推荐软件信息
     */
    private void updateItemFromDownload(TalleMexSoftItem item, RcmAppInfo rpi) {
        // An installed package takes priority over any download state. Of rpi, only the package
        // name is read; all other state comes from the download center's record for the item's
        // uniqueKey.
        if (PackageChecker.isPackageInstalled(AppContext.context, rpi.packageName)) {
            item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
        } else {
            // 这里只能去读取下载中的状态
            DownloadInfo taskStatus = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
            item.savePath = taskStatus.savePath;
            item.downloadMode = taskStatus.status;
            // wifiWaitMode is copied from the task's progress field. A paused task whose progress
            // is 3, the same marker the Wi-Fi wait paths write, is shown as waiting for Wi-Fi
            // instead of paused.
            item.wifiWaitMode = taskStatus.progress;
            if (item.downloadMode == DownloadStatus.PAUSE) {
                if (taskStatus.progress == 3) {
                    //用户已经关闭了流量下载, 状态显示为wifi等待
                    item.downloadMode = DownloadStatus.WIFI_WAITING;
                }
            }
            //进度
            item.downloadCount = taskStatus.attempts;
            //下载的字节数
            item.downloadedSize = taskStatus.sizeBytes;
            // The size text comes from the item's own sizeBytes in kilobytes, not from the task
            // record.
            item.sizeText = FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024);
            // The task's URL and md5 are copied only when the item has no URL of its own and the
            // task has one, so a URL already on the item is kept.
            if (TextUtils.isEmpty(item.extraOne) && !TextUtils.isEmpty(taskStatus.url)) {
                item.extraOne = taskStatus.url;
                item.md5 = taskStatus.md5;
            }
        }
    }

    /**
     * 专题文字,软件从对response的解析
     *
     * @param info 专题列表
     * @param model 型号
     */
    private void bindTopics(List<TopicInfo> info, String model) {

        // 设置型号
        if (!TextUtils.isEmpty(model)) {
            // Without a model from the server, the device's own model name is used in the title.
            modelTitleText.setText(getString(R.string.model_recommend_model, model));
        } else {
            modelTitleText.setText(getString(R.string.model_recommend_model, PlatformInfo.getModel()));
        }

        if (info != null) {
            RcmAppInfo app;
            TopicInfo topicInfo;
            TalleMexSoftItem talleMexItem;

            List<TalleMexLabel> groupLabels = new ArrayList<>();
            for (int i = 0; i < info.size(); i++) {
                List<RcmAppInfo> appInfo;
                topicInfo = info.get(i);
                // Topics with no apps are skipped and add no rows or labels.
                if (topicInfo.apps == null || topicInfo.apps.size() <= 0)
                    continue;
                appInfo = topicInfo.apps;
                // 处理单卡
                if (appInfo.size() == 1) {
                    //单卡
                    talleMexItem = dataLoader.toTalleMexItem(appInfo.get(0));
                    if (talleMexItem == null)
                        continue;
                    talleMexItem.downloadSource = DownloadScene.OBTEREL_SPECIAL_MODEL_RECOMMEND;
                    talleMexItem.viewType = TalleMexSoftItem.ViewType.SINGLE_CARD;
                    updateItemFromDownload(talleMexItem, appInfo.get(0));
                    if (!TextUtils.isEmpty(topicInfo.title)) {
                        // The title is split on a literal pipe, since split takes a regex. "x|y|z"
                        // fills titleA, titleB and titleC; a title with fewer than three parts
                        // leaves all three unset.
                        String[] texts = topicInfo.title.split("\\|");
                        if (texts != null && texts.length >= 3) {
                            talleMexItem.titleA = texts[0];
                            talleMexItem.titleB = texts[1];
                            talleMexItem.titleC = texts[2];
                        }
                    }

                    // The footer goes in before the card, so each single-card topic is a footer
                    // row followed by a card row.
                    TalleMexSoftItem playload1 = new TalleMexSoftItem();
                    playload1.viewType = TalleMexSoftItem.ViewType.FOOTER;
                    items.add(playload1);
                    items.add(talleMexItem);
                    continue;
                }
                // Apps that fail to convert are dropped; if none of them convert, the topic adds
                // nothing.
                List<TalleMexSoftItem> newItems = new ArrayList<>();
                // 解析rpi
                for (RcmAppInfo rpi : appInfo) {
                    app = rpi;
                    talleMexItem = dataLoader.toTalleMexItem(app);
                    if (talleMexItem == null)
                        continue;
                    talleMexItem.downloadSource = DownloadScene.OBTEREL_MODEL_RECOMMEND;
                    talleMexItem.viewType = TalleMexSoftItem.ViewType.DATA;
                    updateItemFromDownload(talleMexItem, rpi);
                    newItems.add(talleMexItem);
                }
                if (newItems.size() > 0) {
                    // 给分段加入一个空的item(目的是为悬浮高度做准备)
                    TalleMexSoftItem playload = new TalleMexSoftItem();
                    playload.viewType = TalleMexSoftItem.ViewType.FOOTER;
                    items.add(playload);

                    // 给专题添加一个item 用来保存文字内容，标记为专题标题
                    TalleMexSoftItem modelItem = new TalleMexSoftItem();
                    modelItem.viewType = TalleMexSoftItem.ViewType.TOPIC_TITLE;
                    if (!TextUtils.isEmpty(topicInfo.title)) {
                        String[] text = topicInfo.title.split("\\|");
                        if (text != null && text.length >= 3) {
                            modelItem.titleA = text[0];
                            modelItem.titleB = text[1];
                            modelItem.titleC = text[2];
                        }
                    }
                    TalleMexLabel label = new TalleMexLabel();
                    // The id is read before the title row is added, so it equals the index the
                    // title will have. Example: with 5 items already listed, the title lands at
                    // index 5, and groupClickObserver adds the header count to scroll to it.
                    label.id = items.size();
                    // String.valueOf turns an unset third title part into the text "null".
                    label.text = String.valueOf(modelItem.titleC);
                    groupLabels.add(label);
                    //加入专题标题
                    items.add(modelItem);
                    //加入条目
                    items.addAll(newItems);
                    //如果总数不是列数的倍数，自动填充空的item(目的是方便布局跨度设置)
                    if (newItems.size() % spanCount != 0) {
                        addPlaceholderItems(spanCount - (newItems.size() % spanCount));
                    }
                }
            }

            //有应用数据
            TalleMexSoftItem playload = new TalleMexSoftItem();
            playload.viewType = TalleMexSoftItem.ViewType.FOOTER;
            items.add(playload);
            groupView.setItems(groupLabels);
            FileLog.logInfo(TAG, groupView.getItemHeight() + " " + groupView.getRowCount() + " " + groupView.getItemMargin());
            // When the topic bar fits in one row, one item height and one margin are taken off the
            // bar's height and off the header layout, so no empty row shows.
            if (groupView.getRowCount() == 1) {
                //去掉空的位置
                RelativeLayout.LayoutParams relay = (RelativeLayout.LayoutParams) groupView.getLayoutParams();
                // The new height is based on topLayout's height as it is laid out right now.
                relay.height = topLayout.getHeight() - groupView.getItemHeight() - groupView.getItemMargin();
                groupView.requestLayout();

                //悬浮条到topbar
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                params.height = params.height - groupView.getItemHeight() - groupView.getItemMargin();
                topBar.requestLayout();
            }

            // The whole list has changed, so all bindings are refreshed at once.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加空的item
     *
     * @param count 数量
     */
    private void addPlaceholderItems(int count) {
        // Fillers are DATA cells with enabled set to false, so every enabled check skips them:
        // clicks, exposure reports and the install and download matching loops.
        for (int i = 0; i < count; i++) {
            TalleMexSoftItem playload = new TalleMexSoftItem();
            playload.viewType = TalleMexSoftItem.ViewType.DATA;
            playload.enabled = false;
            items.add(playload);
        }
    }

    /**
     * Updates the cell for one item. If the cell is on screen and its holder is a data or
     * single-card holder, only the status part is rebound. Otherwise, when forceNotify is set, the
     * inner adapter is told the item changed. UI work is posted with runOnUiThread so the method
     * works from whatever thread a download callback uses.
     */
    private void refreshItemView(final TalleMexSoftItem item, final int position, final boolean forceNotify) {
        int firstItem;
        int lastItem;
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        firstItem = layoutManager.findFirstVisibleItemPosition();
        lastItem = layoutManager.findLastVisibleItemPosition();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof RecoverSoftAdapter) {
            // Example: with one header view, item index 4 is adapter position 5.
            int adapterPosition = ((RecoverSoftAdapter)adapter).getHeaderCount() + position;
            if (firstItem <= adapterPosition && adapterPosition <= lastItem) {
                final View view = recyclerView.getLayoutManager().findViewByPosition(adapterPosition);
                // A visible position without a view returns without any refresh, even when
                // forceNotify is set.
                if (view == null)
                    return;
                // 有viewholder时直接更新状态
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag(R.id.tag_obterel_view_holder);
                if (holder instanceof TalleMexAdapter.DataViewHolder) {
                    final TalleMexAdapter.DataViewHolder dataHolder = (TalleMexAdapter.DataViewHolder) holder;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 更新UI的
                            dataHolder.bindStatus(dataHolder, item);
                        }
                    });
                } else if (holder instanceof TalleMexAdapter.SingleCardViewHolder) {
                    final TalleMexAdapter.SingleCardViewHolder dataHolder = (TalleMexAdapter.SingleCardViewHolder) holder;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dataHolder.bindStatus(dataHolder, item);
                        }
                    });
                } else if (forceNotify) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ObterelTalleMexActivity.this.adapter.notifyItemChanged(position);
                        }
                    });
                }
            } else if (forceNotify) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObterelTalleMexActivity.this.adapter.notifyItemChanged(position);
                    }
                });
            }
        } else if (forceNotify) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ObterelTalleMexActivity.this.adapter.notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * 显示读取进度的dialog
     *
     * @param desc 显示文字
     */
    private void showLoadingDialog(String desc) {
        // Does nothing while the activity is finishing or while a loading dialog is already
        // showing, so repeated refresh taps do not stack dialogs.
        if (isFinishing())
            return;
        if (loadingDialog != null && loadingDialog.isShowing())
            return;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setSecondaryMessage(desc);
        builder.setCancelable(false);
        loadingDialog = builder.create(3);
        loadingDialog.show();
    }

    /**
     * 关闭读取进度的dialog
     */
    private void jumpToBackUriIfNeeded() {
        // 关闭进度loading
        try {
            // Dismisses the loading dialog and clears the field so that showLoadingDialog can
            // create a new one. Any Throwable from dismissing is printed and swallowed so the
            // callback code after it still runs.
            if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loader before unregistering the receiver that initData registered.
        dataLoader.stop();
        unregisterInstallReceiver();
    }


    /**
     * 请求登录
     */
    private void requestLogin() {
        // Request code 44 is used both for the task marker and for the login call, and
        // onActivityResult matches it to reload or close the screen.
        UiTaskManager.setTask(44);
        LoginHelper.getInstance().login(this, 44, new ReturnOkAndFinishTask4());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 44) {
            UiTaskManager.removeTask();
            final AccountInfoApi accountInfo = AccountApiProvider.getAccount();
            // After the login flow, a logged-in account reloads the data; otherwise the screen
            // closes.
            if (accountInfo != null && accountInfo.isLogined()) {
                readJumpFromIntent();
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示没有Sdcard的提示Dialog{@link com.tencent.belnonor.ui.dialog.DialogManager}
     */
    private void showNoSdcardDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setSecondaryMessageRes(R.string.obterel_not_sdcard).
                setMessageRes(R.string.str_warmtip_title).
                setIconRes(android.R.drawable.ic_dialog_alert).
                setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(1).show();
    }

    private void showNetErrorDialog() {
        //网络状况不佳对话框
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setSecondaryMessageRes(R.string.dialog_net_access_err).
                setMessageRes(R.string.str_warmtip_title).
                setIconRes(android.R.drawable.ic_dialog_alert).
                setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens the system settings; the click handler does
                        // not dismiss the dialog.
                        SettingsLauncher.openSettings(ObterelTalleMexActivity.this);
                    }
                });
        builder.create(1).show();
    }

    /**
     * 安装接收器
     */
    private InstallBroadcastReceiver installReceiver;

    /**
     * 注册安装接收器
     */
    private void registerInstallReceiver() {
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry "package:" URIs, so the filter has to name that data scheme or
        // it matches none of them.
        filter.addDataScheme("package");
        // 注册receiver
        registerReceiver(installReceiver, filter);
    }

    /**
     * 解注册安装接收器
     */
    private void unregisterInstallReceiver() {
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
    }

    /**
     * 实现列表安装的监听器
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_PACKAGE_ADDED is handled; a broadcast with the REPLACED action, which
            // the filter also accepts, does nothing here.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // 安装成功
                String pkgName = intent.getDataString();
                if (TextUtils.isEmpty(pkgName)) {
                    return;
                }
                if (pkgName.startsWith("package:")) {
                    pkgName = pkgName.substring("package:".length(), pkgName.length());
                }
                if (TextUtils.isEmpty(pkgName)) {
                    return;
                }
                if (items != null) {
                    int position = 0;
                    // No break, so every enabled item with that package is marked installed, for
                    // example an app that appears in two topics.
                    for (TalleMexSoftItem item : items) {
                        if (item.enabled && item.packageName.equals(pkgName)) {
                            item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                            boolean showResult = item.visible;
                            refreshItemView(item, position, true);
                        }
                        position++;
                    }
                }
            }
        }
    }

    /**
     * 列表点击的监听器
     */
    private TalleMexAdapter.OnItemActionListener itemClickListener = new TalleMexAdapter.OnItemActionListener() {
        @Override
        public void onPositionBound(int position) {
            TalleMexSoftItem item = items.get(position);
            if (!item.enabled) {
                // 条目过滤了
                return;
            }
            Intent intent = new Intent(ObterelTalleMexActivity.this, ReportIntentService.class);
            intent.putExtra("position", position);
            intent.putExtra("sourcefrom", sourceFrom.toInt());
            intent.putExtra("softboxitem", item);
            intent.putExtra("fromwhich", item.downloadSource.toInt());
            ServiceStarter.startServiceSafely(ObterelTalleMexActivity.this, intent);
        }

        @Override
        public void onButtonClick(View view, int position) {
            TalleMexSoftItem item = items.get(position);
            if (!item.enabled) {
                // 条目过滤了
                return;
            }
            ObterelSoftwareDetailActivity.jumpToMe(ObterelTalleMexActivity.this, item, sourceFrom, position);
        }

        /**
         * 用户点列表的总方法
         */
        @Override
        public void onItemClick(View view, int position) {
            // 防连点
            synchronized (ObterelTalleMexActivity.class) {
                if (Math.abs(System.currentTimeMillis() - lastClickTime) < 200)
                    return;
                lastClickTime = System.currentTimeMillis();
            }

            if (position < 0 || position >= items.size()) {
                return;
            }

            final TalleMexSoftItem item = items.get(position);
            if (!item.enabled)
                return;
            // 当前网络类型
            NetworkType curNetType = NetworkUtil.getNetworkType();

            // 首先检查网络环境
            if (((curNetType != NetworkType.WIFI) && (curNetType != NetworkType.UNAVAILABLE))
                    && (item.downloadMode == DownloadStatus.FAIL
                    || item.downloadMode == DownloadStatus.PAUSE
                    || item.downloadMode == DownloadStatus.NORMAL
                    || item.downloadMode == DownloadStatus.PRE_DOWNLOADED
                    || item.downloadMode == DownloadStatus.WIFI_WAITING)) {
                // 非wifi且状态为:error, pause, normal, pre-download, wifi-waiting
                showSmartDownloadDialog(item, position);
            } else {
                // 处理条目单击
                handleItemClick(item, position);
            }
        }
    };

    /**
     * 数据加载及下载状态的回调
     */
    private TalleMexManager.Callback loaderCallback = new TalleMexManager.Callback() {
        @Override
        public void onDataLoaded(final List<TopicInfo> topics, final String model) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindTopics(topics, model);
                    freshButton.setVisibility(View.GONE);
                    jumpToBackUriIfNeeded();
                }
            });
        }

        @Override
        public void onNeedLogin() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    jumpToBackUriIfNeeded();
                    requestLogin();
                }
            });
        }

        @Override
        public void onLoadFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    jumpToBackUriIfNeeded();
                    freshButton.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onDownloadStarted(String taskName) {
            int position = 0;
            for (TalleMexSoftItem item : items) {
                if (item.enabled && item.uniqueKey.equals(taskName)) {
                    item.downloadMode = DownloadStatus.RUNNING;
                    refreshItemView(item, position, false);
                    break;
                }
                position++;
            }
        }

        @Override
        public void onDownloadProgress(String taskName, int progress, long downloadedBytes) {
            if (items != null && items.size() > 0) {
                int position = 0;
                for (TalleMexSoftItem item : items) {
                    if (item.enabled && item.uniqueKey.equals(taskName)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        item.downloadCount = progress;
                        item.downloadedSize = downloadedBytes;
                        refreshItemView(item, position, false);
                    }
                    position++;
                }
            }
        }

        @Override
        public void onDownloadFinished(String taskName, String savePath) {
            if (items != null && items.size() > 0) {
                int position = 0;
                for (TalleMexSoftItem item : items) {
                    if (item.enabled && item.uniqueKey.equals(taskName)) {
                        item.savePath = savePath;
                        item.downloadMode = DownloadStatus.FINISH;
                        refreshItemView(item, position, true);
                    }
                    position++;
                }
            }
        }

        @Override
        public void onDownloadFailed(String taskName, int errorCode, String errorMessage) {
            if (items != null && items.size() > 0) {
                int position = 0;
                for (TalleMexSoftItem item : items) {
                    if (item.enabled && item.uniqueKey.equals(taskName)) {
                        item.downloadMode = DownloadStatus.FAIL;
                        item.downloadCount = 0;
                        refreshItemView(item, position, true);
                    }
                    position++;
                }
            }
        }

        @Override
        public void onDownloadPaused(String taskName, boolean userPaused) {
            if (items != null && items.size() > 0) {
                int position = 0;
                for (TalleMexSoftItem item : items) {
                    if (item.enabled && item.uniqueKey.equals(taskName)) {
                        if (item.wifiWaitMode == 0) {
                            item.downloadMode = DownloadStatus.PAUSE;
                        } else if (userPaused) {
                            item.downloadMode = DownloadStatus.PAUSE;
                            item.wifiWaitMode = 0;
                        } else {
                            item.downloadMode = DownloadStatus.WIFI_WAITING;
                        }
                        refreshItemView(item, position, true);
                    }
                    position++;
                }
            }
        }

        @Override
        public void onDownloadsRemoved(List<String> taskNames) {
            for (String taskName : taskNames) {
                if (items != null && items.size() > 0) {
                    int position = 0;
                    for (TalleMexSoftItem item : items) {
                        if (item.enabled && item.uniqueKey.equals(taskName)) {
                            item.downloadMode = DownloadStatus.NORMAL;
                            item.downloadCount = 0;
                            item.downloadedSize = 0L;
                            refreshItemView(item, position, true);
                        }
                        position++;
                    }
                }
            }
        }

        @Override
        public void onWaitingForWifi(String taskName) {
            if (items != null) {
                int position = 0;
                for (TalleMexSoftItem item : items) {
                    if (item.enabled && item.uniqueKey.equals(taskName)) {
                        item.wifiWaitMode = 3;
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                        refreshItemView(item, position, true);
                    }
                    position++;
                }
            }
        }

        @Override
        public void onDownloadUrlUpdated(String taskName, String downloadUrl, String urlExtra) {
            if (items != null) {
                for (TalleMexSoftItem item : items) {
                    if (item.enabled && item.uniqueKey.equals(taskName)) {
                        item.extraOne = downloadUrl;
                        item.reportContext = urlExtra;
                    }
                }
            }
        }

        @Override
        public void onTaskEvent(String taskName) {}

        @Override
        public void onQueueStarted() {}

        @Override
        public void onQueueStopped() {}

        @Override
        public void onQueueCleared() {}
    };

    /**
     * 刷新按钮及其他按钮的监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // The refresh button reloads the data and the back image closes the screen; any other view
        // id is ignored.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fresh_btn: {
                    readJumpFromIntent();
                    break;
                }
                case R.id.topbar_left_image: {
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * 滑动监听器
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // RecyclerView can report zero deltas after a layout; these change nothing, so they
            // are skipped.
            if (dy == 0) {
                return;
            }
            FileLog.logInfo(TAG, "dy:" + dy + " mHadScrollLength:" + hadScrollLength);
            hadScrollLength += dy;
            FileLog.logInfo(TAG, "mHadScrollLength:" + hadScrollLength);
            int[] centerlocation = new int[2];
            // 获取高度偏移
            groupView.getLocationOnScreen(centerlocation);

            // dy > 0 means the content moves up. Here the values only shrink toward their end
            // state, and an f above 1 is ignored.
            if (dy > 0) {//向上滑动
                //文字向上向右偏移动画
                if (modelScrollLength - hadScrollLength > 0) {
                    //除法结果保留float
                    float f = (float) (modelScrollLength - hadScrollLength) / modelScrollLength;
                    if (f <= 1) {
                        int marginTop = evaluate(f, 0, titleMarginTop);
                        ((RelativeLayout.LayoutParams) modelTitleText.getLayoutParams()).setMargins(0, marginTop, 0, 0);
                        FileLog.logInfo(TAG, "设置marginTop：" + marginTop);
                        // 根据f缩小字体
                        float fontSize = evaluateFloat(f, minTitleTextSize, maxTitleTextSize);
                        modelTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                        modelTitleText.requestLayout();
                    }
                } else {
                    ((RelativeLayout.LayoutParams) modelTitleText.getLayoutParams()).setMargins(0, 0, 0, 0);
                    modelTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, minTitleTextSize);
                    FileLog.logInfo(TAG, "设置marginTop：0");
                    modelTitleText.requestLayout();
                }
                //banner向上动画alpha
                if (bannerScrollLength - hadScrollLength > 0) {
                    //除法结果保留float
                    float f = (float) (bannerScrollLength - hadScrollLength) / bannerScrollLength;
                    if (f <= 1) {
                        int alpha = evaluate(f, 0, 255);
                        FileLog.logInfo(TAG, "setAlpha:" + alpha);
                        groupView.setAlpha(alpha);
                    }
                } else {
                    FileLog.logInfo(TAG, "setAlpha:" + 0);
                    groupView.setAlpha(0);
                }

                //浮动图向上alpha
                if (bottomScrollLength - hadScrollLength > 0) {
                    //除法结果保留float
                    float f = (float) (bottomScrollLength - hadScrollLength) / bottomScrollLength;
                    if (f <= 1) {
                        int alpha = evaluate(f, 0, 255);
                        bottomImage.setAlpha(alpha);
                    }
                } else {
                    bottomImage.setAlpha(0);
                }

            } else {
                //文字向下向左偏移动画
                if (modelScrollLength - hadScrollLength < 0) {
                    ((RelativeLayout.LayoutParams) modelTitleText.getLayoutParams()).setMargins(0, 0, 0, 0);
                    FileLog.logInfo(TAG, "设置marginTop：0");
                    modelTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, minTitleTextSize);
                    modelTitleText.requestLayout();
                } else {
                    //除法结果保留float
                    float f = (float) (modelScrollLength - hadScrollLength) / modelScrollLength;
                    if (f <= 1) {
                        int marginTop = evaluate(f, 0, titleMarginTop);
                        ((RelativeLayout.LayoutParams) modelTitleText.getLayoutParams()).setMargins(0, marginTop, 0, 0);
                        FileLog.logInfo(TAG, "设置marginTop：" + marginTop);
                        // 根据f放大字体
                        float fontSize = evaluateFloat(f, minTitleTextSize, maxTitleTextSize);
                        modelTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                        modelTitleText.requestLayout();
                    } else {
                        // evaluate(1, 0, titleMarginTop) is simply titleMarginTop.
                        int marginTop = evaluate(1, 0, titleMarginTop);
                        ((RelativeLayout.LayoutParams) modelTitleText.getLayoutParams()).setMargins(0, marginTop, 0, 0);
                        FileLog.logInfo(TAG, "设置marginTop：" + marginTop);
                        modelTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxTitleTextSize);
                        modelTitleText.requestLayout();
                    }
                }

                //banner向下动画alpha
                if (bannerScrollLength - hadScrollLength < 0) {
                    FileLog.logInfo(TAG, "setAlpha:" + 0);
                    groupView.setAlpha(0);
                } else {
                    //除法结果保留float
                    float f = (float) (bannerScrollLength - hadScrollLength) / bannerScrollLength;
                    if (f <= 1) {
                        // 说明还显示不了完全
                        int alpha = evaluate(f, 0, 255);
                        FileLog.logInfo(TAG, "setAlpha:" + alpha);
                        groupView.setAlpha(alpha);
                    } else {
                        FileLog.logInfo(TAG, "setAlpha:" + 0);
                        groupView.setAlpha(255);
                    }
                }

                //浮动图向下alpha
                if (bottomScrollLength - hadScrollLength < 0) {
                    bottomImage.setAlpha(0);
                } else {
                    //除法结果保留float
                    float f = (float) (bottomScrollLength - hadScrollLength) / bottomScrollLength;
                    if (f <= 1) {
                        int alpha = evaluate(f, 0, 255);
                        bottomImage.setAlpha(alpha);
                    } else {
                        bottomImage.setAlpha(255);
                    }
                }
            }
        }
    };

    /**
     * 使用和估值器一样机制
     */
    public static int evaluate(float t, int startValue, int endValue) {
        return (int) (startValue + t * (endValue - startValue));
    }

    /**
     * 使用和估值器一样机制
     */
    public static float evaluateFloat(float t, float startValue, float endValue) {
        return startValue + t * (endValue - startValue);
    }

    /**
     * 悬浮条点击，滑动到对应的专题
     */
    private ObterelTalleMexGroupView.OnItemClickListener groupClickObserver = new ObterelTalleMexGroupView.OnItemClickListener() {
        // titleId is a label id, which is the item index of the topic's title row. A target at or
        // above the first visible row is scrolled to directly. A visible target is scrolled so its
        // top sits 100 px below the list's top edge. A target further down gets a scroll distance
        // estimated from fixed row heights.
        @Override
        public void onClick(int titleId) {
            // Adds the header count, for example title index 12 with one header gives adapter
            // position 13.
            int adapterId = ((RecoverSoftAdapter) recyclerView.getAdapter()).getHeaderCount() + titleId;
            FileLog.logInfo(TAG, "需要滑动到:" + adapterId);
            SoftUseUploadController.reportCount(32451,false);
            int firstItem;
            int lastItem;
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            firstItem = layoutManager.findFirstVisibleItemPosition();
            lastItem = layoutManager.findLastVisibleItemPosition();
            FileLog.logInfo(TAG, "firstItem:" + firstItem + " lastItem:" + lastItem);
            if (adapterId <= firstItem) {
                recyclerView.scrollToPosition(adapterId);
            } else if (adapterId <= lastItem) {
                // The child is picked by its offset from the first visible position among the
                // attached child views.
                View targetView = recyclerView.getChildAt(adapterId - firstItem);
                int scrollTop = targetView.getTop() - 100;
                recyclerView.scrollBy(0, scrollTop);

            } else {
                //先滑动到底边
                int distance = recyclerView.getHeight() - topBar.getHeight();
                //计算剩下的需要滑动的距离
                int moveCount = 0;
                // adapterId - titleId is the header count, so the loop starts at the item index
                // just after the last visible row. Example: one header, lastItem 10 and titleId 25
                // add up items 10 to 24.
                for (int i = lastItem + 1 - (adapterId - titleId); i < titleId; i++) {
                    // i 是物品Id
                    if (i >= items.size()) {
                        // Stops at the end of the list, so an index past the last item adds
                        // nothing.
                        break;
                    }
                    TalleMexSoftItem item = items.get(i);
                    switch (item.viewType) {
                        case FOOTER:
                            distance += footerHeight;
                            break;
                        case TOPIC_TITLE:
                            distance += topicTitleHeight;
                            break;
                        case DATA:
                            // 数据条目每三个占一行
                            moveCount++;
                            break;
                        case SINGLE_CARD:
                            distance += cardHeight;
                            break;
                    }
                }

                if (moveCount > 0) {
                    // Integer division counts only whole rows of three cells: 7 cells give 2 rows,
                    // so 2 * rowSpacing is added and the leftover cell adds nothing.
                    distance += (moveCount / 3 * rowSpacing);
                }

                recyclerView.scrollBy(0, distance);
            }
        }
    };

}
