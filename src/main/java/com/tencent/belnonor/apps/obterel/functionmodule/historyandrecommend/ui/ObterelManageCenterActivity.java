/*
 * Shows the user's download tasks in a one-column grid with a recommend header card, and keeps
 * rows in step with the shared DownloadCenter singleton. onCreate wires the task adapter to
 * downloadItems, registers a download listener and starts a background HandlerThread. That thread
 * turns COLLECT_REPORT_EVENT messages into ReportIntentService intents. onResume and onRestart
 * re-read DownloadCenter tasks to update the install button and row states; row redraws go through
 * refreshItem and notifyItemChanged, which post to the UI thread. The static helpers take the
 * activity as an argument and are driven by the listener classes; onDestroy undoes the listener
 * and thread setup from onCreate.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.DownloadListener;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import com.tencent.belnonor.ui.dialog.DialogManager;
import downloadexception.NoSdcardException;
import downloadexception.StorageNotEnoughException;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import downloadmodel.DownloadState;
import downloadmodel.SoftboxSource;
import exposure.ExposeHelper;
import formatutil.SizeFormatter;
import installer.AppInstaller;
import recommendmodel.RecommendSoftItem;
import reportdispatch.ReportDispatcher;
import reportmodel.ReportEvent;
import softboxadapter.DownloadTaskAdapter;
import softboxadapter.RecommendSoftAdapter;
import softboxconfig.RecommendData;
import softboxconfig.ObterelCard;
import softboxmodel.ReportDataBuilder;
import softboxmodel.ObterelItem;
import softboxtask.ObterelTaskManager;
import statistics.DownloadStatistics;
import app.report2.SoftUseUploadController;
import common.display.StatusBarUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObterelManageCenterActivity extends Activity {
    private static final String TAG = ObterelManageCenterActivity.class.getSimpleName();
    /**
     * Intent key holding the int value of a SoftboxSource; launch writes it and onCreate reads it
     * back, with RECOVER as the default.
     */
    public static final String EXTRA_FROM = ObterelManageCenterActivity.class.getSimpleName() + "_extras_from";
    private AndroidLTopbar topbar;
    GridViewWithHeaderAndFooter recyclerView;
    TextView emptyView;
    /**
     * The same list instance is handed to DownloadTaskAdapter in onCreate, so edits made here are
     * what the adapter shows.
     */
    List<DownloadItem> downloadItems = Collections.synchronizedList(new ArrayList<DownloadItem>());
    /**
     * Time of the last accepted openDetail click, used for its 200 ms repeat-click filter.
     */
    long lastClickTime = 0;
    private boolean isLoading = false;
    RecommendData dataModel;
    DownloadTaskAdapter adapter;
    private boolean isVisibleToUser = true;
    private int pendingCount = 0;
    /**
     * Defaults to RECOVER until onCreate reads the intent. It is then passed to detail launches,
     * report data builders and every collected report intent.
     */
    SoftboxSource sourceFrom = SoftboxSource.RECOVER;

    ArrayList<RecommendSoftItem> softItems = null;
    RecommendSoftAdapter softAdapter = null;
    /**
     * True from onPause until the next onResume.
     */
    boolean isPaused = false;
    private ExposeHelper.Listener exposeListener = new ExposeDataListener(this);
    ExposeHelper exposeHelper = null;
    int itemIndex = 0;
    /**
     * Bound to the ExposeHandleThread looper in onCreate, so messages sent through it are handled
     * off the UI thread.
     */
    Handler handler;
    long timestamp;

    RecommendHeaderView recommendCard;
    RecommendListHolder recommendHelper;
    /**
     * Read from the intent in onCreate; when true, two extra counts are reported there.
     */
    boolean jumpFromRemindNotification = false;

    /**
     * adapter 监听
     */
    private DownloadTaskAdapter.Listener adapterListener = new DownloadItemActionListener(this);

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // The install button reflects DownloadCenter's tasks at each resume: any FINISH task shows
        // it, and no tasks or no finished task hides it.
        List<DownloadItem> listTask = DownloadCenter.getInstance().getTasks();
        if (listTask.size() > 0) {
            boolean hasFinished = false;
            for (DownloadItem downloadItem : listTask) {
                if (downloadItem.state == DownloadState.FINISH) {
                    hasFinished = true;
                    break;
                }
            }
            if (hasFinished) {
                topbar.setRightButtonText(R.string.belnonor_onekey_install);
                // OneKeyInstallClickListener is the click target; installAllFinished below
                // installs every finished task.
                topbar.setRightEdgeButton(true, new OneKeyInstallClickListener(this));
            } else {
                topbar.setRightButtonVisible(false);
            }
        } else {
            topbar.setRightButtonVisible(false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Copies state from DownloadCenter back into the displayed rows after the activity returns
        // from the background.
        List<DownloadItem> listTask = DownloadCenter.getInstance().getTasks();
        new StringBuilder("center dowloadcenter:").append(DownloadCenter.getInstance().hashCode());
        if (listTask.size() > 0) {
            for (DownloadItem waitDownloadItem : listTask) {
                // 如果处于下载状态 先看看list中是否仍在
                new StringBuilder().append(waitDownloadItem.appName).append(" ").append(waitDownloadItem.state);

                int index = 0;
                for (DownloadItem item : downloadItems) {
                    new StringBuilder().append(item.appName).append(" ").append(item.state);
                    // Only the first displayed item with the same package name is updated, and
                    // only when its state differs. A row whose state matches but whose progress
                    // changed is left as is.
                    if (waitDownloadItem.packageName.equals(item.packageName) && waitDownloadItem.state != item.state) {
                        item.state = waitDownloadItem.state;
                        item.progress = waitDownloadItem.progress;
                        item.downloadedSize = waitDownloadItem.downloadedSize;
                        item.fileSize = waitDownloadItem.fileSize;
                        // index is the item's position in downloadItems, which refreshItem uses to
                        // find the row.
                        refreshItem(index, item, true);
                        break;
                    }
                    index++;
                }
                //更新热门推荐中的项
                if (softItems != null) {
                    index = 0;
                    // Recommend items are matched by download URL ignoring case, and every match
                    // is updated, with no early exit.
                    for (RecommendSoftItem softItem : softItems) {

                        if (softItem != null) {
                            if (softItem.downloadUrl.equalsIgnoreCase(waitDownloadItem.downloadUrl)) {
                                softItem.state = waitDownloadItem.state;
                                softItem.progress = waitDownloadItem.progress;
                                softItem.downloadedSize = waitDownloadItem.downloadedSize;
                                softItem.fileSize = waitDownloadItem.fileSize;
                                notifyItemChanged(softAdapter,recommendHelper.getListView(),index,softItem);
                            }
                        }
                        // index advances for null entries too, so it stays equal to the position
                        // in softItems.
                        index++;

                    }
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    private AppInstaller installHelper;

    public static void launch(Context context, SoftboxSource from) {
        Intent intent = new Intent(context, ObterelManageCenterActivity.class);
        // Only the enum's int value travels in the intent; onCreate rebuilds the enum with
        // fromValue.
        intent.putExtra(EXTRA_FROM, from.getValue());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obterel_manage_center_activity);
        topbar = (AndroidLTopbar) findViewById(R.id.obterel_manage_topbar);
        topbar.setTitleText(R.string.obterel_download_center_title);
        topbar.setLeftImageView(true, new BackClickListener(this), R.drawable.topbar_back_def);
        exposeHelper = new ExposeHelper(exposeListener);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to RECOVER's value, matching the field default.
            sourceFrom = SoftboxSource.fromValue(getIntent().getIntExtra(EXTRA_FROM, SoftboxSource.RECOVER.getValue()));
            jumpFromRemindNotification = intent.getBooleanExtra("JUMP_FROM_REMIND_INSTALL_NOTIFICATION",false);
        }

        if (jumpFromRemindNotification) {
            // 从通知栏点击跳转进入
            SoftUseUploadController.reportCount(33468, false);
            SoftUseUploadController.reportCount(32498, false);
        }

        emptyView = (TextView) findViewById(R.id.obterel_manage_content_null);
        recyclerView = (GridViewWithHeaderAndFooter)findViewById(R.id.obterel_manage_listview);
        // The card is added as a grid header and then hidden; updateEmptyView counts a hidden card
        // as no content.
        recommendCard = new RecommendHeaderView(this);
        recommendCard.setContent("http://icons.example/ma_icon/0/icon_154153_1464780124/96","测试推荐kingroot","体验一下");
        recommendCard.setListener(new RecommendCardListener(this));
        recyclerView.addHeaderView(recommendCard);
        // One column makes the grid lay out rows like a list.
        recyclerView.setNumColumns(1);
        recommendCard.setVisibility(View.GONE);
        recommendHelper = new RecommendListHolder(this);
        adapter = new DownloadTaskAdapter(this, downloadItems, adapterListener);
        recyclerView.setAdapter(adapter);

        // Registered here and removed in onDestroy. Both calls must stay paired so the singleton
        // stops calling a destroyed activity.
        DownloadCenter.getInstance().addListener(downloadListener);
        exposeHelper.start();

        // The thread must be started before getLooper is called, because a HandlerThread has no
        // looper until it runs. Passing the thread as callback makes it handle the messages
        // itself.
        ExposeHandleThread thread = new ExposeHandleThread("ExposeHandleThread");
        thread.start();
        handler = new Handler(thread.getLooper(), thread);
        installHelper = new AppInstaller(null);
        // 设置状态栏颜色
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.status_bar_bg));
        SoftUseUploadController.reportCount(32497, false);
        ObterelTaskManager.init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending report messages are dropped first so nothing is left queued; quitting the looper
        // then ends the background thread.
        handler.removeMessages(ExposeHandleThread.COLLECT_REPORT_EVENT);
        handler.getLooper().quit();
        DownloadCenter.getInstance().removeListener(downloadListener);
        DownloadStatistics.flush();
    }

    /**
     * Builds an EXPOSE event with the DEFAULT action and dispatches it. It is called from the
     * first three source groups in reportDownloadClick.
     */
    final static void reportExposure() {
        ReportEvent stat = new ReportEvent();
        stat.type = ReportEvent.Type.EXPOSE;
        stat.action = ReportEvent.Action.DEFAULT;
        ReportDispatcher.dispatch(7, stat);
    }

    /**
     * 下载监听器
     */
    private DownloadListener downloadListener = new DownloadStateListener(this);

    /**
     * Payload of a COLLECT_REPORT_EVENT message: the row position and the item it refers to.
     */
    final class ItemMessage {

        int position;
        DownloadItem item;

    }

    /**
     * Background thread that is also the callback of the activity's handler, so handleMessage runs
     * on this thread.
     */
    private final class ExposeHandleThread extends HandlerThread implements Handler.Callback {

        public final static int COLLECT_REPORT_EVENT = 1;

        ExposeHandleThread(String name) {
            super(name);
        }

        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case COLLECT_REPORT_EVENT: {
                    ItemMessage im = (ItemMessage) msg.obj;

                    // 采集事件
                    Intent intentEvent = new Intent(ObterelManageCenterActivity.this,ReportIntentService.class);
                    intentEvent.putExtra("position", im.position);
                    intentEvent.putExtra("sourcefrom", sourceFrom.getValue());
                    ObterelItem obterelItem = new ObterelItem();
                    obterelItem.downloadUrl = im.item.downloadUrl;
                    // Integer division by 1024, so a fileSize of 2,097,152 is sent as 2048 and any
                    // remainder is dropped.
                    obterelItem.fileSize = im.item.fileSize / 1024;
                    obterelItem.appName = im.item.appName;
                    obterelItem.packageName = im.item.packageName;
                    obterelItem.iconUrl = im.item.iconUrl;
                    obterelItem.description = im.item.description;
                    obterelItem.categoryId = im.item.categoryId;
                    obterelItem.cardId = im.item.cardId;
                    obterelItem.topicId = im.item.topicId;
                    obterelItem.fromDownloadCenter = true;
                    // A new install is recorded exactly when the item is not an update.
                    obterelItem.isNewInstall = im.item.isUpdate ? false : true;
                    obterelItem.versionName = im.item.versionName;
                    obterelItem.versionCode = im.item.versionCode;
                    obterelItem.certMd5 = im.item.certMd5;
                    obterelItem.reportContext = im.item.reportContext;
                    obterelItem.reportSource = im.item.reportSource;
                    obterelItem.reportCategory = im.item.reportCategory;
                    obterelItem.reportTag = im.item.reportTag;

                    intentEvent.putExtra("softboxitem", obterelItem);
                    intentEvent.putExtra("fromwhich", im.item.downloadFrom.getValue());
                    startService(intentEvent);
                    break;
                }
            }
            // Returning false lets the Handler run its own handleMessage as well, which for a
            // plain Handler does nothing.
            return false;
        }
    }
    /**
     * 刷新条目
     */
    final void refreshItem(final int position, final DownloadItem item, final boolean updateButton) {
        // Safe to call from any thread, because the redraw is always posted to the UI thread
        // through RefreshItemRunnable.
        runOnUiThread(new RefreshItemRunnable(this, position, item, updateButton));
    }

    final void notifyItemChanged(final BaseAdapter adapter,final AbsListView listView, final int pos, final ObterelItem item) {
        // A null adapter skips the refresh, for example when no recommend list has been set up.
        if (adapter != null) {
            runOnUiThread(new RefreshRecommendRunnable(this, pos, listView, adapter, item));
        }
    }

    /**
     * 安装所有已下载完成的任务
     */
    static void installAllFinished(ObterelManageCenterActivity activity) {
        // Reads the tasks from DownloadCenter rather than the displayed list. install is called
        // once per FINISH task, and an empty task list does nothing.
        List<DownloadItem> listTask = DownloadCenter.getInstance().getTasks();
        if (listTask.size() > 0) {
            for (DownloadItem task : listTask) {
                if (task.state == DownloadState.FINISH) {
                    AppInstaller.install(activity, task.filePath);
                }
            }
        }
    }

    static void showSmartDownloadDialog(ObterelManageCenterActivity activity, DownloadItem item, int position) {
        SoftUseUploadController.reportCount(31792, false);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        // The dialog cannot be cancelled, so the user must choose between waiting for Wi-Fi and
        // downloading now.
        builder.setMessageRes(R.string.obterel_smart_download_message).setTitleRes(R.string.str_warmtip_title).setCancelable(false)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi, new WaitWifiClickListener(activity, item, position))
                .setNegativeButton(activity.getString(R.string.obterel_smart_download_immediately, SizeFormatter.format(item.fileSize / 1024L)),
                        new DownloadNowClickListener(activity, item, position));
        builder.create(2).show();
    }

    static void startDownload(ObterelManageCenterActivity activity, DownloadItem item, boolean downloadNow, int position, DownloadState state) {
        try {
            // State and waitForWifi are set on the caller's item first, so the row reflects the
            // request even if the download call throws.
            item.state = state;
            item.waitForWifi = !downloadNow;
            List<DownloadItem> list = new ArrayList<DownloadItem>();
            // DownloadCenter receives a one-element list holding a new DownloadItem built from
            // item, not item itself.
            list.add(new DownloadItem(item));
            DownloadCenter.getInstance().startDownload(list);
        } catch (NoSdcardException e) {
            SoftUseUploadController.reportCount(31186, false);
            // Without an SD card the item goes back to NORMAL and a confirm dialog explains why.
            item.state = DownloadState.NORMAL;
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, ObterelManageCenterActivity.class);
            builder.setMessageRes(R.string.obterel_not_sdcard).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                    .setPositiveButtonRes(R.string.str_OK, new NoSdcardConfirmListener(activity));
            builder.create(1).show();
        } catch (StorageNotEnoughException e) {
            SoftUseUploadController.reportCount(31187, false);
            Toast.makeText(activity, activity.getString(R.string.obterel_storage_not_enough, item.appName), Toast.LENGTH_SHORT).show();
            // When storage is short, a toast names the app and the item is marked FAIL.
            item.state = DownloadState.FAIL;
        } finally {
            // Runs on every path, so the row shows the requested state or the fallback state.
            // Exceptions other than the two caught above still propagate after this refresh.
            activity.refreshItem(position, item, true);
        }
    }

    static void openDetail(ObterelManageCenterActivity activity, List<?> list, int position) {
        // 200ms 内的重复点击忽略
        synchronized (ObterelManageCenterActivity.class) {
            // The check and the update are done under a class-wide lock, so two concurrent clicks
            // cannot both pass. abs also filters a clock that moved backwards. Example: a click at
            // 1000 ms is accepted, one at 1150 is ignored (150 < 200), and one at 1250 is
            // accepted.
            if (Math.abs(System.currentTimeMillis() - activity.lastClickTime) < 200L) {
                return;
            }
            activity.lastClickTime = System.currentTimeMillis();
        }
        // Positions outside the list are ignored. Elements must be ObterelItem, or the cast fails.
        // Items in IGNORE state never open the detail page.
        if (position >= 0 && position < list.size()) {
            ObterelItem item = (ObterelItem) list.get(position);
            if (item.state != DownloadState.IGNORE) {
                ObterelSoftwareDetailActivity.launch(activity, item, activity.sourceFrom, 0);
            }
        }
    }

    static void openRecommendDetail(ObterelManageCenterActivity activity) {
        SoftUseUploadController.reportCount(31653, false);
        ObterelItem item = new ObterelItem();
        // Only the package name of the first softList entry is passed, so dataModel must be set
        // and its softList non-empty.
        item.packageName = activity.dataModel.softList.get(0).packageName;
        ObterelSoftwareDetailActivity.launch(activity, item, activity.sourceFrom, 0);
    }

    /**
     * 没有任何内容时显示空视图
     */
    static void updateEmptyView(ObterelManageCenterActivity activity) {
        // The empty view shows only when there are no download items, no visible header (none
        // added, or the recommend card not VISIBLE) and no footers. Example: zero items, card GONE
        // and no footers gives the empty view; any one download item shows the grid.
        if (activity.downloadItems.size() <= 0
                && (activity.recyclerView.getHeaderViewCount() <= 0 || activity.recommendCard.getVisibility() != View.VISIBLE)
                && activity.recyclerView.getFooterViewCount() <= 0) {
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.recyclerView.setVisibility(View.GONE);
        } else {
            activity.emptyView.setVisibility(View.GONE);
            activity.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    static void showNetErrorDialog(ObterelManageCenterActivity activity) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, ObterelManageCenterActivity.class);
        // Single positive button that leads to network settings through NetSettingClickListener.
        builder.setMessageRes(R.string.dialog_net_access_err).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new NetSettingClickListener(activity));
        builder.create(1).show();
    }

    /**
     * 按下载来源上报下载点击
     */
    static void reportDownloadClick(ObterelManageCenterActivity activity, DownloadItem item) {
        // Sent for every click, whatever the source; the switch below then adds source-specific
        // reports.
        SoftUseUploadController.reportCount(30910, false);
        switch (item.downloadFrom) {
            case MORE:
            case OTHER:
            case OBTEREL_BANNER:
            case OBTEREL_SOFT_LIST:
            case OBTEREL_TOP_RECOMMEND:
            case OBTEREL_SINGLE_CARD:
            case OBTEREL_TOPIC_CARD:
            case OBTEREL_GAME_CLASSIFY:
            case OBTEREL_LIFE_CLASSIFY:
            case OBTEREL_SOCIAL_CLASSIFY:
            case OBTEREL_TOOL_CLASSIFY:
            case OBTEREL_MOST_USEFUL:
            case OBTEREL_MOST_USEFUL_RECOVER:
            case OBTEREL_PHONE_NEED:
            case OBTEREL_SEARCH_RECOVER:
            case OBTEREL_SEARCH_RESULT:
            case OBTEREL_SEARCH_SUGGESTION:
                // The second argument differs per source group (1, 7, 8, 2). fileSize is shifted
                // left by 10 bits, that is multiplied by 1024, so 3 becomes 3072 before the int
                // cast.
                DownloadStatistics.report(1, 1, item.appName, item.packageName, item.versionCode, item.versionName, item.certMd5,
                        item.categoryId, false, (int) (item.fileSize << 10), item.iconUrl, item.reportContext,
                        item.reportSource, item.reportCategory, item.reportTag);
                SoftUseUploadController.reportCountWithParam(30882, ReportDataBuilder.build(activity.sourceFrom, item.listPosition,
                        item.packageName, item.cardPosition, ObterelCard.Style.GRID, item.categoryId), false);
                SoftUseUploadController.reportCount(30720, false);
                reportExposure();
                break;
            case SYNC_INIT:
            case SYNCINIT_SOFT_TOP_RECOMMEND:
                // Sync-init sources report like the first group but add one more count before the
                // shared 30720 count and the exposure event.
                DownloadStatistics.report(1, 7, item.appName, item.packageName, item.versionCode, item.versionName, item.certMd5,
                        item.categoryId, false, (int) (item.fileSize << 10), item.iconUrl, item.reportContext,
                        item.reportSource, item.reportCategory, item.reportTag);
                SoftUseUploadController.reportCountWithParam(30876, ReportDataBuilder.build(activity.sourceFrom, item.listPosition,
                        item.packageName, item.cardPosition, ObterelCard.Style.GRID, item.categoryId), false);
                SoftUseUploadController.reportCount(30942, false);
                SoftUseUploadController.reportCount(30720, false);
                reportExposure();
                break;
            case TOPIC:
            case DOWNLOAD_CENTER_RECOMMEND:
                // This group sends its extra count before the download statistics rather than
                // after.
                SoftUseUploadController.reportCount(30970, false);
                DownloadStatistics.report(1, 8, item.appName, item.packageName, item.versionCode, item.versionName, item.certMd5,
                        item.categoryId, false, (int) (item.fileSize << 10), item.iconUrl, item.reportContext,
                        item.reportSource, item.reportCategory, item.reportTag);
                SoftUseUploadController.reportCountWithParam(30930, ReportDataBuilder.build(activity.sourceFrom, item.listPosition,
                        item.packageName, item.cardPosition, ObterelCard.Style.LIST, item.categoryId), false);
                SoftUseUploadController.reportCount(30720, false);
                reportExposure();
                break;
            case UPDATE:
            case OBTEREL_MOST_USEFUL_UPDATE:
                // Update sources neither send the shared 30720 count nor call reportExposure.
                DownloadStatistics.report(1, 2, item.appName, item.packageName, item.versionCode, item.versionName, item.certMd5,
                        item.categoryId, false, (int) (item.fileSize << 10), item.iconUrl, item.reportContext,
                        item.reportSource, item.reportCategory, item.reportTag);
                SoftUseUploadController.reportCount(30733, false);
                SoftUseUploadController.reportCountWithParam(30936, ReportDataBuilder.build(activity.sourceFrom, item.listPosition,
                        item.packageName, item.cardPosition, ObterelCard.Style.LIST, item.categoryId), false);
                break;
            // Any source not listed above sends only the first count.
            default:
                break;
        }
    }
}
