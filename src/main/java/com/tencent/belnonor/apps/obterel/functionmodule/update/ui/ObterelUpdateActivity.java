/*
 * Loads the apps that have updates through RecoverSoftModel, shows them in a ListView, and lets
 * the user download, pause, install or open each one, or download all of them from the top bar.
 * Load results come back on loaderCallback, which refills softItems and posts message 1 (loaded)
 * or 0 (failed) to UpdateHandler. Message 1 also fetches recommendation groups, which
 * showRecommend turns into a second list shown as a footer grid under the updates. Download events
 * arrive on the same callback and are matched by uniqueKey against both softItems and
 * recommendItems, then redrawn through refreshItemView. Clicks pass a shared 200 ms double-click
 * guard and a storage permission request, may show a Wi-Fi choice dialog, and then
 * handleItemAction acts on the item's downloadMode; an install receiver marks installed items.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.update.ui;

import BELNONOR.RecommendGroup;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelClassificationView;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.protocol.ObterelConverter;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.DownloadInfoDao;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import account.AccountApiProvider;
import app.obterel.list.UpdateSoftAdapter;
import app.AppContext;
import cache.json.JsonListCache;
import app.obterel.callback2.ItemClickListener;
import app.download.helper.DownloadItemConverter;
import app.device.ConfigFacade;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import app.valrorex.HistoryViewHolder;
import app.valrorex.RecoverHistoryAdapter;
import network.NetworkChecker;
import app.notification.NotificationController;
import app.obterel.recommend.ObterelListLoader;
import selnono.RecoverSoftModel;
import app.ui.util.SettingsLauncher;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.util4.ServiceStarter;

/**
 * Activity for obterel update module.
 */
public class ObterelUpdateActivity extends PimBaseActivity {

    /**
     * Intent extra holding a parcelable SoftItem; handleIntent opens its detail page directly, but
     * only when IS_FROM_SOFT_UPDATE_PUSH is also true.
     */
    public static final String JUMP_TO_DETAIL_DATA_FROM_PUSH = "JUMP_TO_DETAIL_DATA_FROM_PUSH";
    /**
     * Boolean intent extra read by handleIntent on every create and on every new intent.
     */
    public static final String IS_FROM_SOFT_UPDATE_PUSH = "IS_FROM_SOFT_UPDATE_PUSH";
    public static final String UPDATE_LIST = "UPDATE_LIST";
    /**
     * Intent extra holding a Class; after the back navigation in onBackPressed, that activity is
     * started with CLEAR_TOP and SINGLE_TOP.
     */
    public static final String BACK_TO = "back_to";
    private static final String TAG = ObterelUpdateActivity.class.getSimpleName();
    /**
     * The right edge button of this bar is the download-all button; UpdateHandler enables it only
     * after a load returns a non-empty list.
     */
    AndroidLTopbar topbar;
    /**
     * Made visible by UpdateHandler when a load succeeds with an empty list, and hidden again when
     * a later load returns items.
     */
    private View needUpdateNullView;// 无需升级提示页面
    /**
     * Made visible by UpdateHandler on a failed load and hidden again on the next successful one.
     */
    private View cantGetDataView;// 无法获取数据提示页面
    /**
     * Created in initData with loaderCallback and the launching intent; it loads the list, starts
     * downloads and takes pause requests, and its observers must be removed in onDestroy.
     */
    private RecoverSoftModel updateDataLoader;
    /**
     * Holds softItems itself, so code that clears and refills softItems only needs
     * notifyDataSetChanged to redraw the list.
     */
    private UpdateSoftAdapter updateAdapter;
    /**
     * Carries load results from loaderCallback to the UI work in UpdateHandler: what 1 means
     * loaded, what 0 means failed.
     */
    private UpdateHandler handler;
    /**
     * Stays null until onUIInitFinished registers it; unregisterInstallReceiver checks for null.
     */
    private InstallBroadcastReceiver installReceiver;
    private InstallCenter installer;
    private List<LocalAppInfo> localApps = new ArrayList<LocalAppInfo>();
    /**
     * Soft item data to display.
     */
    protected List<RecoverSoftItem> softItems = new ArrayList<RecoverSoftItem>();
    /**
     * Soft box update entry type.
     */
    private ObterelEntryScene entryType = ObterelEntryScene.RECOVER;
    /**
     * Recommendation view.
     */
    private ObterelClassificationView classificationView;
    /**
     * Null until showRecommend finds at least one recommendation to show; every loader callback
     * checks it before touching recommendItems' views.
     */
    private RecoverHistoryAdapter recommendAdapter;
    /**
     * Filled in place by showRecommend and shrunk by onDownloadDone; a position here is the same
     * position in classificationView's grid.
     */
    private List<RecoverSoftItem> recommendItems = new ArrayList<RecoverSoftItem>();
    /**
     * List view to display updating soft.
     */
    protected ListView listView;
    /**
     * At most one waiting dialog exists; dismissWaitingDialog clears this field so the next load
     * can show a new one.
     */
    private Dialog waitingDialog;
    /**
     * Set by onResume and onPause; showRecommend drops results that arrive while the activity is
     * paused and does not retry them.
     */
    boolean paused = false;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleItemClick(updateAdapter, listView, softItems, position);
        }
    };
    /**
     * Action listener for the items.
     */
    private UpdateSoftAdapter.ItemActionListener itemActionListener = new UpdateSoftAdapter.ItemActionListener() {
        // Each time the adapter binds a row, a ReportIntentService is started with the row
        // position, the entry scene, the item and the UPDATE download scene.
        @Override
        public void onItemBound(SoftItem item, int position) {
            Intent intent = new Intent(ObterelUpdateActivity.this, ReportIntentService.class);
            intent.putExtra("position", position);
            intent.putExtra("sourcefrom", entryType.toInt());
            intent.putExtra("softboxitem", item);
            intent.putExtra("fromwhich", DownloadScene.UPDATE.toInt());
            ServiceStarter.startServiceSafely(ObterelUpdateActivity.this, intent);
        }

        // The action button opens the detail page instead of downloading; it shares lastClickTime
        // with handleItemClick, so a tap on either path within 200 ms of the other is dropped.
        @Override
        public void onActionClick(int position) {
            // Locking on the class object shares the guard across every instance of this activity.
            // Math.abs drops taps within 200 ms on either side: last at 1000 and now 1150 gives
            // 150, dropped; now 1250 gives 250, accepted and stored.
            synchronized (ObterelUpdateActivity.class) {
                if (Math.abs(System.currentTimeMillis() - lastClickTime) < 200) {
                    return;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
            }
            if (position < 0 || position >= softItems.size()) {
                return;
            }
            SoftItem item = softItems.get(position);
            // Ignored items do not open a detail page.
            if (item.downloadMode == DownloadStatus.IGNORE) {
                return;
            }
            // The list item itself is changed, so a NORMAL item stays UPDATE in softItems after
            // the detail page returns.
            if (item.downloadMode == DownloadStatus.NORMAL) {
                item.downloadMode = DownloadStatus.UPDATE;
            }
            ObterelSoftwareDetailActivity.jumpToMe(ObterelUpdateActivity.this, item, entryType, position);
        }

        // Runs the same permission and download flow as a download click, acting on softItems at
        // this position.
        @Override
        public void onIgnoreClick(int position) {
            handleItemClick(updateAdapter, listView, softItems, position);
        }

    };
    /**
     * Click listener for the view
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Shared by the top bar back button, the top bar right (download-all) button and the retry
        // button on the no-data view.
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.left_edge_image_relative) {
                ObterelUpdateActivity.this.onBackPressed();

            } else if (id == R.id.right_button) {
                SoftUseUploadController.reportCount(31563, false);
                // Below Android Q (API 29) the phone state permission is asked for as well, and
                // the rationale text is chosen by the same version test.
                String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE}
                        : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                // downloadAll runs only once every requested permission is granted; a denial only
                // shows a toast, posted to the main thread.
                new PermissionRequest.PermissionRequestBuilder().with(ObterelUpdateActivity.this).permissions(permissions).callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        downloadAll(updateAdapter, listView);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppContext.context, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? R.string.str_obterel_download_permission_rationale : R.string.str_obterel_download_permission_rationale_without_imei).build().request();
            } else if (id == R.id.obterel_update_btn) {
                // Retry: loads again, or shows the network error dialog again if there is still no
                // network.
                loadUpdateData();
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Order matters: the loader and handler exist before any load can call back, views are bound
     * before the adapter is set, and handleIntent runs last so a push detail page opens on top.
     * Loading itself starts later, in onUIInitFinished.
     */
    @Override
    protected void initData() {
        updateDataLoader = new RecoverSoftModel(loaderCallback, getIntent());
        handler = new UpdateHandler(this);
        // The notification extra only adds a count; it does not change what is shown.
        if (getIntent().getBooleanExtra("JUMP_FROM_UPDATE_NOTIFICATION", false)) {
            SoftUseUploadController.reportCount(30736, false);
        }
        installer = new InstallCenter();
        setContentView(R.layout.obterel_update_activity);

        initTopbar();

        listView = (ListView) findViewById(R.id.obterel_update_listview);
        // The adapter gets itemActionListener, so row buttons go through onActionClick and
        // onIgnoreClick rather than a list item click.
        updateAdapter = new UpdateSoftAdapter(this, softItems, itemActionListener);
        listView.setAdapter(updateAdapter);

        needUpdateNullView = findViewById(R.id.obterel_update_needupdate_null);
        cantGetDataView = findViewById(R.id.obterel_update_cant_get_data);
        findViewById(R.id.obterel_update_btn).setOnClickListener(clickListener);
        // Created here so that showRecommend normally reuses it; showRecommend creates another
        // only if this one is null.
        classificationView = new ObterelClassificationView(this);

        handleIntent();
    }

    /**
     * Counts every entry, then counts push entries too, and for a push that carries a SoftItem
     * opens its detail page with the PUSH scene and the item's own position. Called from initData
     * and onNewIntent.
     */
    private void handleIntent() {
        SoftUseUploadController.reportCount(37722, false);
        // 是否从push进来的
        if (getIntent() != null && getIntent().getBooleanExtra(IS_FROM_SOFT_UPDATE_PUSH, false)) {
            SoftUseUploadController.reportCount(37720, false);
            // 查看是否有需要跳转的应用
            SoftItem jumpItem = (SoftItem) getIntent().getParcelableExtra(JUMP_TO_DETAIL_DATA_FROM_PUSH);
            if (jumpItem != null) { // 直接进入软件详情页
                ObterelSoftwareDetailActivity.jumpToMe(this, jumpItem, ObterelEntryScene.PUSH, jumpItem.position);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so handleIntent, and the BACK_TO lookup in onBackPressed, read
        // the new intent rather than the one that first created the activity.
        setIntent(intent);
        handleIntent();
    }

    /**
     * Turns recommendation groups into RecoverSoftItems, drops apps already in the update list,
     * merges in any download state, drops apps already installed, and shows the rest in
     * classificationView as a list footer. All work runs on the UI thread, including the local app
     * scan and database lookups.
     */
    private void showRecommend(final List<RecommendGroup> groups) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    return;
                }
                // Null or empty input leaves any recommendations already on screen as they are.
                if (groups == null || groups.size() <= 0) {
                    return;
                }
                // Groups without a topic are skipped here and in the title search below.
                List<BaseItemInfo> infos = new ArrayList<BaseItemInfo>();
                for (RecommendGroup group : groups) {
                    if (group.topic != null) {
                        infos.add(ObterelConverter.toTopicInfo(group.topic));
                    }
                }
                final ArrayList<RecoverSoftItem> recommendList = new ArrayList<RecoverSoftItem>();
                for (BaseItemInfo baseItemInfo : infos) {
                    // Every entry filled by ObterelConverter.fillItems is cast to TopicInfo; any
                    // other type would throw ClassCastException here.
                    final TopicInfo topicInfo = (TopicInfo) baseItemInfo;
                    // An app is kept only if no update item has the same package name; the inner
                    // loop does not stop at the first match, but the outcome is the same.
                    for (RcmAppInfo appInfo : topicInfo.apps) { // 是否已在升级列表中
                        boolean dup = false;
                        for (RecoverSoftItem item : softItems) {
                            if (item.packageName.equals(appInfo.packageName)) {
                                dup = true;
                            }
                        }
                        if (dup) { // 如果重复了就不算了
                            continue;
                        }

                        // Conversion is done by the loader so recommended items get the same
                        // fields and uniqueKey form as update items.
                        RecoverSoftItem itemFromRcm = updateDataLoader.convertRecommendItem(appInfo);
                        // The task status for this uniqueKey gives the save path used to look up a
                        // stored download record. A stored record replaces the converted item
                        // entirely; otherwise the item takes the save path, status and progress
                        // from the task status.
                        DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(itemFromRcm.uniqueKey);
                        // 是否已在下载中心中
                        DownloadInfoDao infoDao = new DownloadInfoDao(AppContext.context);
                        DownloadItem downloadItem = infoDao.queryByFilePath(downloadInfo.savePath);
                        if (downloadItem != null) {
                            itemFromRcm = updateDataLoader.convertDownloadItem(downloadItem);
                        } else {
                            // The save path goes into language, which installItem later opens as
                            // the package file.
                            itemFromRcm.language = downloadInfo.savePath;
                            itemFromRcm.downloadMode = downloadInfo.status;
                            itemFromRcm.wifiWaitMode = downloadInfo.progress;
                            itemFromRcm.buttonText = getApplication().getString(R.string.obterel_download);
                            // Hashes come from the download task only when the item has no
                            // reportContext of its own and the task has one. reportContext and reportInfo
                            // are copied as a pair.
                            if (TextUtils.isEmpty(itemFromRcm.reportContext) && !TextUtils.isEmpty(downloadInfo.url)) {
                                itemFromRcm.reportContext = downloadInfo.url;
                                itemFromRcm.reportInfo = downloadInfo.md5;
                            }
                        }
                        // Items are collected in a local list and published to recommendItems only
                        // inside the inner Runnable below.
                        recommendList.add(itemFromRcm);
                    }
                }
                updateAdapter.notifyDataSetChanged();

                // Removes every recommendation whose package is already installed on the device,
                // so installed apps are never offered again.
                Iterator<RecoverSoftItem> ceshiIt = recommendList.iterator();
                List<LocalAppInfo> installedApps = new LocalAppScanner(ObterelUpdateActivity.this).getAppList(true, false, false, false, false);
                while (ceshiIt.hasNext()) {
                    RecoverSoftItem ceshiItem = ceshiIt.next();
                    for (LocalAppInfo appInfo : installedApps) {
                        if (appInfo.getPackageName().equals(ceshiItem.packageName)) {
                            ceshiIt.remove();
                        }
                    }
                }
                // Nothing is shown when every recommendation was a duplicate or installed. Because
                // this code already runs on the UI thread, runOnUiThread runs the inner Runnable
                // at once.
                if (recommendList.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (classificationView == null) {
                                classificationView = new ObterelClassificationView(ObterelUpdateActivity.this);
                            }
                            // recommendItems is refilled in place rather than replaced so the
                            // listeners and loader callbacks that read it see the new items.
                            recommendItems.clear();
                            recommendItems.addAll(recommendList);
                            // Row clicks only report. The download button goes through
                            // handleItemClick on the grid, and the item body opens the detail page
                            // like onActionClick but without the 200 ms guard.
                            recommendAdapter = new RecoverHistoryAdapter(ObterelUpdateActivity.this, recommendItems, new ItemClickListener() {
                                @Override
                                public void onItemClick(SoftItem item, int position) {
                                    SoftUseUploadController.reportCount(31939, false);
                                    ObteRelUsageReporter.addObteRelItemLegacy(2, 3, item.name, item.packageName, item.versionName, item.versionCode,
                                            item.trackExtra, true, false, item.sizeBytes, item.extraOne, item.extraText,
                                            item.sourceTag, item.reportContext, item.reportInfo);
                                }
                            }, new RecoverHistoryAdapter.ActionListener() {
                                @Override
                                public void onDownloadClick(int position) {
                                    handleItemClick(recommendAdapter, classificationView.getGridView(), recommendItems, position);
                                }

                                @Override
                                public void onItemClick(int position) {
                                    if (position < 0 || position >= recommendItems.size()) {
                                        return;
                                    }
                                    SoftItem item = recommendItems.get(position);
                                    if (item.downloadMode == DownloadStatus.IGNORE) {
                                        return;
                                    }
                                    if (item.downloadMode == DownloadStatus.NORMAL) {
                                        item.downloadMode = DownloadStatus.UPDATE;
                                    }
                                    ObterelSoftwareDetailActivity.jumpToMe(ObterelUpdateActivity.this, item, entryType, position);
                                }
                            });
                            // The section title comes from the first group that has a topic, even
                            // when several groups were returned.
                            String title = null;
                            for (RecommendGroup group : groups) {
                                if (group.topic != null) {
                                    title = group.topic.detail.title;
                                    break;
                                }
                            }
                            classificationView.showClassify(title, recommendAdapter, null, ObterelUpdateActivity.this);
                            classificationView.setVisibility(View.VISIBLE);
                            recommendAdapter.notifyDataSetChanged();
                            // The last update row is told to hide its divider because the
                            // recommendation grid follows it as a footer.
                            updateAdapter.setHideLastDivider(true);
                            // setAdapter is called again after addFooterView so the list is
                            // rebuilt around the adapter with the new footer in place.
                            listView.addFooterView(classificationView);
                            listView.setAdapter(updateAdapter);
                        }
                    });
                }
            }
        });
    }

    /**
     * The receiver is registered before the first load so an install finishing during the load
     * still updates the list once items arrive.
     */
    @Override
    protected void onUIInitFinished() {
        registerInstallReceiver();
        loadUpdateData();
    }

    /**
     * With a network the waiting dialog is shown and the loader started; UpdateHandler dismisses
     * the dialog on either result. Without one only the network error dialog appears and nothing
     * loads until the retry button is pressed.
     */
    private void loadUpdateData() {
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            showWaitingDialog(getString(R.string.dialog_please_wait));
            updateDataLoader.loadRecoverList();
        } else {
            jumpToBackUriIfNeeded();
        }
    }

    /**
     * Style 4 and the two right edge calls configure the AndroidLTopbar; the last call, with
     * false, is the state kept until UpdateHandler calls setRightEdgeButton(true) after a
     * non-empty load.
     */
    private void initTopbar() {
        topbar = (AndroidLTopbar) findViewById(R.id.obterel_update_topbar);
        topbar.setStyle(4);
        topbar.setTitleText(R.string.obterel_update_title);
        topbar.setBackClickListener(clickListener); //返回按钮点击事件监听
        topbar.setRightButtonText(R.string.obterel_update_all_items);
        topbar.setRightEdgeButton(true, clickListener); //设置一键下载按钮点击监听
        topbar.setRightEdgeButton(false, clickListener);
    }

    /**
     * Shows the obterel_not_sdcard warning when starting downloads throws
     * StorageUnavailableException. Its only button dismisses it.
     */
    protected void readJumpFromIntent() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setMessageRes(R.string.obterel_not_sdcard).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(1).show();
    }

    /**
     * Shows the network error dialog whose only button opens the system settings through
     * SettingsLauncher; callers return right after showing it.
     */
    protected void jumpToBackUriIfNeeded() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setMessageRes(R.string.dialog_net_access_err).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(ObterelUpdateActivity.this);
                    }
                });
        builder.create(1).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Observers are removed so loaderCallback no longer receives events for this destroyed
        // activity; dismissAll closes every dialog created with this class as its key.
        updateDataLoader.unregisterObservers();
        unregisterInstallReceiver();
        DialogManager.dismissAll(getClass());
    }

    /**
     * Downloads or installs every item of the update list; recommendations are not included.
     * PAUSE, NORMAL, UPDATE, FAIL and PRE_DOWNLOADED items are queued, FINISH and INSTALL_FAIL items are
     * installed at once, and other states are skipped.
     */
    private void downloadAll(BaseAdapter adapter, AbsListView view) {
        // needDownSize adds the bytes still missing for each queued item, used for the size on the
        // mobile data button.
        List<SoftItem> needDownload = new ArrayList<SoftItem>();
        long needDownSize = 0;
        // i follows the item's position in softItems and goes into the report key and installItem.
        int i = 0;
        for (SoftItem item : softItems) {
            if (item.downloadMode == DownloadStatus.PAUSE || item.downloadMode == DownloadStatus.NORMAL || item.downloadMode == DownloadStatus.UPDATE || item.downloadMode == DownloadStatus.FAIL || item.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
                // 如果暂停中的就是手动暂停的
                if (item.downloadMode == DownloadStatus.PAUSE) {
                    SoftUseUploadController.reportCount(31199, false); // 暂停后又重新下载
                }
                ObteRelUsageReporter.addObteRelItemLegacy(1, 2, item.name, item.packageName,
                        item.versionName, item.versionCode, item.trackExtra, item.hasUpdate, false, item.sizeBytes, item.extraOne, item.extraText,
                        item.sourceTag, item.reportContext, item.reportInfo);
                SoftUseUploadController.reportCount(30733, false);
                SoftUseUploadController.reportCount(30910, false);
                SoftUseUploadController.reportCountWithParam(30936,
                        ReportKeyBuilder.buildReportKey(entryType, i,
                                item.packageName, item.sourceTag, RcmReportItem.DisplayStyle.LIST, false),
                        false);
                if (item.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
                    SoftUseUploadController.reportCount(30873, false);
                }
                // Items with an empty extraOne are never queued; they are only reported with a
                // syncinit key of account, package and version.
                if (TextUtils.isEmpty(item.extraOne)) {
                    SoftUseUploadController.reportCountWithParam(30772,
                            "syncinit;" + AccountApiProvider.getAccount().getAccount() + ";" + item.packageName
                                    + ";" + item.versionName + ";" + item.versionCode, false);
                } else {
                    needDownload.add(item);
                    // Remaining size from percentage progress: 50,000,000 bytes at downloadCount
                    // 40 gives 50,000,000 * 60 / 100 = 30,000,000 bytes.
                    needDownSize += item.sizeBytes * (100 - item.downloadCount) / 100;
                }
            } else if (item.downloadMode == DownloadStatus.FINISH || item.downloadMode == DownloadStatus.INSTALL_FAIL) {
                // Finished packages are installed right inside the loop, before the network check,
                // so installs start even when nothing is left to download.
                installItem(adapter, view, i, item);
            }
            i++;
        }
        // Nothing queued means nothing more to do; installs above have already been started.
        if (needDownload.size() == 0) {
            return;
        }
        // 网络判断
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            SoftUseUploadController.reportIntTriple(31184, 1, needDownload.size());
            jumpToBackUriIfNeeded();
            return;
        }
        // On this build type no download is started; the market search is opened once for each
        // queued package.
        if (ConfigFacade.isGooglePlay()) {
            for (SoftItem item : needDownload) {
                SoftUseUploadController.reportCount(31185, false);
                MarketLauncher.launchMarketSearch(this, item.packageName);
            }
            return;
        }
        // autoDownload is true on any network type other than Wi-Fi; it is passed into each
        // DownloadItem and decides whether the user is asked first.
        boolean autoDownload = (NetworkUtil.getNetworkType() == NetworkType.WIFI) ? false : true;
        // 开始下载
        List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
        for (SoftItem softItem : needDownload) {
            // Items are marked WAITING before the dialog, so they show as queued while it is open;
            // downloadItems resets them to NORMAL if starting fails.
            softItem.downloadMode = DownloadStatus.WAITING;
            DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(softItem,
                    entryType, autoDownload, softItems.indexOf(softItem));
            downloadItems.add(downloadItem);
        }
        if (autoDownload) {
            // 提示
            showSmartDownloadDialog(downloadItems, needDownload, needDownSize);
        } else {
            downloadItems(downloadItems, needDownload);
        }
    }

    /**
     * Starts the whole batch in a single call. If storage is unavailable or too small, every item
     * in the batch goes back to NORMAL, and the finally block redraws the whole update list either
     * way.
     */
    private void downloadItems(List<DownloadItem> downloadItems, List<SoftItem> needDownload) {
        try {
            updateDataLoader.startDownloads(downloadItems);
            if (!wifiDownloadTriggered && downloadAllowed && !ConfigFacade.isGooglePlay()) {
                wifiDownloadTriggered = true;
            }
        } catch (StorageUnavailableException e) {
            SoftUseUploadController.reportIntTriple(31186, 1, needDownload.size());
            readJumpFromIntent();
            for (SoftItem item : needDownload) {
                item.downloadMode = DownloadStatus.NORMAL;
            }
        } catch (InsufficientSpaceException e) {
            SoftUseUploadController.reportIntTriple(31187, 1, needDownload.size());
            // The batch toast passes an empty name into the format string, since no single item is
            // named.
            Toast.makeText(ObterelUpdateActivity.this, getString(R.string.obterel_storage_not_enough, ""),
                    Toast.LENGTH_SHORT).show();
            for (SoftItem item : needDownload) {
                item.downloadMode = DownloadStatus.NORMAL;
            }
        } finally {
            updateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Not cancelable, so one of the two buttons must be chosen. The wait-for-Wi-Fi button marks
     * every item WIFI_WAITING and every DownloadItem wifiOnly, setting the value 3 on both; the
     * other button starts them as they are.
     */
    private void showSmartDownloadDialog(final List<DownloadItem> downloadItems,
                                         final List<SoftItem> needDownload, long needDownSize) {
        SoftUseUploadController.reportCount(31792, false);
        DialogBuilder builder = new DialogBuilder(this, getClass());
        builder.setMessageRes(R.string.obterel_smart_download_message).setTitleRes(R.string.str_warmtip_title).setCancelable(false)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SoftUseUploadController.reportCount(31794, false);
                                for (SoftItem item : needDownload) {
                                    item.downloadMode = DownloadStatus.WIFI_WAITING;
                                    item.wifiWaitMode = 3;
                                }
                                for (DownloadItem item : downloadItems) {
                                    item.wifiOnly = true;
                                    item.downloadMode = 3;
                                }
                                downloadItems(downloadItems, needDownload);
                            }

                        })
                .setNegativeButton(getString(R.string.obterel_smart_download_immediately,
                                FileSizeFormat.formatSizeMinimal(needDownSize / 1024)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SoftUseUploadController.reportCount(31793, false);
                                dialog.dismiss();
                                for (SoftItem item : needDownload) {
                                    item.downloadMode = DownloadStatus.WAITING;
                                }
                                downloadItems(downloadItems, needDownload);
                            }
                        });
        builder.create(2).show();
    }

    /**
     * Installs from the file path held in item.language. A missing file resets the item to NORMAL
     * and redraws it; otherwise the install is reported and started. The state is not changed
     * here; the install receiver sets INSTALL_SUCCESS when the package arrives.
     */
    private void installItem(BaseAdapter adapter, AbsListView view, int position, SoftItem item) {
        SoftUseUploadController.reportCountWithParam(30939,
                ReportKeyBuilder.buildReportKey(entryType, position, item.packageName,
                        item.sourceTag, RcmReportItem.DisplayStyle.LIST, false),
                false);
        SoftUseUploadController.reportCount(30784, false);
        // 先判断安装包是否存在，如果不存在，先提示，更改为未下载状态
        File pkgFile = new File(item.language);
        if (!pkgFile.exists()) {
            Toast.makeText(ObterelUpdateActivity.this,
                    getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT)
                    .show();
            item.downloadMode = DownloadStatus.NORMAL;
            refreshItemView(adapter, view, position, item, true);
            return;
        }
        SoftInstallReportHelper.reportInstallBegin(item.packageName, item.versionName, item.versionCode, item.language, DownloadScene.UPDATE, 0, 0,
                position, RcmReportItem.DisplayStyle.LIST, ObterelEntryScene.RECOVER, "", "5000008", "", item.reportContext, item.reportInfo);
        SoftInstallReportHelper.startInstallActivity(item.packageName, item.language);
        InstallCenter.install(this, item.language);
    }

    /**
     * Skips a finishing activity and an open dialog, so repeated retries never stack waiting
     * dialogs.
     */
    private void showWaitingDialog(String text) {
        if (isFinishing()) {
            return;
        }
        if (waitingDialog != null && waitingDialog.isShowing()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(this, getClass());
        builder.setMessage(text).setCancelable(false);
        waitingDialog = builder.create(3);
        waitingDialog.show();
    }

    private void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    /**
     * Serves both the update list and the recommendation grid: the adapter, view and list passed
     * in decide which one is read and redrawn. After the 200 ms guard and a permission request, a
     * metered network shows the Wi-Fi dialog for startable states; other cases go straight to
     * startDownload.
     */
    private void handleItemClick(BaseAdapter adapter, AbsListView view, List<RecoverSoftItem> mSoftItems, int position) {
        // 连续两次点击的情况，则剔除后一次点击操作，增强容错性
        synchronized (ObterelUpdateActivity.class) {
            if (Math.abs(System.currentTimeMillis() - lastClickTime) < 200) {
                return;
            } else {
                lastClickTime = System.currentTimeMillis();
            }
        }
        if (position < 0 || position >= mSoftItems.size()) {
            return;
        }
        final SoftItem item = mSoftItems.get(position);
        if (item.downloadMode == DownloadStatus.IGNORE) {
            return;
        }
        ModulePermissionReportUtil.expose(ModulePermissionReportUtil.ModuleName.OBTEREL_DETAIL);
        String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        new PermissionRequest.PermissionRequestBuilder().with(this).permissions(permissions).callback(new PermissionRequest.IPermissionRequestCallback() {
            @Override
            public void onAllowed() {
                NetworkType currentNetType = NetworkUtil.getNetworkType();
                // UNAVAILABLE is left out on purpose so an offline tap reaches handleItemAction,
                // which shows the network error dialog.
                if (currentNetType != NetworkType.WIFI && currentNetType != NetworkType.UNAVAILABLE) {
                    if (item.downloadMode == DownloadStatus.FAIL || item.downloadMode == DownloadStatus.PAUSE
                            || item.downloadMode == DownloadStatus.NORMAL || item.downloadMode == DownloadStatus.PRE_DOWNLOADED
                            || item.downloadMode == DownloadStatus.WIFI_WAITING || item.downloadMode == DownloadStatus.UPDATE) {
                        // 普通状态，或者下载失败更新才弹出提示，其他状态不弹
                        showWifiDownloadDialog(item, adapter, view, mSoftItems, position);
                    } else {
                        startDownload(adapter, view, mSoftItems, position);
                    }
                } else {
                    startDownload(adapter, view, mSoftItems, position);
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                ModulePermissionReportUtil.deny(ModulePermissionReportUtil.ModuleName.OBTEREL_DETAIL, deniedPermissions);
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ObterelUpdateActivity.this, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? R.string.str_obterel_download_permission_rationale : R.string.str_obterel_download_permission_rationale_without_imei).build().request();

    }

    /**
     * Single-item version of showSmartDownloadDialog. Waiting for Wi-Fi starts the item here with
     * autoDownload false and downloadMode 3; on insufficient space the item becomes FAIL, not
     * NORMAL as in the batch path. The other button goes through startDownload.
     */
    private void showWifiDownloadDialog(final SoftItem item, final BaseAdapter adapter, final AbsListView view,
                                        final List<RecoverSoftItem> mSoftItems, final int position) {
        SoftUseUploadController.reportCount(31792, false);
        DialogBuilder builder = new DialogBuilder(this, getClass());
        builder.setMessageRes(R.string.obterel_smart_download_message).setTitleRes(R.string.str_warmtip_title).setCancelable(false)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SoftUseUploadController.reportCount(31794, false);
                                item.downloadMode = DownloadStatus.WIFI_WAITING;
                                item.wifiWaitMode = 3;
                                List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
                                DownloadItem downloadItem = DownloadItemConverter
                                        .toDownloadItem(item, entryType, false, position);
                                downloadItem.downloadMode = 3;
                                downloadItems.add(downloadItem);
                                try {
                                    updateDataLoader.startDownloads(downloadItems);
                                } catch (StorageUnavailableException e) {
                                    SoftUseUploadController.reportCount(31186, false);
                                    readJumpFromIntent();
                                    item.downloadMode = DownloadStatus.NORMAL;
                                } catch (InsufficientSpaceException e) {
                                    SoftUseUploadController.reportCount(31187, false);
                                    Toast.makeText(AppContext.context,
                                            getString(R.string.obterel_storage_not_enough, item.name),
                                            Toast.LENGTH_SHORT).show();
                                    item.downloadMode = DownloadStatus.FAIL;
                                } finally {
                                    refreshItemView(adapter, view, position, item, true);
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.obterel_smart_download_immediately,
                                FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SoftUseUploadController.reportCount(31793, false);
                                dialog.dismiss();
                                startDownload(adapter, view, mSoftItems, position);
                            }
                        });
        builder.create(2).show();
    }

    private void startDownload(BaseAdapter adapter, AbsListView view, List<RecoverSoftItem> mSoftItems, int position) {
        if (!wifiDownloadTriggered && downloadAllowed && !ConfigFacade.isGooglePlay()) {
            wifiDownloadTriggered = true;
        }
        // All single-item actions end in handleItemAction, which picks download, pause, install or
        // open from the item's current state.
        handleItemAction(adapter, view, mSoftItems, position);
    }

    /**
     * Shared by onActionClick and handleItemClick as the time of the last accepted tap.
     */
    private long lastClickTime = 0;
    private boolean wifiDownloadTriggered = false;
    private boolean downloadAllowed = true;

    /**
     * 下载任务。
     */
    public void downloadTask(DownloadItem downloadItem) throws StorageUnavailableException,
            InsufficientSpaceException {
        // Wraps the item in a one-element list for startDownloads and throws the same two
        // exception types on, for the caller to handle.
        try {
            List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
            downloadItems.add(downloadItem);
            updateDataLoader.startDownloads(downloadItems);
        } catch (StorageUnavailableException e) {
            throw new StorageUnavailableException();
        } catch (InsufficientSpaceException e) {
            throw new InsufficientSpaceException();
        }

    }

    /**
     * 暂停下载任务。
     */
    public void pauseTask(String taskID) {
        // A pause is requested by handing this single key to the loader's watchKeywords.
        List<String> taskIDs = new ArrayList<String>();
        taskIDs.add(taskID);
        updateDataLoader.watchKeywords(taskIDs);
    }

    /**
     * ListView item Action handler.
     */
    private void handleItemAction(BaseAdapter adapter,
                                  AbsListView view,
                                  List<RecoverSoftItem> mSoftItems,
                                  int position) {
        // Only the upper bound is checked here; every shown path reaches this through
        // handleItemClick, which already rejects negative positions.
        if (position >= mSoftItems.size()) {
            return;
        }
        SoftItem item = mSoftItems.get(position);
        if (item == null) {
            return;
        }
        // NORMAL, UPDATE, PRE_DOWNLOADED, PAUSE, FAIL and WIFI_WAITING start a download. START, WAITING
        // and RUNNING pause, FINISH installs, and INSTALL_SUCCESS offers to open the app.
        // INSTALL_FAIL and any other state do nothing here, unlike downloadAll, which installs
        // INSTALL_FAIL items again.
        switch (item.downloadMode) {
            case NORMAL:
            case UPDATE:
            case PRE_DOWNLOADED:
            case PAUSE:
            case FAIL:
            case WIFI_WAITING: {
                if (item.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
                    SoftUseUploadController.reportCount(30873, false);
                }
                if (item.downloadMode == DownloadStatus.PAUSE) {
                    SoftUseUploadController.reportCount(31199, false); // 暂停后又重新下载
                }
                // 点击下载按钮
                SoftUseUploadController.reportCount(31940, false);
                SoftUseUploadController.reportCount(31561, false);
                // 软件管家使用情况上报
                ObteRelUsageReporter.addObteRelItemLegacy(1, 2, item.name, item.packageName,
                        item.versionName, item.versionCode, item.trackExtra, item.hasUpdate, false, item.sizeBytes, item.extraOne, item.extraText,
                        item.sourceTag, item.reportContext, item.reportInfo);
                SoftUseUploadController.reportCount(30733, false); // 开始下载
                SoftUseUploadController.reportCount(30910, false);
                SoftUseUploadController.reportCountWithParam(30936,
                        ReportKeyBuilder.buildReportKey(entryType, position,
                                item.packageName, item.sourceTag, RcmReportItem.DisplayStyle.LIST, false),
                        false);

                // No download without extraOne: only an update report with account, package and
                // version is sent, and the item keeps its state.
                if (TextUtils.isEmpty(item.extraOne)) { // 跳过下载
                    SoftUseUploadController.reportCountWithParam(30772, "update;"
                            + AccountApiProvider.getAccount().getAccount() + ";" + item.packageName + ";"
                            + item.versionName + ";" + item.versionCode, false);
                    return;
                }

                // 网络判断
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    SoftUseUploadController.reportCount(31184, false);
                    jumpToBackUriIfNeeded();
                    return;
                }

                // 判断是否Flag-U版本
                if (ConfigFacade.isGooglePlay()) { // FLAG-U版本, 打开系统市场到相应APP页面
                    SoftUseUploadController.reportCount(31185, false);
                    MarketLauncher.launchMarketSearch(this, item.packageName);
                    return;
                }

                // 开始下载
                boolean autoDownload = (NetworkUtil.getNetworkType() == NetworkType.WIFI) ? false
                        : true;
                // WAITING is set before the task starts so the redraw in finally shows it queued;
                // failures overwrite it with NORMAL or FAIL.
                item.downloadMode = DownloadStatus.WAITING;
                DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(item, entryType,
                        autoDownload, position);
                downloadItem.extraData = item.extraData;
                try {
                    downloadTask(downloadItem);
                } catch (StorageUnavailableException e) {
                    SoftUseUploadController.reportCount(31186, false);
                    readJumpFromIntent();
                    item.downloadMode = DownloadStatus.NORMAL;
                } catch (InsufficientSpaceException exception) {
                    SoftUseUploadController.reportCount(31187, false);
                    Toast.makeText(ObterelUpdateActivity.this,
                            getString(R.string.obterel_storage_not_enough, item.name),
                            Toast.LENGTH_SHORT).show();
                    item.downloadMode = DownloadStatus.FAIL;
                } finally {
                    refreshItemView(adapter, view, position, item, true);
                }
                return;
            }
            case START:
            case WAITING: // 排队
            case RUNNING: { // 下载中
                // 点击暂停按钮
                SoftUseUploadController.reportCount(30767, false);
                // 修改状态
                item.downloadMode = DownloadStatus.PAUSE;
                pauseTask(item.uniqueKey);
                // 刷新item
                refreshItemView(adapter, view, position, item, true);
                return;
            }
            case FINISH:
                // 点击安装按钮
                installItem(adapter, view, position, item);
                return;
            // Offers to open the installed app in a cancelable dialog. A package with no launch
            // intent gives null, and the failed startActivity is caught and printed.
            case INSTALL_SUCCESS: {
                SoftUseUploadController.reportCountWithParam(30940, ReportKeyBuilder
                                .buildReportKey(entryType, position, item.packageName,
                                        item.sourceTag, RcmReportItem.DisplayStyle.LIST, false),
                        false);
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogBuilder dialogBuilder = new DialogBuilder(ObterelUpdateActivity.this, ObterelUpdateActivity.class);
                        dialogBuilder.setTitleRes(R.string.soft_download_reminder_title)
                                .setMessage(AppContext.context.getString(R.string.str_opp_third_app, item.name))
                                .setPositiveButtonRes(R.string.str_OK,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    Intent intent2 = getPackageManager()
                                                            .getLaunchIntentForPackage(item.packageName);
                                                    startActivity(intent2);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButtonRes(R.string.str_cancel,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });

                        dialogBuilder.setCancelable(true);
                        dialogBuilder.create(2).show();
                    }
                });
                return;
            }
            default:
                return;
        }
    }

    /**
     * Redraws one row without rebuilding the list when it is on screen; off-screen rows return at
     * once and get fresh data when scrolled in. Example: first 3, last 8, position 5 gives child 5
     * - 3 = 2. With no view holder, UpdateSoftAdapter rebuilds only if rebindWhenNoVH is true,
     * while RecoverHistoryAdapter always rebuilds.
     */
    private void refreshItemView(final BaseAdapter adapter, final AbsListView view,
                                 final int position, final SoftItem item, final boolean rebindWhenNoVH) {
        if (adapter == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int first = view.getFirstVisiblePosition();
                int last = view.getLastVisiblePosition();
                int index = position;
                if (index < first || index > last) {
                    return;
                }
                View v = view.getChildAt(index - first);
                if (adapter instanceof UpdateSoftAdapter) {
                    Object tag = v.getTag();
                    UpdateSoftAdapter.UpdateSoftViewHolder vh = (UpdateSoftAdapter.UpdateSoftViewHolder) tag;
                    if (vh != null) {
                        ((UpdateSoftAdapter) adapter)
                                .bindItemState(vh, item);
                    } else if (rebindWhenNoVH) {
                        FileLog.logError(TAG, "notifyDataSetChanged");
                        adapter.notifyDataSetChanged();
                    }
                } else if (adapter instanceof RecoverHistoryAdapter) {
                    Object tag = v.getTag();
                    HistoryViewHolder vh = (HistoryViewHolder) tag;
                    if (vh != null) {
                        ((RecoverHistoryAdapter) adapter).bindStatus(vh, item);
                    } else {
                        FileLog.logError(TAG, "notifyDataSetChanged");
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    // register,unregister install receiver
    private void registerInstallReceiver() {
        // Listens for added and replaced packages; the package scheme is needed for these actions
        // to match.
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    private void unregisterInstallReceiver() {
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // 检查通知栏权限
        NotificationController.getInstance().requestPermission(
                ObterelUpdateActivity.this, 2,
                new NotificationController.ResultCallback() {
                    @Override
                    public void onResult(boolean hasAuth) {
                        // 有权限时重新拉取可升级数据并刷新通知
                        if (hasAuth) {
                            RecoverSoftModel model = new RecoverSoftModel(
                                    new RecoverSoftModel.RecoverSoftListener() {
                                        @Override
                                        public void onRecoverLoaded(List<RecoverSoftItem> mRecoverSoftItemList) {
                                            String key = "KEY_CAN_UPDATE_SOFT_DATA";
                                            JsonListCache.saveList(key, mRecoverSoftItemList);
                                            NotificationController.getInstance().requestRefresh();
                                        }

                                        @Override
                                        public void onRecoverLoadFailed() {
                                        }

                                        @Override
                                        public void onDownloadWaiting(String key) {
                                        }

                                        @Override
                                        public void onDownloadProgress(String key, int progress, long speed) {
                                        }

                                        @Override
                                        public void onDownloadError(String key, int code, String msg) {
                                        }

                                        @Override
                                        public void onDownloadStateChanged(String key, String localPath) {
                                        }

                                        @Override
                                        public void onPackageResult(String key, String firstHash, String middleHash) {
                                        }

                                        @Override
                                        public void onKeywordsUpdated(List<String> keywords) {
                                        }

                                        @Override
                                        public void onDownloadPaused(String key) {
                                        }

                                        @Override
                                        public void onDownloadDone(String key) {
                                        }
                                    }, null);
                            model.loadRecoverList();
                        }
                        // 执行返回操作
                        ObterelUpdateActivity.super.onBackPressed();
                        // BACK_TO is read after super.onBackPressed, so the target activity is
                        // started as this one finishes.
                        Class<?> target = (Class<?>) getIntent().getSerializableExtra(BACK_TO);
                        if (target != null) {
                            Intent intent = new Intent(ObterelUpdateActivity.this, target);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Data load model callback.
     */
    private RecoverSoftModel.RecoverSoftListener loaderCallback = new RecoverSoftModel.RecoverSoftListener() {
        // Handles every loader event. List events refill softItems and post to handler; download
        // events find the item with the same uniqueKey in softItems and then in recommendItems,
        // change its state, and redraw that row with its index in its own list.
        @Override
        public void onRecoverLoaded(List<RecoverSoftItem> mRecoverSoftItemList) {
            // softItems is changed in place because updateAdapter holds this same list; the
            // handler message then redraws it.
            softItems.clear();
            softItems.addAll(mRecoverSoftItemList);
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onRecoverLoadFailed() {
            handler.sendEmptyMessage(0);
        }

        // The state is set to RUNNING, not WAITING. Rows are redrawn with rebindWhenNoVH false, so
        // a row without a view holder is left as is.
        @Override
        public void onDownloadWaiting(String key) {
            if (softItems != null && softItems.size() > 0) {
                RecoverSoftItem target = null;
                int index = 0;
                for (RecoverSoftItem item : softItems) {
                    if (item.uniqueKey.equals(key)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        target = item;
                        break;
                    }
                    index++;
                }
                if (target != null) {
                    refreshItemView(updateAdapter, listView, index, target, false);
                }
            }
            if (recommendItems != null && recommendItems.size() > 0) {
                if (recommendAdapter != null) {
                    int index = 0;
                    RecoverSoftItem target = null;
                    for (RecoverSoftItem item : recommendItems) {
                        if (item.uniqueKey.equals(key)) {
                            item.downloadMode = DownloadStatus.RUNNING;
                            target = item;
                            break;
                        }
                        index++;
                    }
                    if (target != null) {
                        refreshItemView(recommendAdapter, classificationView.getGridView(), index, target, false);
                    }
                }
            }
        }

        @Override
        public void onDownloadProgress(String key, int progress, long m) {
            if (softItems != null && softItems.size() > 0) {
                RecoverSoftItem target = null;
                int index = 0;
                for (RecoverSoftItem item : softItems) {
                    if (item.uniqueKey.equals(key)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        item.downloadCount = progress;
                        item.speed = m;
                        target = item;
                        break;
                    }
                    index++;
                }
                // 刷新UI
                if (target != null) {
                    refreshItemView(updateAdapter, listView, index, target, false);
                }
            }
            if (recommendItems != null && recommendItems.size() > 0) {
                if (recommendAdapter != null) {
                    int index = 0;
                    RecoverSoftItem target = null;
                    for (RecoverSoftItem item : recommendItems) {
                        if (item.uniqueKey.equals(key)) {
                            item.downloadMode = DownloadStatus.RUNNING;
                            item.speed = m;
                            item.downloadCount = progress;
                            target = item;
                            break;
                        }
                        index++;
                    }
                    if (target != null) {
                        refreshItemView(recommendAdapter, classificationView.getGridView(), index, target, false);
                    }
                }
            }
        }

        @Override
        public void onDownloadPaused(String key) {
            if (softItems != null && softItems.size() > 0) {
                int index = 0;
                RecoverSoftItem target = null;
                for (RecoverSoftItem item : softItems) {
                    if (item.uniqueKey.equals(key)) {
                        item.downloadMode = DownloadStatus.PAUSE;
                        target = item;
                        break;
                    }
                    index++;
                }
                if (target != null) {
                    refreshItemView(updateAdapter, listView, index, target, true);
                }
            }
            if (recommendItems != null && recommendItems.size() > 0) {
                if (recommendAdapter != null) {
                    int index = 0;
                    RecoverSoftItem target = null;
                    for (RecoverSoftItem item : recommendItems) {
                        if (item.uniqueKey.equals(key)) {
                            item.downloadMode = DownloadStatus.PAUSE;
                            target = item;
                            break;
                        }
                        index++;
                    }
                    if (target != null) {
                        refreshItemView(recommendAdapter, classificationView.getGridView(), index, target, true);
                    }
                }
            }
        }

        @Override
        public void onDownloadStateChanged(String key, String localPath) {
            if (softItems != null && softItems.size() > 0) {
                int index = 0;
                RecoverSoftItem target = null;
                for (RecoverSoftItem item : softItems) {
                    if (item.uniqueKey.equals(key)) {
                        target = item;
                        target.downloadMode = DownloadStatus.FINISH;
                        break;
                    }
                    index++;
                }
                if (target != null) {
                    refreshItemView(updateAdapter, listView, index, target, true);
                }
            }
            if (recommendItems != null && recommendItems.size() > 0) {
                if (recommendAdapter != null) {
                    int index = 0;
                    RecoverSoftItem target = null;
                    for (RecoverSoftItem item : recommendItems) {
                        if (item.uniqueKey.equals(key)) {
                            item.downloadMode = DownloadStatus.FINISH;
                            target = item;
                            break;
                        }
                        index++;
                    }
                    if (target != null) {
                        refreshItemView(recommendAdapter, classificationView.getGridView(), index, target, true);
                    }
                }
            }
        }

        @Override
        public void onDownloadError(String key, int code, String msg) {
            if (softItems != null && softItems.size() > 0) {
                RecoverSoftItem target = null;
                int index = 0;
                for (RecoverSoftItem item : softItems) {
                    if (item.uniqueKey.equals(key)) {
                        target = item;
                        target.downloadMode = DownloadStatus.FAIL;
                        target.downloadCount = 0;
                        break;
                    }
                    index++;
                }
                if (target != null) {
                    refreshItemView(updateAdapter, listView, index, target, true);
                }
            }
            if (recommendItems != null && recommendItems.size() > 0) {
                if (recommendAdapter != null) {
                    int index = 0;
                    RecoverSoftItem target = null;
                    for (RecoverSoftItem item : recommendItems) {
                        if (item.uniqueKey.equals(key)) {
                            item.downloadMode = DownloadStatus.FAIL;
                            item.downloadCount = 0;
                            target = item;
                            break;
                        }
                        index++;
                    }
                    if (target != null) {
                        refreshItemView(recommendAdapter, classificationView.getGridView(), index, target, true);
                    }
                }
            }
        }

        @Override
        public void onKeywordsUpdated(List<String> keywords) {
            for (String key : keywords) {
                int index = 0;
                RecoverSoftItem target = null;
                for (RecoverSoftItem item : softItems) {
                    if (item.uniqueKey.equals(key)) {
                        target = item;
                        target.downloadMode = DownloadStatus.NORMAL;
                        target.downloadCount = 0;
                        break;
                    }
                    index++;
                }
                if (target != null) {
                    // 刷新这条数据
                    refreshItemView(updateAdapter, listView, index, target, true);
                }
            }
            if (recommendItems != null && recommendItems.size() > 0) {
                if (recommendAdapter != null) {
                    for (String key : keywords) {
                        int index2 = 0;
                        RecoverSoftItem target2 = null;
                        for (RecoverSoftItem item2 : recommendItems) {
                            if (item2.uniqueKey.equals(key)) {
                                item2.downloadMode = DownloadStatus.NORMAL;
                                item2.downloadCount = 0;
                                target2 = item2;
                                break;
                            }
                            index2++;
                        }

                        if (target2 != null) {
                            refreshItemView(recommendAdapter, classificationView.getGridView(), index2, target2, true);
                        }
                    }
                }
            }
        }

        @Override
        public void onPackageResult(String key, String firstHash,
                                    String middleHash) {
            if (softItems != null && softItems.size() > 0) {
                RecoverSoftItem target = null;
                for (RecoverSoftItem item : softItems) {
                    if (item.uniqueKey.equals(key)) {
                        target = item;
                        target.reportInfo = middleHash;
                        target.reportContext = firstHash;
                        break;
                    }
                }
            }
            if (recommendItems != null && recommendItems.size() > 0) {
                if (recommendAdapter != null) {
                    for (RecoverSoftItem item : recommendItems) {
                        if (item.uniqueKey.equals(key)) {
                            item.reportInfo = middleHash;
                            item.reportContext = firstHash;
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onDownloadDone(final String key) {
            Iterator<RecoverSoftItem> it = recommendItems.iterator();
            while (it.hasNext()) {
                final RecoverSoftItem item = it.next();
                if (item.uniqueKey.equals(key)) {
                    it.remove();
                }
            }
            if (recommendAdapter != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recommendAdapter.setItems(recommendItems);
                        recommendAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * Only ACTION_PACKAGE_ADDED is acted on, although the filter also lets replace broadcasts in.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                // Strips the 8-character package: prefix from the data string, so
                // package:com.example.app becomes com.example.app.
                if (packageName.startsWith("package:")) {
                    packageName = packageName.substring(8, packageName.length());
                }
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                if (softItems != null) {
                    int index = 0;
                    // 匹配已安装的应用并更新其状态
                    for (SoftItem item : softItems) {
                        // Only the first update item with this package name is marked installed;
                        // recommended items are not touched.
                        if (item.packageName.equals(packageName)) {
                            item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                            refreshItemView(updateAdapter, listView, index, item, true);
                            return;
                        }
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Static with a WeakReference so queued messages do not keep a finished activity alive;
     * messages for a gone or finishing activity are dropped.
     */
    private static class UpdateHandler extends Handler {
        private WeakReference<ObterelUpdateActivity> activityRef;

        public UpdateHandler(ObterelUpdateActivity activity) {
            this.activityRef = new WeakReference<ObterelUpdateActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ObterelUpdateActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    activity.dismissWaitingDialog();
                    // Failure leaves the list as it was and only shows the no-data view over it.
                    activity.cantGetDataView.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: {
                    activity.dismissWaitingDialog();
                    activity.cantGetDataView.setVisibility(View.GONE);
                    // An empty list hides the ListView, so the footer grid is not seen; the
                    // download-all button stays as initTopbar left it.
                    if (activity.softItems.size() == 0) {
                        activity.listView.setVisibility(View.GONE);
                        activity.needUpdateNullView.setVisibility(View.VISIBLE);
                    } else {
                        activity.topbar.setRightEdgeButton(true, activity.clickListener);
                        activity.needUpdateNullView.setVisibility(View.GONE);
                        activity.updateAdapter.notifyDataSetChanged();
                    }
                    // 拉取推荐内容
                    ObterelListLoader loader = new ObterelListLoader(new ObterelListLoader.ListLoadCallback() {

                        @Override
                        public void onListLoaded(List<RecommendGroup> entities) {
                            activity.showRecommend(entities);
                        }
                    });
                    loader.requestList();
                    break;
                }
            }
        }
    }
}
