/*
 * Shows model-recommended software in a three-column grid inside a portal tab, and runs each
 * entry's download, pause, install or launch when the user taps it. onReqDataFinish turns a list
 * of TopicInfo into rows made of footers, topic titles, data cells, single cards and placeholder
 * cells, and posts them to the main-thread handler as message 1, but only while isPageShowing is
 * true. onDataLoaded then merges loaded rows into the shared items list and pushes it to the
 * adapter, or switches to a loading, failure or empty panel. The items list is shared by the
 * adapter, the span-size lookup, click handling and install notices, so its indexes are item
 * positions everywhere. Download and install state changes are redrawn one cell at a time through
 * refreshItemView.
 */
package com.tencent.qqpim.apps.news.ui.components;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.modelrecommend.data.ModelRecommendDataManager;
import com.tencent.qqpim.apps.modelrecommend.logic.ModelRecommendLogic;
import com.tencent.qqpim.apps.modelrecommend.ui.TalleMexSoftItem;
import com.tencent.qqpim.apps.modelrecommend.ui.RecommendAdapter;
import com.tencent.qqpim.apps.modelrecommend.ui.RecommendSpanSizeLookup;
import com.tencent.qqpim.apps.modelrecommend.ui.TopicIndex;
import com.tencent.qqpim.apps.news.report.NewsReporter;
import com.tencent.qqpim.apps.recommend.object.RcmAppInfo;
import com.tencent.qqpim.apps.recommend.object.RecommendStyle;
import com.tencent.qqpim.apps.recommend.object.TopicInfo;
import com.tencent.qqpim.apps.softbox.download.DownloadCenter;
import com.tencent.qqpim.apps.softbox.download.convert.DownloadItemConverter;
import com.tencent.qqpim.apps.softbox.download.exception.NoSdcardException;
import com.tencent.qqpim.apps.softbox.download.exception.StorageNotEnoughException;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.qqpim.apps.softbox.download.object.DownloadSourcePage;
import com.tencent.qqpim.apps.softbox.download.object.DownloadState;
import com.tencent.qqpim.apps.softbox.download.object.DownloadStatusInfo;
import com.tencent.qqpim.apps.softbox.download.object.ObterelItemSource;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.recycleview.HeaderWrapperAdapter;
import com.tencent.qqpim.apps.softbox.install.InstallListener;
import com.tencent.qqpim.apps.softbox.install.SoftInstaller;
import com.tencent.qqpim.apps.softbox.object.SoftReportData;
import com.tencent.qqpim.common.config.ChannelConfig;
import app.device.DeviceInfoFacade;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.common.profilereport.object.BelnoNorOperationObject;
import operation.OperationReporter;
import com.tencent.qqpim.common.software.SoftwareJumper;
import com.tencent.qqpim.sdk.softuseinfoupload.report.DownloadReporter;
import com.tencent.qqpim.sdk.softuseinfoupload.report.InstallReporter;
import app.report2.SoftUseUploadController;
import com.tencent.qqpim.ui.utils.SizeFormatter;
import com.tencent.belnonor.ui.dialog.DialogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the grid, the class answers tab-page lifecycle calls, which mostly just toggle
 * isPageShowing, and package-install notices, which mark matching rows as installed.
 */
public class SoftwareContentInfoView extends QLinearLayout implements PortalTabPage, PackageInstallObserver
{
    public static final String TAG = SoftwareContentInfoView.class.getSimpleName();
    private String pageName;
    private DelegateScrollListener delegateOnScrollListener;
    int positionId;
    long lastUpdateTime;
    boolean needsReload;
    protected ImageView slipView;
	protected RefreshHeaderView refreshHeaderView;

    LinearLayout contentContainer;
    private QCustomLoadingView customLoadingView;
    TextView tipView;
    private final int requestTimeout = 12000;
    private final int typeOne = 1;
    private final int typeThree = 3;
    private final int typeFour = 4;
    private final int typeFive = 5;
    private final int typeSix = 6;
    private final int typeSeven= 7;
    private final int typeEight = 8;
    private final int typeNine = 9;
    private final int typeSixteen = 16;
    private final int typeSeventeen = 17;
    // 刷新header获取到的刷新区域的高度
    private int refreshViewHeight = -1;
    /**
     * Cleared when onPageShown finds no data and starts a fresh load.
     */
    private boolean loadPending = false;
    private boolean newWifiConnection = false;
    /**
     * Reset to false when a result is posted in onReqDataFinish and by resetDataRequesting.
     */
    boolean dataRequesting = false;
    private QRecycleView recyclerView = null;
    RecommendAdapter adapter = null;
    private boolean autoLoad = true;
    private final boolean canLoadMore = true;
    /**
     * Reset to 0 by onDestroy when it is positive.
     */
    private int pageCounter = 0;
    /**
     * Together with lastOffset, this scroll memory is cleared in onPageShown when data is already
     * present or a reload is pending.
     */
    private int lastFirstVisible = -1;
    private int lastOffset = 0;
    int blockType = 0;
    /**
     * Stored together with blockType by setBlockType.
     */
    private int blockSubType = -1;
    private PortalTabsDataCallBack portalTabsCallback = null;
    private boolean canAutoDoLoadMore = true;
    int tabType = 1;
    /**
     * Volatile, so a write from the lifecycle methods is seen by a read on any other thread.
     * onReqDataFinish drops its results while this is false.
     */
    volatile boolean isPageShowing = false;
    private String lastRequestContext = "";
    /**
     * Starts at 3 and is overwritten in the constructor by the grid manager's span count. Topic
     * blocks are padded to a multiple of it.
     */
    int spanCount = 3;
    /**
     * The constructor passes this list to both RecommendAdapter and RecommendSpanSizeLookup.
     * onDataLoaded and onPackageInstalled change it in place, and click positions are indexes into
     * it.
     */
    ArrayList<TalleMexSoftItem> items = new ArrayList<TalleMexSoftItem>();
    DownloadSourcePage downloadSource = DownloadSourcePage.MORE;
    /**
     * Built on the application's main looper, so the messages sent here (1, 4, 6, 8) are handled
     * on the main thread.
     */
    WeakHandler<SoftwareContentInfoView> handler = new SoftwareContentHandler(this, this, mContext.getApplicationContext().getMainLooper());
    private RecommendAdapter.OnItemActionListener adapterListener = new SoftItemActionListener(this);
    //当前页面是否展示过授权窗口
    boolean rootDialogShown = false;
    //启动时检测是否需要Root
    boolean rootCheckNeeded = true;
    private InstallListener downloadCallback = new SoftInstallListener(this);
    private ModelRecommendLogic.DataCallback modelCallback = new ModelDataCallback(this);

    /**
     * Counts failure panels shown by showLoadingState(false). It picks the failure title and is
     * reset to 0 whenever a list is shown.
     */
    int mLoadFailCount;

    /**
     * Animated collapse of the refresh header. Nothing happens if the header is already GONE.
     */
    static void collapseRefreshHeader(SoftwareContentInfoView view)
    {
        view.hideRefreshHeaderAnimated(true);
    }

    static void startCollapseAnimation(SoftwareContentInfoView view, View target, Animation.AnimationListener listener)
    {
        view.collapseView(target, listener);
    }

    /**
     * Shows a non-cancelable dialog. The positive button waits for Wi-Fi, and the negative button
     * downloads right away, with the formatted file size in its label.
     */
    static void showSmartDownloadDialog(SoftwareContentInfoView view, TalleMexSoftItem item, int position)
    {
        SoftUseUploadController.reportCount(31792, false);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(view.mContext, view.getClass());
        builder.setMessageRes(R.string.obterel_smart_download_message).setTitle(R.string.str_warmtip_title)
        .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi, new WaitWifiClickListener(view, item, position))
        .setNegativeButtonText(view.mContext.getString(R.string.obterel_smart_download_immediately,
                SizeFormatter.formatSize(item.fileSize)), new DownloadNowClickListener(view, item, position));
        builder.create(2).show();
    }

    static void updateItemView(SoftwareContentInfoView view, TalleMexSoftItem item, int position, boolean isRelated)
    {
        view.refreshItemView(item, position, isRelated);
    }

    static void showRefreshMessage(SoftwareContentInfoView view, String text)
    {
        view.showRefreshTip(text);
    }

    /**
     * 将话题数据转换为列表项并交给handler展示
     */
    static void onReqDataFinish(SoftwareContentInfoView view, List list)
    {
        // Built fresh on each call. A null or empty input leaves it empty, and that empty list is
        // still posted with noChanged set to true.
        ArrayList<TalleMexSoftItem> newItems = new ArrayList<TalleMexSoftItem>();
        if (list != null && list.size() > 0) {
            // The installed-app list is fetched once and reused for every item, because
            // updateItemState matches against it with contains().
            List<RcmAppInfo> installedApps = ModelRecommendLogic.getInstalledApps();
            for (TopicInfo topic : (List<TopicInfo>) list) {
                if (topic.appList != null && topic.appList.size() > 0) {
                    // A one-app topic becomes a single SINGLE_CARD row with the special model
                    // source. It gets no title row, footer or padding.
                    if (topic.appList.size() == 1) {
                        TalleMexSoftItem item = ModelRecommendLogic.toSoftItem(topic.appList.get(0));
                        if (item != null) {
                            item.source = ObterelItemSource.OBTEREL_SPECIAL_MODEL_RECOMMEND;
                            item.itemType = TalleMexSoftItem.ItemType.SINGLE_CARD;
                            updateItemState(item, installedApps, topic.appList.get(0));
                            if (!TextUtils.isEmpty(topic.titleInfo)) {
                                // 标题格式: title|subtitle|topicName
                                String[] parts = topic.titleInfo.split("\\|");
                                // Fewer than three parts leaves the title fields unset. For
                                // example, "A|B" splits into 2 parts and is ignored, while "A|B|C"
                                // fills title, subtitle and topicName.
                                if (parts != null && parts.length >= 3) {
                                    item.title = parts[0];
                                    item.subtitle = parts[1];
                                    item.topicName = parts[2];
                                }
                            }
                            newItems.add(item);
                        }
                        continue;
                    }
                    // Apps that toSoftItem turns into null are dropped. If every app in a topic is
                    // dropped, the whole topic adds no rows.
                    List<TalleMexSoftItem> topicItems = new ArrayList<TalleMexSoftItem>();
                    for (RcmAppInfo appInfo : topic.appList) {
                        TalleMexSoftItem item = ModelRecommendLogic.toSoftItem(appInfo);
                        if (item != null) {
                            item.source = ObterelItemSource.OBTEREL_MODEL_RECOMMEND;
                            item.itemType = TalleMexSoftItem.ItemType.DATA;
                            updateItemState(item, installedApps, appInfo);
                            topicItems.add(item);
                        }
                    }
                    if (topicItems.size() > 0) {
                        // Each topic block is laid out as a footer, a title, its data cells and
                        // then placeholders. One more footer is added at the end of the whole
                        // list.
                        TalleMexSoftItem footer = new TalleMexSoftItem();
                        footer.itemType = TalleMexSoftItem.ItemType.FOOTER;
                        newItems.add(footer);
                        TalleMexSoftItem titleItem = new TalleMexSoftItem();
                        titleItem.itemType = TalleMexSoftItem.ItemType.TOPIC_TITLE;
                        if (!TextUtils.isEmpty(topic.titleInfo)) {
                            String[] parts = topic.titleInfo.split("\\|");
                            if (parts != null && parts.length >= 3) {
                                titleItem.title = parts[0];
                                titleItem.subtitle = parts[1];
                                titleItem.topicName = parts[2];
                            }
                        }
                        TopicIndex topicIndex = new TopicIndex();
                        topicIndex.position = view.items.size();
                        topicIndex.name = String.valueOf(titleItem.topicName);
                        newItems.add(titleItem);
                        newItems.addAll(topicItems);
                        // Pads the last grid row. With spanCount 3 and 4 apps, 4 % 3 = 1, so 3 - 1
                        // = 2 placeholders are added for 6 cells. With 3 apps, none are added.
                        if (topicItems.size() % view.spanCount != 0) {
                            view.addPlaceholderItems(newItems, view.spanCount - topicItems.size() % view.spanCount);
                        }
                    }
                }
            }
            TalleMexSoftItem footer = new TalleMexSoftItem();
            footer.itemType = TalleMexSoftItem.ItemType.FOOTER;
            newItems.add(footer);
        }
        int requestBlockType = view.blockType;
        new StringBuilder("OnReqDataFinish, mBlockType = ").append(view.blockType).append(" , blockType = ").append(requestBlockType)
                .append(" , errorCode = 0 , isPageShowing = ").append(view.isPageShowing);
        // Results that arrive while the page is hidden are dropped, and dataRequesting is left
        // unchanged.
        if (view.isPageShowing) {
            view.handler.removeMessages(8);
            int blockValue = ContentBlock.Type.MODEL_RECOMMEND;
            view.handler.removeMessages(8);
            view.dataRequesting = false;
            // Message 1 carries the new rows in obj, zeros in arg1 and arg2, and a noChanged flag
            // in its data Bundle that is true only when no rows were built.
            Message message = view.handler.obtainMessage();
            message.what = 1;
            message.obj = newItems;
            message.arg1 = 0;
            message.arg2 = 0;
            Bundle bundle = new Bundle();
            if (newItems.size() == 0) {
                bundle.putBoolean("noChanged", true);
            } else {
                bundle.putBoolean("noChanged", false);
            }
            message.setData(bundle);
            view.handler.sendMessage(message);
        }
    }

    /**
     * When rows are already on screen, success hides the loading views and failure shows a short
     * tip. When there are no rows, the failure panel is shown, which also bumps mLoadFailCount.
     */
    static void onRefreshFinished(SoftwareContentInfoView view, boolean success)
    {
        if (view.adapter != null && view.adapter.getDataCount() > 0) {
            if (success) {
                view.hideLoadingView();
            } else {
                view.showRefreshTip(view.mContext.getString(R.string.refresh_news_failed));
            }
        } else {
            view.showLoadingState(false);
        }
    }

    static void onDataLoaded(SoftwareContentInfoView view, boolean isLoadMore, boolean showUpgrade, ArrayList list, boolean failed)
    {
        // On failure the incoming list is never merged. If any data exists, the list stays
        // visible. Otherwise only the empty view is shown, and the loading container is hidden.
        if (failed) {
            if (view.adapter != null && view.adapter.getDataCount() > 0 || list != null && list.size() != 0) {
                view.showList();
                view.mLoadFailCount = 0;
                if (isLoadMore) {
                    view.hideLoadingView();
                } else {
                    view.showRefreshTip(view.mContext.getString(R.string.refresh_news_failed));
                }
            } else {
                view.emptyView.setVisibility(View.VISIBLE);
                if (view.loadingContainer.getVisibility() != View.GONE) {
                    view.loadingContainer.setVisibility(View.GONE);
                }
                view.loadingView.stopLoading();
            }
        } else if (list != null && !list.isEmpty()) {
            view.showList();
            view.mLoadFailCount = 0;
            // For a refresh, the header first shows the upgrade state, collapses at once on tab
            // type 2, or otherwise gets message 4 with a count text. For example, 5 new rows
            // format update_news_tips with 5.
            if (!isLoadMore) {
                if (showUpgrade) {
                    view.showRefreshUpgrade();
                } else if (view.tabType == 2) {
                    view.hideRefreshHeaderAnimated(false);
                } else {
                    Message message = view.handler.obtainMessage();
                    message.what = 4;
                    int size = list.size();
                    message.obj = String.format(view.mContext.getString(R.string.update_news_tips),
                            Integer.valueOf(size));
                    view.handler.sendMessage(message);
                }
                if (isLoadMore) {
                    view.items.addAll(list);
                } else {
                    // The new rows go in front of the current ones, and the adapter is told this
                    // is a refresh.
                    view.items.addAll(0, list);
                }
                view.updateItems(view.items, true);
            } else {
                // A load-more hides the custom loading and tip views, then appends the rows after
                // the current ones.
                view.hideEmptyState();
                if (isLoadMore) {
                    view.items.addAll(list);
                } else {
                    view.items.addAll(0, list);
                }
                view.updateItems(view.items, false);
            }
        } else {
            // A successful load with a null or empty list is still shown as the failure panel.
            view.showLoadingState(false);
        }
    }

    /**
     * 列表项点击：根据下载状态执行下载、暂停、安装或打开
     */
    static void onItemClick(SoftwareContentInfoView view, TalleMexSoftItem item, int position)
    {
        // The root prompt is offered at most once per view. rootDialogShown is set on the first
        // click outside the market channel while rootCheckNeeded is true, even when
        // canRequestRoot() is false and no dialog appears.
        if (!view.rootDialogShown && view.rootCheckNeeded && !ChannelConfig.isMarketChannel()) {
            if (ModelRecommendLogic.canRequestRoot()) {
                SoftUseUploadController.reportCount(30728, false);
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(view.mContext, view.getClass());
                builder.setMessageRes(R.string.obterel_show_get_root_message)
                .setTitleRes(R.string.str_warmtip_title).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.obterel_open_root, new OpenRootClickListener(view))
                .setNegativeButtonRes(R.string.obterel_donot_open_root, new SkipRootClickListener(view));
                builder.create(2).show();
                view.rootDialogShown = true;
            }
            view.rootDialogShown = true;
        }
        // Clicks past the end of items, or on items with clickDisabled, do nothing.
        if (position < view.items.size() && !item.clickDisabled) {
            // The states that only break here (PRE_DOWNLOADED, FAIL, WIFI_WAITING, NORMAL and
            // PAUSE) go on to the start-download code below the switch. Every other case returns
            // from inside the switch.
            switch (item.state) {
                case PRE_DOWNLOADED:
                    SoftUseUploadController.reportCount(30873, false);
                    break;
                case FAIL:
                case WIFI_WAITING:
                case NORMAL:
                case PAUSE:
                    break;
                // A tap on a queued or running download pauses it by its unique key and clears
                // pauseType to 0.
                case START:
                case RUNNING:
                case WAITING:
                {
                    SoftUseUploadController.reportCount(30767, false);
                    List<String> keys = new ArrayList<String>();
                    keys.add(item.uniqueKey);
                    item.pauseType = 0;
                    ModelRecommendLogic.pauseDownloads(keys);
                    return;
                }
                case FINISH:
                {
                    SoftUseUploadController.reportCount(30781, false);
                    SoftUseUploadController.reportCountWithParam(30885,
                            SoftReportData.build(view.downloadSource, position, item.packageName, item.categoryId,
                            RecommendStyle.ShowType.GRID, item.isUpgrade), false);
                    // Gives 1 for an upgrade and 0 otherwise. This path, unlike ROOT_INSTALL, does
                    // not tell upgrade types apart.
                    int upgradeFlag = 0;
                    if (item.isUpgrade) {
                        upgradeFlag = 1;
                    }
                    // If the downloaded APK file is gone, the row goes back to NORMAL with zero
                    // progress and is redrawn, so the next tap downloads it again.
                    if (!new File(item.apkPath).exists()) {
                        Toast.makeText(view.mContext,
                                view.mContext.getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT)
                                .show();
                        item.state = DownloadState.NORMAL;
                        item.progress = 0;
                        view.refreshItemView(item, position, true);
                        return;
                    }
                    InstallReporter.reportInstall(item.packageName, item.versionName, item.versionCode, item.apkPath,
                            ObterelItemSource.OBTEREL_MODEL_RECOMMEND, upgradeFlag, 0, position,
                            RecommendStyle.ShowType.GRID, view.downloadSource, "", item.reportSource, item.reportSubSource,
                            item.extraKey, item.extraValue);
                    InstallReporter.recordInstallStart(item.packageName, item.apkPath);
                    SoftInstaller.installApk(view.mContext, item.apkPath);
                    return;
                }
                // The state is set to INSTALLING before the root install starts, so the redraw at
                // the end shows it.
                case ROOT_INSTALL:
                {
                    item.state = DownloadState.INSTALLING;
                    SoftUseUploadController.reportCount(30781, false);
                    SoftUseUploadController.reportCountWithParam(30885,
                            SoftReportData.build(view.downloadSource, position, item.packageName, item.categoryId,
                            RecommendStyle.ShowType.GRID, item.isUpgrade), false);
                    // Nested ternary. Not an upgrade gives 0, an upgrade with upgradeType 0 gives
                    // 1, and an upgrade of any other type gives 2.
                    int upgradeFlag = item.isUpgrade ? item.upgradeType == 0 ? 1 : 2 : 0;
                    InstallReporter.reportInstall(item.packageName, item.versionName, item.versionCode, item.apkPath,
                            ObterelItemSource.OBTEREL_SOFT_LIST, upgradeFlag, 1, position,
                            RecommendStyle.ShowType.GRID, view.downloadSource, "", item.reportSource, item.reportSubSource,
                            item.extraKey, item.extraValue);
                    view.packageInstaller.rootInstall(item.packageName, item.apkPath);
                    view.refreshItemView(item, position, true);
                    return;
                }
                // Opens the installed app through its launch intent. Any exception falls back to
                // checking whether the package still exists.
                case INSTALL_SUCCESS:
                    if (item.source == ObterelItemSource.OBTEREL_TOPIC_CARD) {
                        SoftUseUploadController.reportCount(31395, false);
                    } else if (item.source == ObterelItemSource.OBTEREL_SINGLE_CARD) {
                        SoftUseUploadController.reportCount(31383, false);
                    }
                    SoftUseUploadController.reportCountWithParam(30886,
                            SoftReportData.build(view.downloadSource, position, item.packageName, item.categoryId,
                            RecommendStyle.ShowType.GRID, item.isUpgrade), false);
                    try {
                        Intent launchIntent = view.mContext.getPackageManager().getLaunchIntentForPackage(item.packageName);
                        view.mContext.startActivity(launchIntent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        PackageInfo packageInfo;
                        try {
                            packageInfo = view.mContext.getPackageManager().getPackageInfo(item.packageName, 0);
                        } catch (PackageManager.NameNotFoundException e1) {
                            e1.printStackTrace();
                            packageInfo = null;
                        }
                        // 应用已被卸载，恢复为可下载状态
                        if (packageInfo == null) {
                            item.state = DownloadState.NORMAL;
                            item.progress = 0;
                            view.refreshItemView(item, position, true);
                        }
                        return;
                    }
                // Any other state, such as INSTALLING, ignores the tap.
                default:
                    return;
            }
            // Reached only from the break cases of the switch, so at this point the item can be
            // downloaded.
            if (item.state == DownloadState.PAUSE) {
                SoftUseUploadController.reportCount(31199, false);
            }
            BelnoNorOperationObject operation = new BelnoNorOperationObject();
            operation.operationType = BelnoNorOperationObject.OperationType.DOWNLOAD;
            operation.operationResult = BelnoNorOperationObject.Result.START;
            OperationReporter.report(7, operation);
            // fileSize << 10 multiplies by 1024 before the int cast. For example, 2048 becomes
            // 2097152.
            DownloadReporter.reportDownload(1, 3, item.appName, item.packageName, item.versionName, item.versionCode,
                    item.softType, item.isUpgrade, false, (int) (item.fileSize << 10), item.downloadUrl,
                    item.reportSource, item.reportSubSource, item.extraKey, item.extraValue);
            SoftUseUploadController.reportCountWithParam(30882,
                    SoftReportData.build(view.downloadSource, position, item.packageName, item.categoryId,
                    RecommendStyle.ShowType.GRID, item.isUpgrade), false);
            SoftUseUploadController.reportCount(30720, false);
            SoftUseUploadController.reportCount(30910, false);
            SoftUseUploadController.reportCount(32452, false);
            if (item.source == ObterelItemSource.OBTEREL_SPECIAL_MODEL_RECOMMEND) {
                SoftUseUploadController.reportCount(32455, false);
            }
            // With no download URL, only a report is sent, made of the channel, package and
            // version fields joined by semicolons. The state is left unchanged and nothing
            // downloads.
            if (TextUtils.isEmpty(item.downloadUrl)) {
                SoftUseUploadController.reportCountWithParam(30772,
                        "recover;" + DeviceInfoFacade.getChannel() + ";" + item.packageName + ";"
                        + item.versionName + ";" + item.versionCode,
                        false);
            } else if (!NetworkUtil.isNetworkAvailable()) {
                SoftUseUploadController.reportCount(31184, false);
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(view.mContext, view.getClass());
                builder.setMessageRes(R.string.dialog_net_access_err).setTitle(R.string.str_warmtip_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new NetSettingClickListener(view));
                builder.create(1).show();
            } else {
                // The toast shows the size still to fetch, fileSize * (100 - progress) / 100. For
                // example, 10000 at 40% gives 6000. The mobile-network flag goes into the
                // DownloadItem.
                boolean underMobileNetwork = false;
                if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                    Toast.makeText(view.mContext,
                            view.mContext.getString(R.string.obterel_download_under_gprs_wording,
                            SizeFormatter.formatSize(item.fileSize * (100 - item.progress) / 100L)), Toast.LENGTH_SHORT).show();
                    underMobileNetwork = true;
                }
                // On the market channel, the app store is opened for the package instead of
                // downloading here.
                if (ChannelConfig.isMarketChannel()) {
                    SoftUseUploadController.reportCount(31185, false);
                    SoftwareJumper.jumpToMarket(view.mContext, item.packageName);
                } else {
                    // The state is set to WAITING before the start call. It is reverted to NORMAL
                    // when there is no SD card and set to FAIL when storage is short. The finally
                    // block redraws the cell in every case, including exceptions that propagate.
                    item.state = DownloadState.WAITING;
                    List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
                    downloadItems.add(DownloadItemConverter.convert(item, view.downloadSource, underMobileNetwork, position));
                    try {
                        ModelRecommendLogic.startDownloads(downloadItems);
                    } catch (NoSdcardException e) {
                        SoftUseUploadController.reportCount(31186, false);
                        view.showNoSdcardDialog();
                        item.state = DownloadState.NORMAL;
                    } catch (StorageNotEnoughException e) {
                        SoftUseUploadController.reportCount(31187, false);
                        Toast.makeText(view.mContext,
                                view.mContext.getString(R.string.obterel_storage_not_enough, item.appName), Toast.LENGTH_SHORT)
                                .show();
                        item.state = DownloadState.FAIL;
                    } finally {
                        view.refreshItemView(item, position, true);
                    }
                }
            }
        }
    }

    /**
     * Clears the request flag and always returns false.
     */
    static boolean resetDataRequesting(SoftwareContentInfoView view)
    {
        view.dataRequesting = false;
        return false;
    }

    static void requestModelData()
    {
        ModelRecommendDataManager.getInstance().refresh();
    }

    /**
     * Switches to the spinner panel first, then asks the data manager to refresh.
     */
    static void showLoadingAndClearCache(SoftwareContentInfoView view)
    {
        view.showLoadingState(true);
        clearModelCache();
    }

    /**
     * Sets needsReload, so the next onPageShown keeps the current view instead of reloading, and
     * always returns true.
     */
    static boolean markNeedsReload(SoftwareContentInfoView view)
    {
        view.needsReload = true;
        return true;
    }

    /**
     * Inflates the layout, finds its child views, and wires the grid. The grid uses three columns,
     * with spans chosen by RecommendSpanSizeLookup over the shared items list.
     */
    public SoftwareContentInfoView(Context context)
    {
        super(context);
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        this.mLoadFailCount = 0;
        rootLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.software_earn_money_view_layout, null);
        addView(rootLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        listNullLoadingContainer = (LinearLayout) rootLayout.findViewById(R.id.list_is_null_loading);
        loadingContainer = (LinearLayout) rootLayout.findViewById(R.id.loading_container);
        loadingFailContainer = (LinearLayout) rootLayout.findViewById(R.id.loading_fail_container);
        loadFailedTitle = (TextView) rootLayout.findViewById(R.id.load_failed_title);
        reloadButton = (Button) rootLayout.findViewById(R.id.load_fail_reload_button);
        loadingView = (QLoadingView) rootLayout.findViewById(R.id.findding);
        recyclerView = (QRecycleView) rootLayout.findViewById(R.id.news_list_view);
        recyclerView.setHasFixedSize(true);
        adapter = new RecommendAdapter(mContext, items);
        // The HeaderWrapperAdapter must be set before the lookup is built, because the next lines
        // read it back through getAdapter() and cast it.
        recyclerView.setAdapter(new HeaderWrapperAdapter(adapter));
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        manager.setSpanSizeLookup(new RecommendSpanSizeLookup(((HeaderWrapperAdapter) recyclerView.getAdapter()), manager.getSpanCount(), items));
        // spanCount is copied from the grid manager, so the padding in onReqDataFinish matches the
        // columns actually drawn.
        spanCount = manager.getSpanCount();
        recyclerView.setLayoutManager(manager);
        adapter.setOnItemActionListener(adapterListener);
        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        reloadButton.setOnClickListener(new ReloadClickListener(this));

        // These use the callbacks created by the field initializers, which already exist when the
        // constructor body runs.
        modelLoader = new ModelRecommendLogic(modelCallback);
        packageInstaller = new SoftInstaller(downloadCallback);
    }

    @Override
    public void setPositionId(int mPositionId)
    {
        this.positionId = mPositionId;
    }

    @Override
    public void setName(String name)
    {
        this.pageName = name;
    }

    @Override
    public void setLastRequestContext(String context)
    {
    }

    /**
     * 页面显示监听
     */

    @Override
    public final void onResume()
    {
        setPageShowing(true);
    }

    @Override
    public final void onStart()
    {
    }

    /**
     * 页面隐藏监听
     */

    @Override
    public final void onPause()
    {
        setPageShowing(false);
    }

    @Override
    public final void onStop()
    {

    }

    /**
     * 页面销毁监听
     */

    @Override
    public final void onDestroy()
    {
        // Marks the page hidden first, so late data results are dropped, then releases the model
        // loader.
        setPageShowing(false);
        if (pageCounter > 0)
        {
            new StringBuilder("上报用户一个会话中手动操作加载新闻资讯的页数， counter = ").append(pageCounter);
            pageCounter = 0;
        }
        modelLoader.release();
    }

    @Override
    public final void onPageHidden()
    {
        setPageShowing(false);
    }

    public void setDelegatePortalTabsDataCallBack(PortalTabsDataCallBack callback)
    {
        portalTabsCallback = callback;
    }

    public void setDelegateOnScrollListener(DelegateScrollListener listener)
    {
        delegateOnScrollListener = listener;
    }

    /**
     * Resizes slipView through its layout params, so slipView must be non-null.
     */
    public void setSlipViewHight(int hight)
    {
        ViewGroup.LayoutParams params = slipView.getLayoutParams();
        params.height = hight;
        slipView.setLayoutParams(params);
    }

    @Override
    public void setCanAutoDoLoadMore(boolean canAutoLoadMore)
    {
        canAutoDoLoadMore = canAutoLoadMore;
    }

    @Override
    public final void onPageSelected(int currentItem, boolean onResume, boolean onAnim, int currentPage)
    {

    }

    /**
     * Does the same as requestModelData: it asks the shared data manager to refresh.
     */
    static void clearModelCache()
    {
        int blockValue = ContentBlock.Type.MODEL_RECOMMEND;
        ModelRecommendDataManager.getInstance().refresh();
    }

    /* 页面加载可见 */
    @Override
    public final void onPageShown()
    {
        new StringBuilder("call onPageShown method, blockType = ").append(blockType).append(", tab type = ").append(tabType);
        NewsReporter.reportPageShown(positionId, tabType, pageName);
        setPageShowing(true);
        hideRefreshHeader();
        // If rows exist or a reload was flagged, the current list is kept. It scrolls to the top
        // only when a new Wi-Fi connection was flagged, then clears that flag. needsReload is not
        // cleared here.
        if (adapter != null && adapter.getDataCount() > 0 || needsReload)
        {
            lastFirstVisible = -1;
            lastOffset = 0;
            if (newWifiConnection)
            {
                ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(0);
            }
            setIsNewWiFiConnection(false);
        }
        else
        {
            // With nothing to show, the spinner panel appears and a fresh model fetch is
            // requested.
            loadPending = false;
            showLoadingState(true);
            //页面显示时数据为空，重新请求数据
            ModelRecommendDataManager.getInstance().refresh();
        }
    }

    @Override
    public void setIsNewWiFiConnection(boolean isNewConnect)
    {
        newWifiConnection = isNewConnect;
    }

    @Override
    public void setTabType(int type) {
        tabType = type;
    }

    public void setCurrentItem(int currentItem) {
    }

    /**
     * Hides the custom spinner at once. A visible tip is hidden 100 ms later through the handler.
     */
    final void hideLoadingView()
    {
        if (customLoadingView != null && customLoadingView.getVisibility() == View.VISIBLE)
        {
            customLoadingView.setVisibility(View.GONE);
            customLoadingView.stopAnimation();
        }
        if (tipView != null && tipView.getVisibility() == View.VISIBLE)
        {
            handler.postDelayed(new HideTipRunnable(this), 100);
        }
    }

    /**
     * Resets refreshing and the state to 0 even when the header was already GONE.
     */
    final void hideRefreshHeader()
    {
        if (refreshHeaderView != null)
        {
            if (refreshHeaderView.getVisibility() != View.GONE)
            {
                refreshHeaderView.setVisibility(View.GONE);
                refreshHeaderView.reset();
            }
            refreshHeaderView.refreshing = false;
            refreshHeaderView.setState(0);
        }
    }

    /**
     * Shows the grid and hides the placeholder container, stopping its spinner.
     */
    final void showList() {
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(VISIBLE);
        }
        if (listNullLoadingContainer.getVisibility() != View.GONE) {
            listNullLoadingContainer.setVisibility(GONE);
            loadingView.stopLoading();
        }
    }
    /**
     * load loading-view
     */
    private void showLoadingState(boolean isLoading) {
        emptyView.setVisibility(View.GONE);
        if (recyclerView.getVisibility() != View.GONE) {
            recyclerView.setVisibility(View.GONE);
        }
        if (listNullLoadingContainer.getVisibility() != View.VISIBLE) {
            listNullLoadingContainer.setVisibility(VISIBLE);
        }

        if (isLoading) {
            if (loadingFailContainer.getVisibility() != View.GONE) {
                loadingFailContainer.setVisibility(GONE);
            }
            if (loadingContainer.getVisibility() != View.VISIBLE) {
                loadingContainer.setVisibility(VISIBLE);
            }
            loadingView.startLoading();
        } else {
            if (loadingFailContainer.getVisibility() != View.VISIBLE) {
                loadingFailContainer.setVisibility(VISIBLE);
            }
            this.mLoadFailCount++;
            if (this.mLoadFailCount > 3) {
                loadFailedTitle.setText(mContext.getString(R.string.load_news_failed2));
            } else {
                loadFailedTitle.setText(mContext.getString(R.string.load_news_failed));
            }
            if (loadingContainer.getVisibility() != View.GONE) {
                loadingContainer.setVisibility(GONE);
            }
            loadingView.stopLoading();
        }
    }

    /**
     * 获取刷新头部可见
     */

    final void showRefreshUpgrade()
    {
        // Applies the measured refresh height only when it is positive. Otherwise the header keeps
        // its current layout params.
        if (refreshHeaderView.getVisibility() != View.VISIBLE)
        {
            if (refreshViewHeight > 0)
            {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                               LinearLayout.LayoutParams.MATCH_PARENT, refreshViewHeight);
                lp.gravity = Gravity.CENTER;
                refreshHeaderView.setLayoutParams(lp);
            }
            refreshHeaderView.setVisibility(VISIBLE);
            new StringBuilder("showRefreshLoadingView , mRefreshViewHeight = ").append(refreshViewHeight);
        }
        // Sets the upgrade text and state 4 only once, so repeated calls do not reset the header.
        if (refreshHeaderView.getState() != 4)
        {
            refreshHeaderView.showLoadingText(mContext.getString(R.string.refresh_header_summary_upgrade));
            refreshHeaderView.setState(4);
        }
    }

    /**
     * Runs a 200 ms CollapseAnimation starting from the view's current height. The optional
     * listener is attached before the animation starts.
     */
    private void collapseView(View myView, Animation.AnimationListener listener) {
        final int originHeight = myView.getHeight();
        Animation a = new CollapseAnimation(this, myView, originHeight);
        if (listener != null) {
            a.setAnimationListener(listener);
        }
        a.setDuration(200);
        myView.startAnimation(a);
    }

    private void hideRefreshHeaderAnimated(boolean animated)
    {
        if (animated)
        {
            if (refreshHeaderView.getVisibility() != View.GONE)
            {
                collapseView(refreshHeaderView, new CollapseEndListener(this));
            }
        }
        else
        {
            hideRefreshHeader();
        }
    }

    final void hideEmptyState() {
        if (customLoadingView.getVisibility() != View.GONE) {
            customLoadingView.setVisibility(GONE);
        }
        if (tipView.getVisibility() != View.GONE) {
            tipView.setVisibility(GONE);
        }
        customLoadingView.stopAnimation();
    }

    /**
     * Any pending message 6 is removed before a new one is queued 1000 ms later. A second tip
     * therefore restarts the delay instead of being cut short.
     */
    private void showRefreshTip(String text)
    {
        if (refreshHeaderView != null)
        {
            refreshHeaderView.showMessage(text);
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 1 * 1000);
        }
    }

    /**
     * Shows a one-button dialog whose OK button goes to NoSdcardOkClickListener.
     */
    final void showNoSdcardDialog()
    {
        DialogManager.DialogBuilder dialog = new DialogManager.DialogBuilder(mContext, this.getClass());
        dialog.setMessage(R.string.obterel_not_sdcard).setTitle(R.string.str_warmtip_title)
        .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.str_OK,
                new NoSdcardOkClickListener(this));

        dialog.create(1).show();
    }

    /**
     * update item view
     * @param item
     * @param position
     * @param isRelated
     */
    private void refreshItemView(final TalleMexSoftItem item, final int position, final boolean isRelated) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        final int lastVisible = layoutManager.findLastVisibleItemPosition();
        RecyclerView.Adapter wrapAdapter = recyclerView.getAdapter();
        if (wrapAdapter instanceof HeaderWrapperAdapter) {
            HeaderWrapperAdapter headerContainer = (HeaderWrapperAdapter) wrapAdapter;
            int headerSize = headerContainer.getHeaderCount();
            final int newPos = position + headerSize;
            // For a visible row, the cell's holder is read from the view tag, and a targeted
            // holder update is posted. Other holder types are only notified when isRelated is
            // true.
            if (firstVisible <= newPos && newPos <= lastVisible) {
                View itemView = recyclerView.getLayoutManager().findViewByPosition(newPos);
                if (itemView != null) {
                    RecyclerView.ViewHolder tag = (RecyclerView.ViewHolder) itemView.getTag(R.id.tag_obterel_view_holder);
                    if (tag instanceof RecommendAdapter.AppViewHolder) {
                        final RecommendAdapter.AppViewHolder appHolder = (RecommendAdapter.AppViewHolder) tag;
                        post(new AppHolderUpdater(this, appHolder, item));
                    } else if (tag instanceof RecommendAdapter.SingleCardViewHolder) {
                        final RecommendAdapter.SingleCardViewHolder versionHolder = (RecommendAdapter.SingleCardViewHolder) tag;
                        post(new SingleCardHolderUpdater(this, versionHolder, item));
                    } else if (isRelated) {
                        post(new VisibleItemNotifier(this, position));
                    }
                }
            } else if (isRelated) {
                post(new OffscreenItemNotifier(this, position));
            }
        } else if (isRelated) {
            post(new UnwrappedItemNotifier(this, position));
        }
    }

    /**
     * An app found in the installed list becomes INSTALL_SUCCESS. Otherwise path, state, pause
     * type, progress and sizes come from the download center's record for uniqueKey.
     */
    private static void updateItemState(TalleMexSoftItem item, List<RcmAppInfo> packageInfos, RcmAppInfo info) {
        if (packageInfos.contains(info)) {
            item.state = DownloadState.INSTALL_SUCCESS;
        } else {
            DownloadStatusInfo downInfo = DownloadCenter.getInstance().queryDownloadInfo(item.uniqueKey);
            item.apkPath = downInfo.filePath;
            item.state = downInfo.state;
            item.pauseType = downInfo.pauseType;
            // A PAUSE record with pauseType 3 is shown as WIFI_WAITING.
            if (downInfo.state == DownloadState.PAUSE && downInfo.pauseType == 3) {
                item.state = DownloadState.WIFI_WAITING;
            }
            item.progress = downInfo.progress;
            item.downloadedSize = downInfo.downloadedSize;
            item.fileSizeText = SizeFormatter.formatSize(item.fileSize);
            // Report extras are copied from the download record only when the item has none of its
            // own.
            if (TextUtils.isEmpty(item.extraKey) && !TextUtils.isEmpty(downInfo.extraKey)) {
                item.extraKey = downInfo.extraKey;
                item.extraValue = downInfo.extraValue;
            }
        }
    }

    /**
     * update item set
     * @param items
     * @param isRefresh
     */
    private void updateItems(ArrayList<TalleMexSoftItem> items, boolean isRefresh) {
        if (adapter == null) {
            adapter = new RecommendAdapter(mContext, items);
            adapter.setData(items, isRefresh);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(items, isRefresh);
        }
    }

    /**
     * Placeholders are DATA cells with isValid false, so they fill grid columns and are skipped by
     * onPackageInstalled.
     */
    private void addPlaceholderItems(List<TalleMexSoftItem> items, int count) {
        for(int i = 0; i < count; ++i) {
            TalleMexSoftItem item = new TalleMexSoftItem();
            item.itemType = TalleMexSoftItem.ItemType.DATA;
            item.isValid = false;
            items.add(item);
        }
    }

    /**
     * page is showing
     * @param isShowing
     * @return
     */
    private boolean setPageShowing(boolean isShowing) {
        boolean changed = false;
        if (isPageShowing != isShowing) {
            isPageShowing = isShowing;
            changed = true;
        }
        return changed;
    }

    /** 包安装成功监听 */
    @Override
    public final void onPackageInstalled(String packageName) {
        if (items != null) {
            int position = 0;
            for (TalleMexSoftItem item : items) {
                if (item.isValid && item.packageName.equals(packageName)) {
                    item.state = DownloadState.INSTALL_SUCCESS;
                    boolean isUpgrade = item.isUpgrade;
                    refreshItemView(item, position, true);
                }
                position++;
            }
        }
    }

    /**
     * Performs root installs for ROOT_INSTALL clicks and reports through downloadCallback.
     */
    SoftInstaller packageInstaller;
    QLoadingView loadingView;
    View emptyView;
    /**
     * Created in the constructor with modelCallback and released in onDestroy.
     */
    ModelRecommendLogic modelLoader;
    private RelativeLayout rootLayout;
    private LinearLayout listNullLoadingContainer;
    LinearLayout loadingContainer;
    private LinearLayout loadingFailContainer;
    private TextView loadFailedTitle;
    private Button reloadButton;

    @Override
    public void setBlockType(int blockType, int blockSubType)
    {
        this.blockType = blockType;
        this.blockSubType = blockSubType;
    }

    /**
     * 获取列表View
     * @return
     */
    @Override
    public final ScrollContainer.ScrollableView getListView()
    {
        return recyclerView;
    }
}
