/*
 * Runs the download manage center screen, which lists downloads still in progress, downloads
 * waiting to install, installs remembered in shared preferences, and gift packages, alongside
 * recommendation cards. ManageCenterStore feeds whole lists into downloadItems and packageItems
 * through topicListener, and DownloadCenter pushes per-file events into downloadListener, which
 * finds the item by apkMd5, changes its status and repaints its row through refreshItemState.
 * refreshDownloadLists then splits downloadItems by status into the lists behind the three list
 * adapters, while both click listeners branch on status to start, pause, install or open an item.
 * onCreateView and onActivityCreated must build views and adapters before any callback arrives;
 * onDestroy unregisters the listener and stops the expose thread.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import app.ui.util.SettingsLauncher;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.logic.AccessibilityGuideLogic;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.apps.wifirecommand.WiFiRecommendUtils;
import com.tencent.belnonor.apps.wifirecommand.WiFiSignalChangeReceiver;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.jumpcontroller.JumpUriBuilder;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.syncinit.DownloadFloatWindow;
import com.tencent.belnonor.ui.syncinit.SyncinitBaseFragment;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import account.AccountInfo2;
import app.AppContext;
import app.update.data.BusinessStreamUpdater;
import app.device.ConfigFacade;
import app.backup.DataHandleUtils;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import model.EditModeEvent;
import executor.BackgroundExecutor;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.install.InstallStrategyFactory;
import launchsource.LaunchSourceStore;
import app.valrorex.DownloadItemAdapter;
import app.valrorex.ManageItemAdapter;
import app.valrorex.RecoverHistoryAdapter;
import app.obterel.recommend.ManageCenterStore;
import network.NetworkChecker;
import app.pelnevio.PelneVioUtil;
import operation.OperationReporter;
import org.greenrobot.eventbus.EventBus;
import prefs.SharedPrefsSettings;
import app.download.notify.PresentItem;
import app.download.notify.AppPresentCallback;
import obterel.sync.AppPackageSyncer;
import app.recommend.ui.RecommendAdapter;
import app.recommend.ui.RecommendController;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import app.restore2.RestoreParams;
import app.restore2.RestoreParamsProvider;
import sales.alliance.SalesReporter;
import app.recommend3.RecommendConfig;
import app.recommend3.RecommendConfigLoader;
import app.util4.CollectionUtils;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.util4.ServiceStarter;

/**
 * Keeps two selection sets, selectedItems for the three download adapters and selectedPackageItems
 * for the package adapter, and deletes both in one action. Most callbacks arrive off the main
 * thread and switch to it with runOnUiThread or MainThread2 before touching views.
 */
public class ObterelManageCenterFragment extends SyncinitBaseFragment {
    private static final String TAG;
    /**
     * Set to 2 in the static block below. refreshItemState treats any mode other than MODE_LIST as
     * this one and repaints the package list by row position.
     */
    private static int MODE_PACKAGE;
    /**
     * Set to 1 in the static block. In refreshItemState this mode ignores the position and asks
     * the in-progress and wait-install adapters to update the item itself.
     */
    private static int MODE_LIST;
    /**
     * Intent extra key read in onActivityCreated. Its int value is turned into an
     * ObterelEntryScene, and RECOVER is used when the extra is absent.
     */
    public static final String EXTRAS_FROM;
    private RecyclerView installSuccessList;
    private LinearLayout normalCard;
    private LinearLayout packageCard;
    private Button bottomButton;
    private View wifiSpeedUpButton;
    private View speedUpTipsCloseBlock;
    private AccessibilityGuideLogic accessibilityHelper;
    private ObterelSingleRecommendCard singleRecommendCard;
    private TopicInfo topicInfo;
    private ManageCenterStore topicLoader;
    /**
     * Read from the launching intent. When true, onDownloadsChanged orders the incoming list by
     * status before copying it, and two extra counters are reported at start.
     */
    private boolean jumpFromRemindNotification;
    private Handler handler;
    private RelativeLayout recommendSixLayout;
    private ArrayList<RecoverSoftItem> recoverSoftItems;
    private RecoverHistoryAdapter recoverAdapter;
    private InstallCenter installManager;
    private TextView packageTitleText;
    private TextView normalTitleText;
    private TextView recommendUpperText;
    private ImageView topIconView;
    private RelativeLayout recommendCard;
    private TextView emptyPageView;
    private RecyclerView recommendSixList;
    private Button recommendCardButton;
    private FrameLayout recommendFrame;
    private String wifiPackageName;
    private String jalmeRexUrl;
    private String topRecommendPackage;
    private View finishedCard;
    private TextView finishedTitleText;
    private RecyclerView finishedList;
    private TextView deleteSelectedButton;
    /**
     * Shared by downloadItemListener and packageItemListener and updated under the class lock. A
     * click in either list within 200 ms of a click in the other is therefore dropped as well.
     */
    private long lastClickTime;
    /**
     * One timestamp for every file. With two downloads running at once, a progress event from
     * either one can use up the 500 ms window, so the other file's update in that window is
     * dropped.
     */
    private long lastProgressTime;
    private WiFiSignalChangeReceiver wifiSignalReceiver;
    private Button bottomButtonLegacy;
    private RecyclerView normalListView;
    private RecyclerView packageListView;
    private AppPresentCallback downloadCenterHelper;
    private DownloadItemAdapter installedSuccessAdapter;
    private DownloadItemAdapter inProgressAdapter;
    private ManageItemAdapter packageAdapter;
    private DownloadItemAdapter waitInstallAdapter;
    private LinearLayoutManager normalLayoutManager;
    private LinearLayoutManager packageLayoutManager;
    private LinearLayout installSuccessCard;
    private TextView installSuccessText;
    /**
     * Master list of download items, filled by onDownloadsChanged and by picks from the six-item
     * recommend grid. The three card lists are rebuilt from it by status; the list adapters never
     * read it directly.
     */
    private List<DownloadItem> downloadItems = Collections.synchronizedList(new ArrayList<>());
    /**
     * Backing list of packageAdapter. The index of an entry here is the position that
     * downloadListener passes to refreshItemState in MODE_PACKAGE.
     */
    private List<PresentItem> packageItems = Collections.synchronizedList(new ArrayList<>());
    /**
     * apkMd5 keys already sent to the expose handler from the download adapters, so each such item
     * is reported at most once per fragment instance. Package rows do not consult this set.
     */
    private HashSet<String> exposedFileNames = new HashSet<>();
    private ObterelEntryScene entrySource = ObterelEntryScene.RECOVER;
    /**
     * Set true in onPause and false in onResume.
     */
    boolean paused = false;
    private List<PresentItem> selectedPackageItems = new ArrayList<>();
    /**
     * Backing list of inProgressAdapter, refilled on the main thread by refreshInProgressCard.
     */
    List<DownloadItem> inProgressItems = Collections.synchronizedList(new ArrayList<>());
    /**
     * Backing list of waitInstallAdapter: items whose status is FINISH, meaning downloaded but not
     * yet installed.
     */
    List<DownloadItem> waitInstallItems = Collections.synchronizedList(new ArrayList<>());
    /**
     * Backing list of installedSuccessAdapter. refreshFinishedCard refills it from preferences,
     * not from downloadItems, and deleteSelected reads it to find entries to forget.
     */
    List<DownloadItem> finishedItems = Collections.synchronizedList(new ArrayList<>());
    private boolean editMode = false;
    /**
     * Receives topic, recommendation and list updates from the ManageCenterStore created in
     * onActivityCreated. Topic updates are ignored when the host is SyncinitActivity.
     */
    private ManageCenterStore.StoreCallback topicListener = new ManageCenterStore.StoreCallback() {
        // The usage report runs only for the first non-empty topic (while topicInfo is still
        // null); later topics just replace it. The card is then skipped when its first app is
        // already in downloadItems or is one fixed package whose preference flag is false.
        // Example: if downloadItems holds an item with the same packageName as apps[0], the method
        // returns before showTopicCard. A null or empty topic leaves everything unchanged.
        private void handleTopicLoaded(TopicInfo info, TopicInfo otherInfo) {
            if (info != null && info.apps != null && info.apps.size() > 0) {
                if (topicInfo == null) {
                    RcmAppInfo appInfo = info.apps.get(0);
                    SoftUseUploadController.reportCount(31652, false);
                    int versionCode = appInfo.versionCode;
                    ObteRelUsageReporter.addObteRelItem(2, 3, appInfo.appName, appInfo.packageName, appInfo.versionName,
                            versionCode, appInfo.certSignature, true, false, appInfo.fileSize, appInfo.downloadUrl,
                            appInfo.channel, "", appInfo.extraInfo, appInfo.remark, appInfo.reason, 0);
                }
                topicInfo = info;
                topRecommendPackage = topicInfo.apps.get(0).packageName;
                // The preference defaults to true, so this package is suppressed only when the
                // flag was stored as false.
                if ("com.kingroot.kinguser".equals(topRecommendPackage)
                        && !SharedPrefsSettings.getInstance().getBoolean("I_P_C_R", true)) {
                    return;
                }
                for (Iterator iterator = downloadItems.iterator(); iterator.hasNext();) {
                    DownloadItem item = (DownloadItem) iterator.next();
                    if (item.packageName.equals(topRecommendPackage)) {
                        return;
                    }
                }
                showTopicCard(info);
            }
        }

        // Binds the card on the main thread and then decides its visibility a second time: it is
        // hidden when offline mode is on or the top package is already installed. Only when it
        // stays visible is the package passed to logShownPackage.
        private void showTopicCard(final TopicInfo info) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads topicInfo rather than info. handleTopicLoaded assigns the field
                        // before calling here, so both normally point to the same topic.
                        SoftUseUploadController.reportCountWithParam(30929,
                                ReportKeyBuilder.buildReportKey(entrySource, 0,
                                        topicInfo.apps.get(0).packageName, topicInfo.topicId,
                                        RcmReportItem.DisplayStyle.LIST, true), false);
                        singleRecommendCard.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openRecommendDetail();
                            }
                        });
                        singleRecommendCard.setVisibility(View.VISIBLE);
                        singleRecommendCard.bind(info.title, info.imageUrl, info.description);
                        if (!PelneVioUtil.isOfflineEnabled()
                                && !DataHandleUtils.isInstalledPackage(topRecommendPackage)) {
                            singleRecommendCard.setVisibility(View.VISIBLE);
                            logShownPackage(topRecommendPackage);
                        } else {
                            singleRecommendCard.setVisibility(View.GONE);
                        }
                        // The card may still sit in a parent from an earlier topic. Android
                        // rejects addView for a view that already has a parent, so it is detached
                        // first. Any failure here is printed and the rest of the page is left as
                        // it was.
                        try {
                            if (singleRecommendCard.getParent() != null) {
                                ((ViewGroup) singleRecommendCard.getParent()).removeView(singleRecommendCard);
                            }
                            recommendFrame.addView(singleRecommendCard);
                            recommendFrame.setVisibility(View.VISIBLE);
                            refreshEmptyState();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // Posts to the main thread before hiding recommendCard. onTopicChanged below does the same
        // work on whatever thread calls it.
        @Override
        public void onRecommendChanged(final TopicInfo info, final TopicInfo otherInfo) {
            if (!isFromSyncinit && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recommendCard.setVisibility(View.GONE);
                        handleTopicLoaded(info, otherInfo);
                    }
                });
            }
        }

        @Override
        public void onTopicChanged(TopicInfo info, TopicInfo otherInfo) {
            if (!isFromSyncinit) {
                recommendCard.setVisibility(View.GONE);
                handleTopicLoaded(info, otherInfo);
            }
        }

        // Replaces the contents of both master lists with copies of the given lists; a null
        // argument leaves that list as it was. Views are repainted only when the fragment is still
        // attached to an activity.
        @Override
        public void onDownloadsChanged(List<DownloadItem> list, List<PresentItem> presentList) {
            if (list != null) {
                if (jumpFromRemindNotification) {
                    // Finished and installing items first, then running ones, then the rest
                    Comparator statusComparator = new Comparator() {
                        @Override
                        public int compare(Object first, Object second) {
                            return compareByStatus((DownloadItem) first, (DownloadItem) second);
                        }

                        // Sorts status into three groups: 0 for FINISH or INSTALLING, 1 for
                        // RUNNING, WAITING or START, 2 for the rest. It returns 0 when both share
                        // a group. Example: first RUNNING, second FINISH gives 1, so the finished
                        // item sorts ahead; first PAUSE, second START gives 1 as well.
                        public int compareByStatus(DownloadItem first, DownloadItem second) {
                            if (first.status != DownloadStatus.FINISH
                                    && first.status != DownloadStatus.INSTALLING) {
                                if (second.status != DownloadStatus.FINISH
                                        && second.status != DownloadStatus.INSTALLING) {
                                    if (first.status != DownloadStatus.RUNNING
                                            && first.status != DownloadStatus.WAITING
                                            && first.status != DownloadStatus.START) {
                                        if (second.status != DownloadStatus.RUNNING
                                                && second.status != DownloadStatus.WAITING
                                                && second.status != DownloadStatus.START) {
                                            return 0;
                                        }
                                        return 1;
                                    }
                                    return (second.status == DownloadStatus.RUNNING
                                            || second.status == DownloadStatus.WAITING
                                            || second.status == DownloadStatus.START) ? 0 : -1;
                                }
                                return 1;
                            }
                            return (second.status == DownloadStatus.FINISH
                                    || second.status == DownloadStatus.INSTALLING) ? 0 : -1;
                        }
                    };
                    // Any exception from sorting is printed and the list keeps its incoming order.
                    try {
                        Collections.sort(list, statusComparator);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (downloadItems != null) {
                    // removeAll with the list itself empties it, the same effect as clear.
                    downloadItems.removeAll(downloadItems);
                }
                downloadItems.addAll(list);
                // Natural-order sort of the copy. Collections.sort is stable, so the status order
                // set above survives only among items that compare equal here.
                Collections.sort(downloadItems);
            }
            if (presentList != null) {
                packageItems.removeAll(packageItems);
                packageItems.addAll(presentList);
            }
            // Only two adapters are notified directly. refreshEmptyState calls
            // refreshDownloadLists, which rebuilds the in-progress, wait-install and finished
            // lists.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inProgressAdapter.notifyDataSetChanged();
                        packageAdapter.notifyDataSetChanged();
                        refreshEmptyState();
                    }
                });
            }
        }
    };
    /**
     * Download items checked in edit mode. Each list adapter's SelectionChecker tests membership
     * with contains, so equality follows DownloadItem.equals.
     */
    List<DownloadItem> selectedItems = new ArrayList<>();
    /**
     * Shared by the in-progress, wait-install and installed-success adapters; all three are built
     * in MODE_LIST.
     */
    private DownloadItemAdapter.ItemActionListener downloadItemListener = new DownloadItemAdapter.ItemActionListener() {
        // Requests storage permissions (and phone-state permission below API 29) before any
        // action. The click is handled only in onAllowed; a refusal reports the denied list and
        // shows a toast. The rationale text also depends on the API level.
        @Override
        public void onItemClicked(final DownloadItem item, final int mode, final DownloadItemAdapter adapter,
                                      final int position) {
            ModulePermissionReportUtil.expose(ModulePermissionReportUtil.ModuleName.DOWNLOADCENTER_NORMAL);
            String[] permissions = Build.VERSION.SDK_INT < 29
                    ? new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"}
                    : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"};
            new PermissionRequest.PermissionRequestBuilder().with(getActivity())
                    .permissions(permissions).callback(new PermissionRequest.IPermissionRequestCallback() {
                @Override
                public void onAllowed() {
                    ModulePermissionReportUtil.allow(ModulePermissionReportUtil.ModuleName.DOWNLOADCENTER_NORMAL);
                    handleItemButtonClick(item, mode, adapter, position);
                }

                @Override
                public void onDenied(List<String> list) {
                    // The denial callback may not run on the main thread, so the toast is posted
                    // to it, and skipped when the fragment has no activity.
                    ModulePermissionReportUtil.deny(ModulePermissionReportUtil.ModuleName.DOWNLOADCENTER_NORMAL, list);
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.str_permission_denied,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).rationaleTips(Build.VERSION.SDK_INT < 29
                    ? R.string.str_obterel_download_permission_rationale
                    : R.string.str_obterel_download_permission_rationale_without_imei).build()
                    .request();
        }

        // Dispatches on item status. Idle, failed, paused or WiFi-waiting items start downloading;
        // active ones pause; FINISH installs; INSTALL_SUCCESS offers to open the app. Other
        // statuses do nothing.
        void handleItemButtonClick(final DownloadItem item, int mode, DownloadItemAdapter adapter, int position) {
            FileLog.logInfo(ObterelManageCenterFragment.this.toString(), "onItemBtnClick " + item);
            // Ignore repeated clicks within 200 ms
            synchronized (ObterelManageCenterFragment.class) {
                if (System.currentTimeMillis() - lastClickTime < 200L) {
                    return;
                }
                // The debounce check and the timestamp update share one critical section, so two
                // threads cannot both pass within the window.
                lastClickTime = System.currentTimeMillis();
            }
            switch (item.status) {
                case FAIL:
                case NORMAL:
                case PAUSE:
                case WIFI_WAITING:
                    {
                        // Starts true and is cleared only when the network is WiFi; it then
                        // decides between the smart-download dialog and an immediate start.
                        boolean nonWifi = true;
                        if (item.status == DownloadStatus.PAUSE) {
                            SoftUseUploadController.reportCount(31199, false);
                            if (entrySource == ObterelEntryScene.MAINUI) {
                                SoftUseUploadController.reportStringParams(33316, false,
                                        new String[]{item.packageName});
                            }
                        }
                        // The start is reported before the checks below, so a click that stops at
                        // a network or URL check is still counted as a start.
                        reportDownloadStart(item);
                        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                            SoftUseUploadController.reportCount(31184, false);
                            showNetErrorDialog();
                            // Stops here with no state change; the item keeps its status.
                            return;
                        }
                        if (TextUtils.isEmpty(item.downloadUrl)) {
                            SoftUseUploadController.reportCountWithParam(30772,
                                    "downloadcenter;" + AccountInfo2.getInstance().getAccount() + ";"
                                            + item.packageName + ";" + item.versionName + ";" + item.versionCode,
                                    false);
                            // An item without a download URL is reported and ignored, with no
                            // message to the user.
                            return;
                        }
                        if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                            // The toast shows the bytes still to fetch, fileSize * (100 -
                            // progress) / 100. Example: a 50 MB file at 40% progress shows about
                            // 30 MB.
                            Toast.makeText(getActivity(),
                                    getString(R.string.obterel_download_under_gprs_wording,
                                            FileSizeFormat.formatSize(item.fileSize * (100 - item.progress) / 100L)),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            nonWifi = false;
                        }
                        // On a Google Play build the download is not started here; the market
                        // search opens instead. The mobile-data toast may already have been shown.
                        if (ConfigFacade.isGooglePlay()) {
                            SoftUseUploadController.reportCount(31185, false);
                            MarketLauncher.launchMarketSearch(getActivity(), item.packageName);
                            return;
                        }
                        // On mobile data the user chooses in a dialog. On WiFi the download is
                        // queued at once as WAITING, and startDownload sets wifiOnly to true
                        // because nonWifi is false.
                        if (nonWifi) {
                            showSmartDownloadDialog(item, nonWifi, position, mode);
                            break;
                        }
                        startDownload(item, nonWifi, position, DownloadStatus.WAITING, mode);
                        break;
                    }
                case START:
                case RUNNING:
                case WAITING:
                    {
                        SoftUseUploadController.reportCount(30767, false);
                        SoftUseUploadController.reportStringParams(33312, false, new String[]{item.packageName});
                        // Status and position are changed locally before DownloadCenter confirms.
                        // position 0 matches what onPausedChanged sets for a user pause.
                        item.status = DownloadStatus.PAUSE;
                        List<String> fileNames = new ArrayList<>();
                        fileNames.add(item.apkMd5);
                        item.position = 0;
                        // Tasks are named by apkMd5, the same key that every downloadListener
                        // callback matches on.
                        DownloadCenter.getInstance().pauseTasks(null, fileNames);
                        refreshItemState(position, item, true, mode);
                        break;
                    }
                case FINISH:
                    {
                        // The counter id depends on the scene where the download started, through
                        // getInstallReportId.
                        SoftUseUploadController.reportCountWithParam(getInstallReportId(item),
                                ReportKeyBuilder.buildReportKey(entrySource, position, item.packageName,
                                        item.pageTitle, RcmReportItem.DisplayStyle.LIST, item.paused), false);
                        if (entrySource == ObterelEntryScene.MAINUI) {
                            SoftUseUploadController.reportStringParams(33315, false, new String[]{item.packageName});
                        }
                        Log.i(TAG, "onItemBtnClick filePath1: " + item.versionName);
                        // This branch uses versionName as the path of the downloaded file. If that
                        // file is gone, the item goes back to NORMAL with zero progress so the
                        // next click downloads it again.
                        if (!new File(item.versionName).exists()) {
                            Toast.makeText(getActivity(), getString(R.string.obterel_install_package_has_delete),
                                    Toast.LENGTH_SHORT).show();
                            item.status = DownloadStatus.NORMAL;
                            item.progress = 0;
                            item.downloadedSize = 0L;
                            refreshItemState(position, item, true, mode);
                            return;
                        }
                        // The boolean paused flag becomes 1 or 0 for the install report.
                        int recommended = item.paused ? 1 : 0;
                        SoftInstallReportHelper.reportInstallBegin(item.packageName, item.versionName, item.versionCode,
                                item.versionName, DownloadScene.OBTEREL_SOFT_LIST, recommended, 0, position,
                                RcmReportItem.DisplayStyle.GRID, entrySource, "", item.recommendId, item.salesId,
                                item.extraInfo, item.reportInfo);
                        SoftInstallReportHelper.startInstallActivity(item.packageName, item.versionName);
                        ArrayList<DownloadItem> installList = new ArrayList<>(1);
                        installList.add(item);
                        // Installs through the strategy the factory returns, with a one-item list.
                        InstallStrategyFactory.getInstallStrategy().install(installList);
                        break;
                    }
                case INSTALL_SUCCESS:
                    // The dialog is built on the main thread because this handler may be reached
                    // from the permission callback.
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(),
                                    ObterelManageCenterFragment.class);
                            builder.setTitleRes(R.string.soft_download_reminder_title)
                                    .setMessage(AppContext.context.getString(R.string.str_opp_third_app, item.appName))
                                    .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SoftUseUploadController.reportCount(35320, false);
                                    // Launch failures are printed and do not stop the steps below,
                                    // so the item is still removed from downloadItems.
                                    try {
                                        Intent launchIntent = getActivity().getPackageManager()
                                                .getLaunchIntentForPackage(item.packageName);
                                        startActivity(launchIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (PelneVioUtil.isOfflineReady()) {
                                        DownloadCenter.getInstance().onPackageInstalled(item.packageName);
                                    }
                                    // Removes the first entry with the same package name. If none
                                    // matches, null is removed, which leaves the list unchanged.
                                    DownloadItem installedItem = null;
                                    for (DownloadItem downloadItem : downloadItems) {
                                        if (downloadItem.packageName.equals(item.packageName)) {
                                            installedItem = downloadItem;
                                            break;
                                        }
                                    }
                                    downloadItems.remove(installedItem);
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
                    break;
                default:
                    break;
            }
        }

        // Toggles the item in selectedItems. The delete button count adds the package selections,
        // so with 2 list items and 1 package checked it shows 3.
        @Override
        public void onItemSelected(DownloadItem item, int position) {
            FileLog.logInfo(ObterelManageCenterFragment.this.toString(), "onItemDelClick " + item);
            SoftUseUploadController.reportCount(34489, false);
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            refreshDelButton(editMode, selectedItems.size() + selectedPackageItems.size());
            FileLog.logInfo(toString(), "mSelectedList=" + selectedItems);
        }

        // Maps the item's scene to a counter id. Scenes not listed keep the default id set at the
        // start.
        private int getInstallReportId(DownloadItem item) {
            int reportId = 30885;
            switch (item.scene) {
                case MORE:
                    reportId = 30897;
                    break;
                case OBTEREL_BANNER:
                    reportId = 30891;
                    break;
                case SYNC_INIT:
                case SYNCINIT_SOFT_TOP_RECOMMEND:
                case SYNCINIT_SOFT_ALONE_RECOMMEND:
                case SYNCINIT_FOR_RECOVER_RECOMMEND:
                case SYNCINIT_FOR_SINGLE_GAME:
                case SYNCINIT_RUNFLOW_RECOMMEND:
                case SYNCINIT_RUNFLOW_RECOVER:
                    reportId = 30879;
                    break;
                case TOPIC:
                    reportId = 30933;
                    break;
                case UPDATE:
                case OBTEREL_MOST_USEFUL_UPDATE:
                    reportId = 30939;
                    break;
                default:
                    break;
            }
            return reportId;
        }

        // Sends message 1 to the expose thread once per apkMd5. The reported position is
        // item.position, not the adapter position passed in.
        @Override
        public void onItemBound(DownloadItem item, int position) {
            ExposeInfo exposeInfo = new ExposeInfo();
            exposeInfo.item = item;
            exposeInfo.position = item.position;
            if (!exposedFileNames.contains(exposeInfo.item.apkMd5)) {
                exposedFileNames.add(exposeInfo.item.apkMd5);
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = exposeInfo;
                handler.sendMessage(message);
            }
        }
    };
    /**
     * Minimum gap in milliseconds between two progress repaints; see onProgress.
     */
    private long progressInterval = 500L;
    /**
     * Registered with DownloadCenter in onActivityCreated and removed in onDestroy. Each callback
     * looks for the file in packageItems and then in downloadItems by apkMd5, changes the first
     * match, and passes its index and mode to refreshItemState. A file found in neither list
     * changes nothing.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {
        // Marks the matching item START. The counters track the index in each master list, which
        // refreshItemState uses as the row position for packages.
        @Override
        public void onDownloadStarted(String fileName) {
            int packagePosition = 0;
            for (Iterator iterator = packageItems.iterator(); iterator.hasNext();) {
                PresentItem presentItem = (PresentItem) iterator.next();
                if (presentItem.item.apkMd5.equalsIgnoreCase(fileName)) {
                    presentItem.item.status = DownloadStatus.START;
                    refreshItemState(packagePosition, presentItem.item, false, MODE_PACKAGE);
                    break;
                }
                packagePosition++;
            }
            int listPosition = 0;
            for (Iterator iterator = downloadItems.iterator(); iterator.hasNext();) {
                DownloadItem item = (DownloadItem) iterator.next();
                if (item.apkMd5.equalsIgnoreCase(fileName)) {
                    item.status = DownloadStatus.START;
                    refreshItemState(listPosition, item, false, MODE_LIST);
                    break;
                }
                listPosition++;
            }
        }

        @Override
        public void onProgress(String fileName, int progress, long downloadedSize) {
            // Throttle progress refreshes
            if (System.currentTimeMillis() - lastProgressTime < progressInterval) {
                return;
            }
            // Example: events at 0, 200 and 600 ms. The one at 200 ms is dropped because 200 <
            // 500, and the one at 600 ms is shown. Dropped values are not replayed, so the bar
            // catches up at the next accepted event.
            lastProgressTime = System.currentTimeMillis();
            int packagePosition = 0;
            for (Iterator iterator = packageItems.iterator(); iterator.hasNext();) {
                PresentItem presentItem = (PresentItem) iterator.next();
                if (!presentItem.item.apkMd5.equalsIgnoreCase(fileName)) {
                    packagePosition++;
                    continue;
                }
                presentItem.item.status = DownloadStatus.RUNNING;
                presentItem.item.progress = progress;
                presentItem.item.downloadedSize = downloadedSize;
                refreshItemState(packagePosition, presentItem.item, false, MODE_PACKAGE);
                break;
            }
            int listPosition = 0;
            // Holds the synchronized list's lock while iterating, as Collections.synchronizedList
            // requires for iteration.
            synchronized (downloadItems) {
                for (Iterator iterator = downloadItems.iterator(); iterator.hasNext();) {
                    DownloadItem item = (DownloadItem) iterator.next();
                    if (!item.apkMd5.equalsIgnoreCase(fileName)) {
                        listPosition++;
                        continue;
                    }
                    item.status = DownloadStatus.RUNNING;
                    item.progress = progress;
                    item.downloadedSize = downloadedSize;
                    refreshItemState(listPosition, item, false, MODE_LIST);
                    break;
                }
            }
        }

        // FINISH here means the file has finished downloading. refreshDownloadLists then moves the
        // item from the in-progress card to the wait-install card.
        @Override
        public void onInstalled(String fileName, String filePath) {
            FileLog.logInfo("MyObterelManageCenter", "downloadSuccess1:" + fileName);
            int listPosition = 0;
            int packagePosition = 0;
            for (Iterator iterator = packageItems.iterator(); iterator.hasNext();) {
                PresentItem presentItem = (PresentItem) iterator.next();
                if (presentItem.item.apkMd5.equalsIgnoreCase(fileName)) {
                    presentItem.item.status = DownloadStatus.FINISH;
                    refreshItemState(packagePosition, presentItem.item, true, MODE_PACKAGE);
                    break;
                }
                packagePosition++;
            }
            for (DownloadItem item : downloadItems) {
                if (item.apkMd5.equalsIgnoreCase(fileName)) {
                    item.status = DownloadStatus.FINISH;
                    refreshItemState(listPosition, item, true, MODE_LIST);
                    break;
                }
                listPosition++;
            }
            refreshDownloadLists();
        }

        // Marks the matching item FAIL. A later click restarts it through the same branch as a new
        // download.
        @Override
        public void onError(String fileName, int errorCode, String errorMessage) {
            int listPosition = 0;
            int packagePosition = 0;
            for (Iterator iterator = packageItems.iterator(); iterator.hasNext();) {
                PresentItem presentItem = (PresentItem) iterator.next();
                if (presentItem.item.apkMd5.equalsIgnoreCase(fileName)) {
                    presentItem.item.status = DownloadStatus.FAIL;
                    refreshItemState(packagePosition, presentItem.item, true, MODE_PACKAGE);
                    break;
                }
                packagePosition++;
            }
            for (DownloadItem item : downloadItems) {
                if (item.apkMd5.equalsIgnoreCase(fileName)) {
                    item.status = DownloadStatus.FAIL;
                    refreshItemState(listPosition, item, true, MODE_LIST);
                    break;
                }
                listPosition++;
            }
        }

        // Marks the matching item PAUSE. Only a pause by the user resets position to 0.
        @Override
        public void onPausedChanged(String fileName, boolean byUser) {
            int packagePosition = 0;
            for (Iterator iterator = packageItems.iterator(); iterator.hasNext();) {
                PresentItem presentItem = (PresentItem) iterator.next();
                if (!presentItem.item.apkMd5.equalsIgnoreCase(fileName)) {
                    packagePosition++;
                    continue;
                }
                presentItem.item.status = DownloadStatus.PAUSE;
                if (byUser) {
                    presentItem.item.position = 0;
                }
                refreshItemState(packagePosition, presentItem.item, false, MODE_PACKAGE);
                break;
            }
            int listPosition = 0;
            for (Iterator iterator = downloadItems.iterator(); iterator.hasNext();) {
                DownloadItem item = (DownloadItem) iterator.next();
                if (!item.apkMd5.equalsIgnoreCase(fileName)) {
                    listPosition++;
                    continue;
                }
                item.status = DownloadStatus.PAUSE;
                if (byUser) {
                    item.position = 0;
                }
                refreshItemState(listPosition, item, false, MODE_LIST);
                break;
            }
        }

        // Matches fileName with case-sensitive equals, unlike the other callbacks. The package
        // entry becomes INSTALL_SUCCESS and stays listed; the download entry is removed on the
        // main thread; recover entries whose uniqueKey equals fileName are dropped.
        @Override
        public void onRemoved(String fileName) {
            Iterator iterator = packageItems.iterator();
            int packagePosition = 0;
            PresentItem presentItem;
            while (true) {
                if (!iterator.hasNext()) {
                    presentItem = null;
                    break;
                }
                presentItem = (PresentItem) iterator.next();
                if (presentItem.item.apkMd5.equals(fileName)) {
                    break;
                }
                packagePosition++;
            }
            if (presentItem != null) {
                presentItem.item.status = DownloadStatus.INSTALL_SUCCESS;
                refreshItemState(packagePosition, presentItem.item, true, MODE_PACKAGE);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshEmptyState();
                    }
                });
            }
            FileLog.logInfo("awind", "fileName:" + fileName);
            Iterator listIterator = downloadItems.iterator();
            DownloadItem item;
            // Ends with item null when the list runs out without a match. Otherwise item is the
            // first entry whose apkMd5 equals fileName.
            do {
                if (!listIterator.hasNext()) {
                    item = null;
                    break;
                }
                item = (DownloadItem) listIterator.next();
            } while (!item.apkMd5.equals(fileName));
            if (item != null) {
                // Copied into a final local so the main-thread runnable can remove that item.
                final DownloadItem installedItem = item;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadItems.remove(installedItem);
                        inProgressAdapter.notifyDataSetChanged();
                        refreshEmptyState();
                    }
                });
            }
            // Removes every recover entry keyed by fileName, then hands the list back to the
            // adapter on the main thread.
            if (recoverSoftItems != null) {
                Iterator recoverIterator = recoverSoftItems.iterator();
                while (recoverIterator.hasNext()) {
                    if (((RecoverSoftItem) recoverIterator.next()).uniqueKey.equals(fileName)) {
                        recoverIterator.remove();
                    }
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recoverAdapter.setItems(recoverSoftItems);
                        recoverAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        // Only logs the checked names; the lists are not changed.
        @Override
        public void onPackagesChecked(List<String> fileNames) {
            FileLog.logInfo(ObterelManageCenterFragment.this.toString(), "downloadDelete " + fileNames);
        }

        // A cancelled task is shown as paused with position 3, the value showSmartDownloadDialog
        // sets when the user chooses to wait for WiFi.
        @Override
        public void onCancelled(String fileName) {
            int listPosition = 0;
            int packagePosition = 0;
            for (Iterator iterator = packageItems.iterator(); iterator.hasNext();) {
                PresentItem presentItem = (PresentItem) iterator.next();
                if (presentItem.item.apkMd5.equalsIgnoreCase(fileName)) {
                    presentItem.item.status = DownloadStatus.PAUSE;
                    presentItem.item.position = 3;
                    refreshItemState(packagePosition, presentItem.item, true, MODE_PACKAGE);
                    break;
                }
                packagePosition++;
            }
            for (DownloadItem item : downloadItems) {
                if (item.apkMd5.equalsIgnoreCase(fileName)) {
                    item.status = DownloadStatus.PAUSE;
                    item.position = 3;
                    refreshItemState(listPosition, item, true, MODE_LIST);
                    break;
                }
                listPosition++;
            }
        }

        // Stores callbackData as iconPath and reportData as extraInfo on the first match in each
        // list. No row is repainted, so the new values show at the next bind.
        @Override
        public void onRecordUpdated(String fileName, String reportData, String callbackData) {
            for (PresentItem presentItem : packageItems) {
                if (presentItem.item.apkMd5.equalsIgnoreCase(fileName)) {
                    presentItem.item.iconPath = callbackData;
                    presentItem.item.extraInfo = reportData;
                    break;
                }
            }
            for (DownloadItem item : downloadItems) {
                if (item.apkMd5.equalsIgnoreCase(fileName)) {
                    item.iconPath = callbackData;
                    item.extraInfo = reportData;
                    break;
                }
            }
        }

        @Override
        public void onDownloadsChanged() {}

        @Override
        public void onItemsLoaded(List<DownloadItem> list) {}

        @Override
        public void onRefresh() {}
    };
    /**
     * Handles rows of the package list. Positions are indexes into packageItems.
     */
    private ManageItemAdapter.ManageItemActionListener packageItemListener = new ManageItemAdapter.ManageItemActionListener() {
        private Dialog dialog = null;

        // Same status dispatch as the download list, with three differences: the pause branch
        // leaves the status for onPausedChanged to change, INSTALL_SUCCESS opens the package's own
        // download URL, and the row index is read from packageItems.
        @Override
        public void onItemClicked(final int position, final int mode) {
            // Ignore repeated clicks within 200 ms
            synchronized (ObterelManageCenterFragment.class) {
                if (System.currentTimeMillis() - lastClickTime < 200L) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
            }
            // A click that arrives after the list has shrunk past this row is ignored.
            if (position >= packageItems.size()) {
                return;
            }
            // presentItem is kept as well, because the INSTALL_SUCCESS dialog needs its
            // downloadUrl.
            final DownloadItem downloadItem = packageItems.get(position).item;
            final PresentItem presentItem = packageItems.get(position);
            switch (downloadItem.status) {
                case FAIL:
                case NORMAL:
                case PAUSE:
                case WIFI_WAITING:
                    {
                        DownloadItem item = downloadItem;
                        if (item.status == DownloadStatus.PAUSE) {
                            SoftUseUploadController.reportCount(31199, false);
                            if (entrySource == ObterelEntryScene.MAINUI) {
                                SoftUseUploadController.reportStringParams(33316, false,
                                        new String[]{item.packageName});
                            }
                        }
                        reportDownloadStart(item);
                        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                            SoftUseUploadController.reportCount(31184, false);
                            showNetErrorDialog();
                            return;
                        }
                        if (TextUtils.isEmpty(item.downloadUrl)) {
                            SoftUseUploadController.reportCountWithParam(30772,
                                    "downloadcenter;" + AccountInfo2.getInstance().getAccount() + ";"
                                            + item.packageName + ";" + item.versionName + ";" + item.versionCode,
                                    false);
                            return;
                        }
                        boolean nonWifi;
                        if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.obterel_download_under_gprs_wording,
                                            FileSizeFormat.formatSize(item.fileSize * (100 - item.progress) / 100L)),
                                    Toast.LENGTH_SHORT).show();
                            nonWifi = true;
                        } else {
                            nonWifi = false;
                        }
                        if (ConfigFacade.isGooglePlay()) {
                            SoftUseUploadController.reportCount(31185, false);
                            MarketLauncher.launchMarketSearch(getActivity(), item.packageName);
                            return;
                        }
                        if (nonWifi) {
                            showSmartDownloadDialog(item, nonWifi, position, mode);
                            break;
                        }
                        startDownload(item, nonWifi, position, DownloadStatus.WAITING, mode);
                        break;
                    }
                case START:
                case RUNNING:
                case WAITING:
                    {
                        // The status is not changed and the row is not repainted here; the row
                        // shows PAUSE once DownloadCenter calls onPausedChanged.
                        DownloadItem item = downloadItem;
                        SoftUseUploadController.reportCount(30767, false);
                        SoftUseUploadController.reportCount(34035, false);
                        SoftUseUploadController.reportStringParams(33312, false, new String[]{item.packageName});
                        List<String> fileNames = new ArrayList<>();
                        fileNames.add(item.apkMd5);
                        item.position = 0;
                        DownloadCenter.getInstance().pauseTasks(null, fileNames);
                        break;
                    }
                case FINISH:
                    {
                        SoftUseUploadController.reportCountWithParam(getInstallReportId(downloadItem),
                                ReportKeyBuilder.buildReportKey(entrySource, position, downloadItem.packageName,
                                        downloadItem.pageTitle, RcmReportItem.DisplayStyle.LIST,
                                        downloadItem.paused), false);
                        if (entrySource == ObterelEntryScene.MAINUI) {
                            SoftUseUploadController.reportStringParams(33315, false,
                                    new String[]{downloadItem.packageName});
                        }
                        // As in the list path, versionName is used as the file path. A missing
                        // file resets the item so it can be downloaded again.
                        File file = new File(downloadItem.versionName);
                        Log.i(TAG, "onItemBtnClick filePath2: " + downloadItem.versionName);
                        if (!file.exists()) {
                            Toast.makeText(getActivity(), getString(R.string.obterel_install_package_has_delete),
                                    Toast.LENGTH_SHORT).show();
                            downloadItem.status = DownloadStatus.NORMAL;
                            downloadItem.progress = 0;
                            downloadItem.downloadedSize = 0L;
                            refreshItemState(position, downloadItem, true, mode);
                            return;
                        }
                        // The locals only name the arguments of reportInstallBegin; versionName is
                        // passed both as the version and as the file path.
                        int recommended = downloadItem.paused ? 1 : 0;
                        String packageName = downloadItem.packageName;
                        String versionName = downloadItem.versionName;
                        int versionCode = downloadItem.versionCode;
                        String filePath = downloadItem.versionName;
                        DownloadScene scene = DownloadScene.OBTEREL_SOFT_LIST;
                        RcmReportItem.DisplayStyle style = RcmReportItem.DisplayStyle.GRID;
                        ObterelEntryScene source = entrySource;
                        String channelId = downloadItem.recommendId;
                        String sourceLabel = downloadItem.salesId;
                        String reportData = downloadItem.extraInfo;
                        String reportExtra = downloadItem.reportInfo;
                        DownloadItem item = downloadItem;
                        SoftInstallReportHelper.reportInstallBegin(packageName, versionName, versionCode, filePath, scene,
                                recommended, 0, position, style, source, "", channelId, sourceLabel, reportData,
                                reportExtra);
                        SoftInstallReportHelper.startInstallActivity(item.packageName, item.versionName);
                        ArrayList<DownloadItem> installList = new ArrayList<>(1);
                        installList.add(item);
                        InstallStrategyFactory.getInstallStrategy().install(installList);
                        break;
                    }
                case INSTALL_SUCCESS:
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(),
                                    ObterelManageCenterFragment.class);
                            builder.setTitleRes(R.string.soft_download_reminder_title)
                                    .setMessage(AppContext.context.getString(R.string.str_opp_third_app,
                                            downloadItem.appName))
                                    .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    try {
                                        // The actions run only for package-mode clicks. In any
                                        // other mode the OK button just closes the dialog.
                                        if (mode == MODE_PACKAGE) {
                                            if (downloadItem.scene == DownloadScene.YYB_PRESENT) {
                                                SoftUseUploadController.reportCount(34038, false);
                                            } else if (downloadItem.scene == DownloadScene.GIFT_CENTER_YYB) {
                                                SoftUseUploadController.reportCount(34580, false);
                                            }
                                            // First opens the package's downloadUrl with
                                            // ACTION_VIEW. If that throws, the installed app is
                                            // launched by its package name instead.
                                            try {
                                                Intent intent = new Intent();
                                                intent.setAction("android.intent.action.VIEW");
                                                intent.setData(Uri.parse(presentItem.downloadUrl));
                                                startActivity(intent);
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.showToast("软件礼包领取成功", 1);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                Intent launchIntent = getActivity().getPackageManager()
                                                        .getLaunchIntentForPackage(downloadItem.packageName);
                                                startActivity(launchIntent);
                                            }
                                            // Runs after either way of opening, to report the
                                            // package as updated.
                                            new AppPackageSyncer().notifyPresentUpdate(downloadItem.packageName,
                                                    downloadItem.versionName, downloadItem.versionCode);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialogInterface.dismiss();
                                }
                            }).setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create(2).show();
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        // Toggles the package at this position in selectedPackageItems and refreshes the combined
        // delete count. Unlike onItemClicked, the position is not checked against the list size.
        @Override
        public void onItemSelected(int position, int mode) {
            PresentItem presentItem = packageItems.get(position);
            FileLog.logInfo(ObterelManageCenterFragment.this.toString(), "onItemDelClick " + presentItem);
            SoftUseUploadController.reportCount(34489, false);
            if (selectedPackageItems.contains(presentItem)) {
                selectedPackageItems.remove(presentItem);
            } else {
                selectedPackageItems.add(presentItem);
            }
            refreshDelButton(editMode, selectedItems.size() + selectedPackageItems.size());
            FileLog.logInfo(toString(), "mSelectedListForAppPackage=" + String.valueOf(selectedPackageItems));
        }

        // Same scene-to-counter mapping as the download list listener, with the same default id.
        private int getInstallReportId(DownloadItem item) {
            int reportId = 30885;
            switch (item.scene) {
                case MORE:
                    reportId = 30897;
                    break;
                case OBTEREL_BANNER:
                    reportId = 30891;
                    break;
                case SYNC_INIT:
                case SYNCINIT_SOFT_TOP_RECOMMEND:
                case SYNCINIT_SOFT_ALONE_RECOMMEND:
                case SYNCINIT_FOR_RECOVER_RECOMMEND:
                case SYNCINIT_FOR_SINGLE_GAME:
                case SYNCINIT_RUNFLOW_RECOMMEND:
                case SYNCINIT_RUNFLOW_RECOVER:
                    reportId = 30879;
                    break;
                case TOPIC:
                    reportId = 30933;
                    break;
                case UPDATE:
                case OBTEREL_MOST_USEFUL_UPDATE:
                    reportId = 30939;
                    break;
                default:
                    break;
            }
            return reportId;
        }

        // Sends an expose message on every bind, with no check against exposedFileNames, so a
        // package row that is bound again is reported again.
        @Override
        public void onItemBound(DownloadItem item, int position, int mode) {
            ExposeInfo exposeInfo = new ExposeInfo();
            exposeInfo.item = item;
            exposeInfo.position = item.position;
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = exposeInfo;
            handler.sendMessage(message);
        }
    };
    /**
     * Latch for the WiFi signal receiver: it turns true at the first signal event and stays true.
     */
    private boolean wifiSignalHandled = false;

    static {
        TAG = "ObterelManageCenterFragment";
        MODE_PACKAGE = 2;
        MODE_LIST = 1;
        EXTRAS_FROM = ObterelManageCenterFragment.class.getSimpleName() + "_extras_from";
    }

    public static synchronized ObterelManageCenterFragment newInstance() {
        return new ObterelManageCenterFragment();
    }

    /**
     * isFromSyncinit is already set here, since onAttach runs before onCreateView. Outside
     * SyncinitActivity the legacy bottom button is hidden and the recommendation frame shown. The
     * card created here is replaced again in onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FileLog.logInfo(TAG, "onCreateView");
        View layout = inflater.inflate(R.layout.new_fragment_obterel_manage_ceter_fragment, container, false);
        initViews(layout);
        if (!isFromSyncinit) {
            bottomButtonLegacy.setVisibility(View.GONE);
            recommendFrame.setVisibility(View.VISIBLE);
        }
        singleRecommendCard = new ObterelSingleRecommendCard(getActivity());
        return layout;
    }

    /**
     * Binds the views from the inflated layout and wires the install-all and delete buttons. A
     * null view skips everything, which leaves every view field null.
     */
    private void initViews(View v) {
        if (null != v) {
            FileLog.logInfo(TAG, "initLayout, view not null");

            installSuccessCard = (LinearLayout) v.findViewById(R.id.new_obterel_manage_install_success_card);
            installSuccessList = (RecyclerView) v.findViewById(R.id.new_obterel_manage_install_success_listview);
            installSuccessText = (TextView) v.findViewById(R.id.new_obterel_manage_install_success_tv);
            recommendCard = (RelativeLayout) v.findViewById(R.id.new_obterel_manage_recomed_card);
            normalCard = (LinearLayout) v.findViewById(R.id.new_obterel_manage_normal_card);
            packageCard = (LinearLayout) v.findViewById(R.id.new_obterel_manage_package_card);
            bottomButton = (Button) v.findViewById(R.id.new_obterel_manage_bottom_btn);
            wifiSpeedUpButton = v.findViewById(R.id.wifi_speed_up_btn);
            speedUpTipsCloseBlock = v.findViewById(R.id.speed_up_tips_close_block);
            normalTitleText = (TextView) v.findViewById(R.id.new_obterel_manage_normal_tv);
            packageTitleText = (TextView) v.findViewById(R.id.new_obterel_manage_package_tv);
            recommendCardButton = (Button) v.findViewById(R.id.new_obterel_manage_recomed_card_bu);
            recommendFrame = (FrameLayout) v.findViewById(R.id.new_obterel_manage_recommed_m);
            topIconView = (ImageView) v.findViewById(R.id.new_obterel_manage_top_iv);
            recommendUpperText = (TextView) v.findViewById(R.id.new_obterel_manage_recomed_upper_tv);
            emptyPageView = (TextView) v.findViewById(R.id.new_obterel_manage_content_null);
            finishedCard = v.findViewById(R.id.download_finished_card);
            finishedTitleText = v.findViewById(R.id.download_finished_block_title);
            finishedList = v.findViewById(R.id.download_finished_recyclerview);
            // Looks up the same id as bottomButton, so both fields point to the same button.
            bottomButtonLegacy = (Button) v.findViewById(R.id.new_obterel_manage_bottom_btn);
            recommendSixLayout = v.findViewById(R.id.rl_recommend_six);
            recommendSixList = v.findViewById(R.id.rv_bottom_recommend_six);
            // Needs recommendSixLayout and recommendSixList, which are found just above.
            initRecommendSix();
            // Offline mode hides both recommendation containers from the start. refreshTopCard and
            // onStart may change them later.
            if (PelneVioUtil.isOfflineEnabled()) {
                recommendCard.setVisibility(View.GONE);
                recommendFrame.setVisibility(View.GONE);
            } else {
                recommendCard.setVisibility(View.VISIBLE);
                recommendFrame.setVisibility(View.VISIBLE);
            }
            v.findViewById(R.id.install_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftUseUploadController.reportCount(34352, false);
                    // Runs on the background executor. All finished items known to DownloadCenter
                    // go to the install strategy in one list, and the thread then sleeps 2 s;
                    // nothing happens when there are none.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            List<DownloadItem> waitingDownload = DownloadCenter.getInstance().getFinishedItems();
                            if (waitingDownload != null && waitingDownload.size() != 0) {
                                ArrayList<DownloadItem> waitingInstall = new ArrayList<>(1);
                                for (DownloadItem item : waitingDownload) {
                                    SoftInstallReportHelper.startInstallActivity(item.packageName, item.versionName);
                                    waitingInstall.add(item);
                                }
                                InstallStrategyFactory.getInstallStrategy().install(waitingInstall);
                                try {
                                    Thread.sleep(2 * 1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
            deleteSelectedButton = (TextView) v.findViewById(R.id.btn_delete_selected);
            deleteSelectedButton.setOnClickListener(deleteSelectedClickListener);
        }
    }

    /**
     * Sets up the six-item grid, three columns wide. A pick turns the SoftItem into a DownloadItem
     * through topicLoader, puts the pick's channel into versionName, appends it to downloadItems
     * and rebuilds the cards on the main thread. topicLoader is created in onActivityCreated, so a
     * pick made before that point has no loader to use.
     */
    private void initRecommendSix() {
        recommendSixList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        RecommendController.getInstance().init(getActivity(),
                new RecommendController.SelectionListener() {
                    @Override
                    public void onItemSelected(final SoftItem item) {
                        Log.i(TAG, "onDownloadStart: ");
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                DownloadItem downloadItem = topicLoader.toDownloadItem(item);
                                downloadItem.versionName = item.channel;
                                downloadItems.add(downloadItem);
                                emptyPageView.setVisibility(View.GONE);
                                refreshDownloadLists();
                            }
                        });
                    }
                });
        // The controller's items are cleared whenever downloadItems already holds entries.
        if (!CollectionUtils.isCollectionEmpty(downloadItems)) {
            RecommendController.getInstance().clearItems();
        }
        RecommendAdapter adapter = RecommendController.getInstance().getAdapter();
        recommendSixList.setAdapter(adapter);

        // After loading, the grid is shown unless offline mode is ready; an empty load hides it.
        RecommendController.getInstance().load(new RecommendController.StateListener() {
            @Override
            public void onLoaded() {
                if (!PelneVioUtil.isOfflineReady()) {
                    SoftUseUploadController.reportCount(35032, false);
                    showRecommendSix();
                } else {
                    hideRecommendSix();
                }
            }

            @Override
            public void onEmpty() {
                hideRecommendSix();
            }
        });
    }

    /**
     * Posted to the main thread because the load callbacks may run on another thread.
     */
    private void hideRecommendSix() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                recommendSixLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showRecommendSix() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                recommendSixLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing when neither selection holds an item. The dialog cannot be cancelled, so the
     * user must press confirm or cancel; only confirm deletes.
     */
    private void showDeleteConfirmDialog() {
        if (selectedItems.isEmpty() && selectedPackageItems.isEmpty()) return;
        DialogManager.DialogBuilder builder =
                new DialogManager.DialogBuilder(getContext(), getActivity().getClass());
        builder
                .setMessageRes(R.string.obterel_manage_delete_message)
                .setTitleRes(R.string.obterel_download_center_delete_title)
                .setCancelable(false)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.obterel_manage_delete_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelected();
                            }
                        })
                .setNegativeButtonRes(R.string.obterel_manage_delete_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create(2).show();
    }

    /**
     * Cancels every selected download and package in DownloadCenter by apkMd5 and removes them
     * from the lists. The finished entries are saved back to preferences before
     * refreshDownloadLists, because refreshFinishedCard reloads from preferences; without the
     * save, deleted entries would come back. Both selections are emptied at the end.
     */
    private void deleteSelected() {
        List<String> packageNames = new ArrayList<>();
        List<DownloadItem> deleteFinishItemsList = new ArrayList<>();
        for (DownloadItem item : selectedItems) {
            packageNames.add(item.apkMd5);
            if (finishedItems != null && finishedItems.size() > 0) {
                // Each selected item removes at most one finished entry, the first with the same
                // packageName.
                for (DownloadItem fi : finishedItems) {
                    if (item.packageName.equals(fi.packageName)) {
                        deleteFinishItemsList.add(fi);
                        break;
                    }
                }
            }
        }
        if (deleteFinishItemsList.size() > 0) {
            finishedItems.removeAll(deleteFinishItemsList);
            saveInstallSuccessItems();
        }

        for (PresentItem item : selectedPackageItems) {
            packageNames.add(item.item.apkMd5);
        }

        FileLog.logInfo(toString(), "deleteSelected");
        downloadItems.removeAll(selectedItems);
        packageItems.removeAll(selectedPackageItems);
        packageAdapter.notifyDataSetChanged();

        refreshDownloadLists();
        refreshDelButton(editMode, 0);
        // downloadListener is passed along with the keys, so cancellation events for these files
        // reach this fragment's callbacks.
        DownloadCenter.getInstance().cancelTasks(downloadListener, packageNames);

        selectedItems.clear();
        selectedPackageItems.clear();

        refreshEmptyState();
    }

    /**
     * Chooses the top card's click action in onTopCardClick: 1 opens jalmeRexUrl, 2 opens the
     * detail page of wifiPackageName, 3 opens the accessibility guide. refreshTopCard and the two
     * show methods set it.
     */
    private int topCardMode = 3;

    /**
     * Outside edit mode the button is hidden. In edit mode a count of 0 or less shows the zero
     * text and disables it; a positive count shows the number and enables it.
     */
    private void refreshDelButton(boolean isEditMode, int deleteSize) {
        FileLog.logInfo(toString(), "refreshDelBtn " + isEditMode);
        if (null != deleteSelectedButton) {
            if (isEditMode) {
                deleteSelectedButton.setVisibility(View.VISIBLE);
                if (deleteSize <= 0) {
                    deleteSelectedButton.setText(getString(R.string.delete_selected_zero));
                    deleteSelectedButton.setEnabled(false);
                } else {
                    deleteSelectedButton.setText(getString(R.string.delete_selected, deleteSize));
                    deleteSelectedButton.setEnabled(true);
                }
            } else {
                deleteSelectedButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Splits downloadItems by status: FINISH goes to the wait-install card, INSTALL_SUCCESS is
     * counted separately, and every other status goes to the in-progress card. Example: RUNNING,
     * FINISH, INSTALL_SUCCESS, PAUSE gives 2 in progress and 1 waiting to install. The finished
     * card always reloads from preferences, whatever this split finds. An empty master list hides
     * the two download cards.
     */
    private void refreshDownloadLists() {
        if (downloadItems != null && downloadItems.size() > 0) {
            List<DownloadItem> inProgress = new ArrayList<>();
            List<DownloadItem> installNotFinished = new ArrayList<>();
            List<DownloadItem> installFinished = new ArrayList<>();
            for (int i = 0; i < downloadItems.size(); i++) {
                DownloadItem item = downloadItems.get(i);

                if (item.status == DownloadStatus.FINISH) {
                    installNotFinished.add(item);
                } else if (item.status == DownloadStatus.INSTALL_SUCCESS) {
                    installFinished.add(item);
                } else {
                    inProgress.add(item);
                }
            }
            refreshInProgressCard(inProgress);
            refreshWaitInstallCard(installNotFinished);
            refreshFinishedCard();
        } else {
            FileLog.logInfo(toString(), "downloadItemSize<=0, going to gone mNormalRelativeLayout");
            refreshInProgressCard(null);
            refreshWaitInstallCard(null);
            refreshFinishedCard();
        }
    }

    /**
     * Skipped when the activity is missing or finishing or the fragment is detached. Otherwise the
     * list is refilled on the main thread and the card title shows its size; an empty or null list
     * hides the card.
     */
    private void refreshInProgressCard(final List<DownloadItem> inProgress) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (inProgress != null && !inProgress.isEmpty()) {
                        normalTitleText.setText("进行中 (" + inProgress.size() + ")");
                        normalCard.setVisibility(View.VISIBLE);
                        inProgressItems.clear();
                        inProgressItems.addAll(inProgress);
                        inProgressAdapter.notifyDataSetChanged();
                    } else {
                        normalCard.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Checks only that an activity exists; the other card refreshers also check finishing and
     * isAdded.
     */
    private void refreshWaitInstallCard(final List<DownloadItem> installNotFinished) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (installNotFinished != null && !installNotFinished.isEmpty()) {
                        finishedTitleText.setText("待安装 (" + installNotFinished.size() + ")");
                        finishedCard.setVisibility(View.VISIBLE);
                        waitInstallItems.clear();
                        waitInstallItems.addAll(installNotFinished);
                        waitInstallAdapter.notifyDataSetChanged();
                    } else {
                        finishedCard.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the finished card from the preference list on the main thread, replacing
     * finishedItems. An empty preference list hides the card.
     */
    private void refreshFinishedCard() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    List<DownloadItem> installFinished = loadInstallSuccessItems();
                    if (installFinished.size() > 0) {
                        installSuccessText.setText("已完成 (" + installFinished.size() + ")");
                        installSuccessCard.setVisibility(View.VISIBLE);
                        finishedItems.clear();
                        finishedItems.addAll(installFinished);
                        installedSuccessAdapter.notifyDataSetChanged();
                    } else {
                        installSuccessCard.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void saveInstallSuccessItems() {
        ArrayList<String> installedItems = new ArrayList<>();
        for (DownloadItem item : finishedItems) {
            installedItems.add(item.appName + "@@@" + item.packageName + "@@@" + item.iconUrl);
        }
        SharedPrefsSettings.getInstance().putStringList("INSTALL_SUCCESS_ITEMS", installedItems);
    }

    private List<DownloadItem> loadInstallSuccessItems() {
        ArrayList<String> installedItems = SharedPrefsSettings.getInstance().getStringList("INSTALL_SUCCESS_ITEMS");
        List<DownloadItem> items = new ArrayList<>();
        if (installedItems != null && !installedItems.isEmpty()) {
            for (String item : installedItems) {
                String[] itemParams = item.split("@@@");
                if (itemParams != null && itemParams.length >= 3) {
                    DownloadItem installSuccessItem = new DownloadItem();
                    installSuccessItem.appName = itemParams[0];
                    installSuccessItem.packageName = itemParams[1];
                    installSuccessItem.iconUrl = itemParams[2];
                    installSuccessItem.status = DownloadStatus.INSTALL_SUCCESS;
                    items.add(installSuccessItem);
                }
            }
        }
        return items;
    }

    /**
     * Reports only when edit mode is switched on, and posts EditModeEvent only when it is switched
     * off.
     */
    public void toggleEditMode() {
        if (!editMode) {
            SoftUseUploadController.reportCount(34487, false);
        }

        editMode = !editMode;
        refreshEditState();
        if (!editMode) EventBus.getDefault().post(new EditModeEvent());
        refreshDownloadLists();
    }

    /**
     * Leaving edit mode clears selectedItems but not selectedPackageItems.
     */
    private void refreshEditState() {
        if (!editMode) {
            selectedItems.clear();
        }
        refreshTopRightButtons(editMode);
        refreshDelButton(editMode, selectedItems.size() + selectedPackageItems.size());
    }

    /**
     * Each adapter is null-checked because this can run before onActivityCreated has built them.
     */
    private void refreshTopRightButtons(boolean isEditMode) {
        FileLog.logInfo(toString(), "refreshTopRight " + isEditMode);

        if (packageAdapter != null) {
            packageAdapter.setSelectionMode(isEditMode);
            packageAdapter.notifyDataSetChanged();
        }
        if (inProgressAdapter != null) {
            inProgressAdapter.setSelectionMode(isEditMode);
            inProgressAdapter.notifyDataSetChanged();
        }
        if (waitInstallAdapter != null) {
            waitInstallAdapter.setSelectionMode(isEditMode);
            waitInstallAdapter.notifyDataSetChanged();
        }
        if (installedSuccessAdapter != null) {
            installedSuccessAdapter.setSelectionMode(isEditMode);
            installedSuccessAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    private boolean isFromSyncinit = false;

    /**
     * SyncinitActivity is recognised by the simple class name of the host activity. The flag is
     * reset first so a fresh attach never keeps an old value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FileLog.logInfo(TAG, "onAttach");
        isFromSyncinit = false;

        if (getActivity().getClass().getSimpleName().equals("SyncinitActivity")) {
            isFromSyncinit = true;
        }
    }

    /**
     * Drops pending expose messages and quits the expose thread's looper, then unregisters from
     * DownloadCenter and the WiFi receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isFromSyncinit = false;
        if (null != handler) {
            handler.removeMessages(1);
            handler.getLooper().quit();
        }
        DownloadCenter.getInstance().removeListener(downloadListener);
        ObteRelUsageReporter.clearObteRel();
        if (wifiSignalReceiver != null) {
            wifiSignalReceiver.unregister();
        }
    }

    /**
     * Restores edit-mode buttons, the offline banner and the empty page on each return. Outside
     * edit mode EventBus also gets an EditModeEvent.
     */
    @Override
    public void onResume() {
        FileLog.logInfo(TAG, "onResume");
        super.onResume();
        paused = false;
        refreshTopRightButtons(editMode);
        refreshDelButton(editMode, selectedItems.size() + selectedPackageItems.size());
        refreshOfflineBanner();
        refreshEmptyState();
        if (!editMode) EventBus.getDefault().post(new EditModeEvent());
    }


    /**
     * Asks AppPackageSyncer for fresh download and package lists and copies status, progress and
     * sizes into the first master entry with the same package and a different status. j always
     * equals i2. Example: master [A RUNNING, B PAUSE] with fresh B FINISH gives
     * refreshItemState(1, B, true, MODE_LIST). An entry whose status already matches is passed
     * over, so a later duplicate of the same package can still be updated.
     */
    @Override
    public void onStart() {
        super.onStart();
        FileLog.logInfo(TAG, "onRestart");

        accessibilityHelper = new AccessibilityGuideLogic();
        if (downloadCenterHelper == null) {
            downloadCenterHelper = new AppPackageSyncer();
        }
        List<DownloadItem> list = new ArrayList<>();
        List<PresentItem> list2 = new ArrayList<>();
        downloadCenterHelper.onItemsFiltered(list, list2);
        Log.i("awinddsktest", "center dowloadcenter:" + DownloadCenter.getInstance().hashCode());
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                DownloadItem item = list.get(i);
                Log.i("awinddsktest", item.appName + " " + item.status);
                int i2 = 0;
                int j = 0;
                while (i2 < downloadItems.size()) {
                    DownloadItem item1 = downloadItems.get(i2);
                    if (!item.packageName.equals(item1.packageName) || item.status == item1.status) {
                        j++;
                        i2++;
                        continue;
                    }
                    item1.status = item.status;
                    item1.progress = item.progress;
                    item1.downloadedSize = item.downloadedSize;
                    item1.fileSize = item.fileSize;
                    refreshItemState(j, item1, true, MODE_LIST);
                    Log.i("awinddsktest", "进行刷新");
                    break;
                }
            }
        }

        if (list2.size() > 0) {
            for (int i = 0; i < list2.size(); i++) {
                PresentItem item2 = list2.get(i);
                int i2 = 0;
                int j = 0;
                while (i2 < packageItems.size()) {
                    PresentItem item3 = packageItems.get(i2);
                    if (!item2.item.packageName.equals(item3.item.packageName)
                            || item2.item.status == item3.item.status) {
                        j++;
                        i2++;
                        continue;
                    }
                    item3.item.status = item2.item.status;
                    item3.item.progress = item2.item.progress;
                    item3.item.downloadedSize = item2.item.downloadedSize;
                    item3.item.fileSize = item2.item.fileSize;
                    refreshItemState(j, item3.item, true, MODE_PACKAGE);
                    Log.i("awinddsktest", "进行刷新");
                    break;
                }
            }
        }
        // Inside SyncinitActivity the top card is worked out from config; elsewhere the
        // recommendation frame takes its place.
        if (isFromSyncinit) {
            refreshTopCard();
        } else {
            recommendFrame.setVisibility(View.VISIBLE);
            recommendCard.setVisibility(View.GONE);
        }

        if (AccessibilityGuideLogic.getServiceConnected()) {
            SoftUseUploadController.reportCount(34050, false);
        }

        refreshEmptyState();
        FileLog.logInfo(toString(), "onStart ");

        // Each start leaves edit mode, which also clears selectedItems through refreshEditState.
        editMode = false;
        refreshEditState();
        refreshDownloadLists();
    }


    /**
     * topicLoader is created before syncManageCenter and before any adapter is bound, because the
     * expose handler and the recommend picks use it. The list views are found through the activity
     * rather than the fragment's own view.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        FileLog.logInfo(toString(), "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        topicLoader = new ManageCenterStore(this.topicListener);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // An unknown or absent extra falls back to RECOVER.
            entrySource = ObterelEntryScene.fromInt(intent.getIntExtra(ObterelManageCenterFragment.EXTRAS_FROM, ObterelEntryScene.RECOVER.toInt()));
            jumpFromRemindNotification = intent.getBooleanExtra("JUMP_FROM_REMIND_INSTALL_NOTIFICATION", false);
            if (intent.getBooleanExtra("JUMP_FROM_BG_DAILY_CHECK", false)) {
                SoftUseUploadController.reportCount(35315, false);
            }
        }
        if (jumpFromRemindNotification) {
            SoftUseUploadController.reportCount(33468, false);
            SoftUseUploadController.reportCount(32498, false);
        }

        normalListView = (RecyclerView) getActivity().findViewById(R.id.new_obterel_manage_normal_listview);
        normalListView.setHasFixedSize(true);
        normalListView.setNestedScrollingEnabled(false);
        packageListView = (RecyclerView) getActivity().findViewById(R.id.new_obterel_manage_package_listview);
        packageListView.setHasFixedSize(true);
        packageListView.setNestedScrollingEnabled(false);
        singleRecommendCard = new ObterelSingleRecommendCard(getActivity());
        singleRecommendCard.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecommendDetail();
            }
        });
        if (isFromSyncinit) {
            topCardMode = 3;
        }
        // On first creation topRecommendPackage has not been set yet; logShownPackage returns
        // early for an empty name.
        if (PelneVioUtil.isOfflineEnabled() || DataHandleUtils.isInstalledPackage(topRecommendPackage)) {
            singleRecommendCard.setVisibility(View.GONE);
        } else {
            singleRecommendCard.setVisibility(View.VISIBLE);
            logShownPackage(topRecommendPackage);
        }
        normalLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        // Each DownloadItemAdapter wraps its own backing list and shares downloadItemListener. All
        // three use selectedItems to decide which rows look checked.
        inProgressAdapter = new DownloadItemAdapter(getActivity(), inProgressItems, downloadItemListener, ObterelManageCenterFragment.MODE_LIST);
        inProgressAdapter.setSelectionChecker(new DownloadItemAdapter.SelectionChecker() {
            @Override
            public boolean isSelected(DownloadItem item) {
                return selectedItems.contains(item);
            }
        });
        normalListView.setLayoutManager(normalLayoutManager);
        normalListView.setAdapter(inProgressAdapter);
        normalListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        waitInstallAdapter = new DownloadItemAdapter(getActivity(), waitInstallItems, downloadItemListener, ObterelManageCenterFragment.MODE_LIST);
        waitInstallAdapter.setSelectionChecker(new DownloadItemAdapter.SelectionChecker() {
            @Override
            public boolean isSelected(DownloadItem item) {
                return selectedItems.contains(item);
            }
        });
        finishedList.setHasFixedSize(true);
        finishedList.setNestedScrollingEnabled(false);
        LinearLayoutManager finishedLayoutManager = new LinearLayoutManager(getActivity());
        finishedList.setLayoutManager(finishedLayoutManager);
        finishedList.setAdapter(waitInstallAdapter);


        installedSuccessAdapter = new DownloadItemAdapter(getActivity(), finishedItems, downloadItemListener, ObterelManageCenterFragment.MODE_LIST);
        installedSuccessAdapter.setSelectionChecker(new DownloadItemAdapter.SelectionChecker() {
            @Override
            public boolean isSelected(DownloadItem item) {
                return selectedItems.contains(item);
            }
        });
        installSuccessList.setHasFixedSize(true);
        installSuccessList.setNestedScrollingEnabled(false);
        LinearLayoutManager installSuccessLayoutManager = new LinearLayoutManager(getActivity());
        installSuccessList.setLayoutManager(installSuccessLayoutManager);
        installSuccessList.setAdapter(installedSuccessAdapter);

        packageLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        packageAdapter = new ManageItemAdapter(getActivity(), packageItems, packageItemListener, ObterelManageCenterFragment.MODE_PACKAGE, 0);
        packageListView.setLayoutManager(packageLayoutManager);
        packageListView.setAdapter(packageAdapter);

        // A package row counts as checked when its DownloadItem equals the item inside any
        // selected PresentItem.
        packageAdapter.setSelectionChecker(new DownloadItemAdapter.SelectionChecker() {
            @Override
            public boolean isSelected(DownloadItem item) {
                for (PresentItem presentItem : selectedPackageItems) {
                    if (presentItem.item.equals(item)) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Registering before syncManageCenter means the store's first data arrives after the file
        // callbacks are already in place.
        DownloadCenter.getInstance().addListener(downloadListener);
        topicLoader.syncManageCenter();
        ObterelManageCenterFragment.ExposeHandlerThread softExposeThread = new ObterelManageCenterFragment.ExposeHandlerThread("ExposeHandleThread");
        // The thread must be started before getLooper; HandlerThread.getLooper returns null for a
        // thread that is not alive.
        softExposeThread.start();
        // The thread itself is the Handler.Callback, so messages are handled on it, away from the
        // main thread.
        handler = new Handler(softExposeThread.getLooper(), softExposeThread);
        installManager = new InstallCenter();
        SoftUseUploadController.reportCount(32497, false);
        BusinessStreamUpdater.update();
        bottomButtonLegacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomButtonClick();
            }
        });
        recommendCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopCardClick();
            }
        });
        // The WiFi signal receiver is registered only outside SyncinitActivity.
        initPelneVioBanner();
        if (!isFromSyncinit) {
            registerWifiSignalReceiver();
        }
    }

    private View pelneVioBanner;
    private TextView pelneVioRemindWord;
    /**
     * Version level that turns the offline banner green. It stays 0 when the banner is not set up,
     * so refreshOfflineBanner from onResume then treats any non-negative version as reached.
     */
    private int pelneVioThreshold;

    /**
     * Shows the banner only when offline mode is both enabled and strict. The threshold starts at
     * 15 and takes the restore parameters' threshold when that value is 0 or more. A click reports
     * whether the current version has reached the threshold and opens the software box.
     */
    private void initPelneVioBanner() {
        pelneVioBanner = getActivity().findViewById(R.id.offline_alliance_state_banner);
        pelneVioRemindWord = getActivity().findViewById(R.id.offline_alliance_state_remind_word);
        if (PelneVioUtil.isOfflineEnabled() && PelneVioUtil.isOfflineStrict()) {
            pelneVioBanner.setVisibility(View.VISIBLE);
            pelneVioBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PelneVioUtil.getOfflineVersion() >= pelneVioThreshold) {
                        SoftUseUploadController.reportCount(34477, false);
                    } else {
                        SoftUseUploadController.reportCount(34476, false);
                    }
                    SoftwareBoxActivityV3.jump2Me(getActivity(), ObterelEntryScene.DOWNLOAD_CENTER);
                }
            });
            pelneVioThreshold = 15;
            RestoreParamsProvider restoreParamsProvider = new RestoreParamsProvider();
            RestoreParams restoreParams = restoreParamsProvider.getRestoreParams();
            if (restoreParams != null && restoreParams.threshold >= 0) {
                pelneVioThreshold = restoreParams.threshold;
            }
            refreshOfflineBanner();
            SalesReporter.getInstance().startReportService();
        } else {
            pelneVioBanner.setVisibility(View.GONE);
        }

    }

    /**
     * Example with threshold 15: version 12 gives the orange background and its counter; version
     * 15 or more gives green.
     */
    private void refreshOfflineBanner() {
        int offlineVersion = PelneVioUtil.getOfflineVersion();
        pelneVioRemindWord.setText(getString(R.string.offline_alliance_valid_installation_remind_text, offlineVersion));
        if (offlineVersion >= pelneVioThreshold) {
            SoftUseUploadController.reportCount(34475, false);
            pelneVioBanner.setBackgroundResource(R.drawable.bg_green_gradient_round);
        } else {
            SoftUseUploadController.reportCount(34474, false);
            pelneVioBanner.setBackgroundResource(R.drawable.bg_orange_gradient_round);
        }
    }

    /**
     * Logs the shown package and reports a counter for two fixed package names; an empty name does
     * nothing.
     */
    private void logShownPackage(String packageName) {

        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        FileLog.logInfo("MyObterelManageCenter", "show:" + packageName);
        if (packageName.equals("android.lite.clean")) {
            SoftUseUploadController.reportCount(34770, false);
        } else if (packageName.equals("com.tencent.qqpimsecure")) {
            SoftUseUploadController.reportCount(34765, false);
        }
    }

    /**
     * Reads topicInfo.apps.get(0), which handleTopicLoaded sets before showing the card. The
     * channel goes into developer, with a fixed id when the channel is empty, and the scene is
     * DOWNLOAD_CENTER_TOP_RECOMMEND.
     */
    private void openRecommendDetail() {
        SoftUseUploadController.reportCount(31653, false);
        SoftItem item = new SoftItem();
        item.packageName = topicInfo.apps.get(0).packageName;
        item.language = topicInfo.apps.get(0).extraInfo;
        item.extraOne = topicInfo.apps.get(0).downloadUrl;
        item.extraText = topicInfo.apps.get(0).reason;
        item.name = topicInfo.apps.get(0).appName;
        item.developer = topicInfo.apps.get(0).channel;
        item.downloadSource = DownloadScene.DOWNLOAD_CENTER_TOP_RECOMMEND;
        if (TextUtils.isEmpty(item.developer)) {
            item.developer = "5000047";
        }
        FileLog.logInfo("MyObterelManageCenter", "click Enter: " + item.packageName);

        if (!TextUtils.isEmpty(item.packageName)) {
            if (item.packageName.equals("android.lite.clean")) {
                SoftUseUploadController.reportCount(34771, false);
            } else if (item.packageName.equals("com.tencent.qqpimsecure")) {
                SoftUseUploadController.reportCount(34766, false);
            }
        }
        ObterelSoftwareDetailActivity.jumpToMe(getActivity(), item, entrySource, 0);
    }

    /**
     * Recomputes every card and the empty page. Inside SyncinitActivity, an empty page advances
     * the flow through listener.toNextStep(), so each call that finds all three lists empty advances
     * it again.
     */
    private void refreshEmptyState() {
        FileLog.logInfo(toString(), "handleContent");
        // Rebuilds the download cards first so their visibility matches the lists before the empty
        // check below.
        refreshDownloadLists();
        if (null != packageItems) {
            if (packageItems.size() > 0) {
                // The title starts with the number of available packages.
                packageTitleText.setText(packageItems.size() + "款新机福利可领取");
                packageCard.setVisibility(View.VISIBLE);
                packageListView.setVisibility(View.VISIBLE);
                packageTitleText.setVisibility(View.VISIBLE);
            } else {
                packageCard.setVisibility(View.GONE);
                packageListView.setVisibility(View.GONE);
                packageTitleText.setVisibility(View.GONE);
            }
        }
        // The check uses the master download list and the finished list, not the card lists built
        // from them.
        if (packageItems.size() == 0 && downloadItems.size() == 0 && finishedItems.size() == 0) {
            FileLog.logInfo(toString(), "both lists are empty, going to show empty page");
            emptyPageView.setVisibility(View.VISIBLE);
            if (isFromSyncinit) {
                listener.toNextStep();
            }
        } else {
            FileLog.logInfo(toString(), "going to GONE empty page");
            emptyPageView.setVisibility(View.GONE);
        }
    }

    /**
     * The positive button opens the system settings through SettingsLauncher.
     */
    private void showNetErrorDialog() {
        DialogManager.DialogBuilder builder = null;
        builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setMessageRes(R.string.dialog_net_access_err)
                .setTitleRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(getActivity());
                    }
                });
        builder.create(1).show();
    }

    /**
     * Shown by startDownload when storage is unavailable; OK only dismisses it.
     */
    private void showNoSdcardDialog() {
        DialogManager.DialogBuilder builder = null;
        builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setMessageRes(R.string.obterel_not_sdcard)
                .setTitleRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(1).show();

    }


    /**
     * Sets status and wifiOnly on the shown item and queues a copy in DownloadCenter. A storage
     * error sets NORMAL and shows the no-sdcard dialog; low space sets FAIL with a toast. The
     * finally block always repaints the row. Example: the wait-for-WiFi choice passes nonWifi
     * false and PAUSE, giving wifiOnly true and a paused queued task.
     */
    private void startDownload(final DownloadItem item, boolean nonWifi, final int position,
                               DownloadStatus status, int downloadMode) {
        try {
            item.status = status;
            item.wifiOnly = !nonWifi;
            List<DownloadItem> itemList = new ArrayList<>();
            itemList.add(new DownloadItem(item));
            DownloadCenter.getInstance().addNormalDownloadTasks(itemList);
        } catch (StorageUnavailableException e) {
            SoftUseUploadController.reportCount(31186, false);
            item.status = DownloadStatus.NORMAL;

            showNoSdcardDialog();
        } catch (InsufficientSpaceException e) {
            SoftUseUploadController.reportCount(31187, false);
            Toast.makeText(getActivity(), getString(R.string.obterel_storage_not_enough, item.appName),
                    Toast.LENGTH_SHORT).show();
            item.status = DownloadStatus.FAIL;
        } finally {
            refreshItemState(position, item, true, downloadMode);
        }
    }

    /**
     * Confirm waits for WiFi: position 3, then startDownload with nonWifi false and PAUSE, so
     * wifiOnly is true. The other button downloads now, passing nonWifi true so wifiOnly is false,
     * with WAITING. The size shown is fileSize / 1024; for example 5,242,880 bytes is passed as
     * 5120.
     */
    private void showSmartDownloadDialog(final DownloadItem item, final boolean nonWifi,
                                         final int position, final int downloadMode) {

        SoftUseUploadController.reportCount(31792, false);
        DialogManager.DialogBuilder builder = null;
        builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setMessageRes(R.string.obterel_smart_download_message)
                .setTitleRes(R.string.str_warmtip_title)
                .setCancelable(false)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(31794, false);
                        dialog.dismiss();
                        item.position = 3;
                        startDownload(item, false, position, DownloadStatus.PAUSE, downloadMode);
                    }
                })
                .setNegativeButton(getString(R.string.obterel_smart_download_immediately,
                        FileSizeFormat.formatSizeMinimal(item.fileSize / 1024L)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SoftUseUploadController.reportCount(31793, false);
                                dialog.dismiss();
                                startDownload(item, nonWifi, position, DownloadStatus.WAITING,
                                        downloadMode);
                            }
                        });
        builder.create(2).show();
    }

    private DeleteSelectedClickListener deleteSelectedClickListener = new DeleteSelectedClickListener();

    /**
     * Checks the view id, so only the delete button opens the confirm dialog.
     */
    private class DeleteSelectedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_delete_selected) {
                SoftUseUploadController.reportCount(34488, false);
                showDeleteConfirmDialog();
            }
        }
    }

    /**
     * Reports one add operation of kind RECOVER_SW through OperationReporter.
     */
    private void reportRecoverSoftware() {
        BelnoNorOperationObject operationObject = new BelnoNorOperationObject();
        operationObject.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
        operationObject.action = BelnoNorOperationObject.OperationAction.ADD;
        OperationReporter.report(7, operationObject);
    }

    /**
     * Always reports one general start counter, then scene-specific reports. Each scene group
     * passes a different second argument to addObteRelItem and a different counter id. The two
     * gift scenes and the default use the legacy call, which takes no traceId or position.
     */
    private void reportDownloadStart(DownloadItem item) {
        SoftUseUploadController.reportCount(30910, false);
        switch (item.scene) {
            case OBTEREL_TOPIC_CARD:
            case MORE:
            case OBTEREL_SEARCH_RESULT:
            case OBTEREL_SEARCH_SUGGESTION:
            case OBTEREL_SOFT_LIST:
            case OBTEREL_GAME_CLASSIFY:
            case OBTEREL_TOOL_CLASSIFY:
            case OBTEREL_SOCIAL_CLASSIFY:
            case OBTEREL_LIFE_CLASSIFY:
            case OBTEREL_MOST_USEFUL:
            case OBTEREL_MOST_USEFUL_RECOVER:
            case OBTEREL_TOP_RECOMMEND:
            case OBTEREL_SINGLE_CARD:
            case OBTEREL_PHONE_NEED:
            case OBTEREL_SEARCH_RECOVER:
            case OTHER:
            case OBTEREL_BANNER:
                ObteRelUsageReporter.addObteRelItem(1, 1, item.appName, item.packageName, item.versionName, item.versionCode, item.sourceName, item.paused, false, item.fileSize, item.downloadUrl, item.recommendId, item.salesId, item.extraInfo, item.reportInfo, item.traceId, item.position);
                SoftUseUploadController.reportCountWithParam(30882, ReportKeyBuilder.buildReportKey(entrySource, item.position, item.packageName, item.pageTitle, RcmReportItem.DisplayStyle.GRID, item.paused), false);
                SoftUseUploadController.reportCount(30720, false);
                reportRecoverSoftware();
                break;
            case SYNC_INIT:
            case SYNCINIT_SOFT_TOP_RECOMMEND:
            case SYNCINIT_SOFT_ALONE_RECOMMEND:
            case SYNCINIT_FOR_RECOVER_RECOMMEND:
            case SYNCINIT_FOR_SINGLE_GAME:
            case SYNCINIT_RUNFLOW_RECOVER:
            case SYNCINIT_RUNFLOW_RECOMMEND:
                ObteRelUsageReporter.addObteRelItem(1, 7, item.appName, item.packageName, item.versionName, item.versionCode, item.sourceName, item.paused, false, item.fileSize, item.downloadUrl, item.recommendId, item.salesId, item.extraInfo, item.reportInfo, item.traceId, item.position);
                SoftUseUploadController.reportCountWithParam(30876, ReportKeyBuilder.buildReportKey(entrySource, item.position, item.packageName, item.pageTitle, RcmReportItem.DisplayStyle.GRID, item.paused), false);
                SoftUseUploadController.reportCount(30942, false);
                SoftUseUploadController.reportCount(30720, false);
                reportRecoverSoftware();
                break;
            case UPDATE:
            case OBTEREL_MOST_USEFUL_UPDATE:
                ObteRelUsageReporter.addObteRelItem(1, 2, item.appName, item.packageName, item.versionName, item.versionCode, item.sourceName, item.paused, false, item.fileSize, item.downloadUrl, item.recommendId, item.salesId, item.extraInfo, item.reportInfo, item.traceId, item.position);
                SoftUseUploadController.reportCount(30733, false);
                SoftUseUploadController.reportCountWithParam(30936, ReportKeyBuilder.buildReportKey(entrySource, item.position, item.packageName, item.pageTitle, RcmReportItem.DisplayStyle.LIST, item.paused), false);
                break;
            case TOPIC:
            case DOWNLOAD_CENTER_RECOMMEND:
                SoftUseUploadController.reportCount(30970, false);
                ObteRelUsageReporter.addObteRelItem(1, 8, item.appName, item.packageName, item.versionName, item.versionCode, item.sourceName, item.paused, false, item.fileSize, item.downloadUrl, item.recommendId, item.salesId, item.extraInfo, item.reportInfo, item.traceId, item.position);
                SoftUseUploadController.reportCountWithParam(30930, ReportKeyBuilder.buildReportKey(entrySource, item.position, item.packageName, item.pageTitle, RcmReportItem.DisplayStyle.LIST, item.paused), false);
                SoftUseUploadController.reportCount(30720, false);
                reportRecoverSoftware();
                break;
            case YYB_PRESENT:
                SoftUseUploadController.reportCount(34035, false);
                ObteRelUsageReporter.addObteRelItemLegacy(1, 7, item.appName, item.packageName, item.versionName, item.versionCode, item.sourceName, item.paused, false, item.fileSize, item.downloadUrl, item.recommendId, item.salesId, item.extraInfo, item.reportInfo);
                SoftUseUploadController.reportCountWithParam(30876, ReportKeyBuilder.buildReportKey(entrySource, item.position, item.packageName, item.pageTitle, RcmReportItem.DisplayStyle.GRID, item.paused), false);
                break;
            case GIFT_CENTER_YYB:
                SoftUseUploadController.reportCount(34577, false);
                ObteRelUsageReporter.addObteRelItemLegacy(1, 3, item.appName, item.packageName, item.versionName, item.versionCode, item.sourceName, item.paused, false, item.fileSize, item.downloadUrl, item.recommendId, item.salesId, item.extraInfo, item.reportInfo);
                SoftUseUploadController.reportCountWithParam(30882, ReportKeyBuilder.buildReportKey(entrySource, item.position, item.packageName, item.pageTitle, RcmReportItem.DisplayStyle.GRID, item.paused), false);
                break;
            default:
                ObteRelUsageReporter.addObteRelItemLegacy(1, 3, item.appName, item.packageName, item.versionName, item.versionCode, item.sourceName, item.paused, false, item.fileSize, item.downloadUrl, item.recommendId, item.salesId, item.extraInfo, item.reportInfo);
                SoftUseUploadController.reportCountWithParam(30882, ReportKeyBuilder.buildReportKey(entrySource, item.position, item.packageName, item.pageTitle, RcmReportItem.DisplayStyle.GRID, item.paused), false);
                break;
        }
    }

    /**
     * MODE_LIST ignores position and lets the in-progress and wait-install adapters find the item.
     * Package mode finds the row from position minus the first visible index: with first visible 4
     * and position 6 it uses child 2. A row above the screen (negative offset) is skipped; when no
     * view holder is found the whole package list is notified. Nothing runs when the activity is
     * gone or finishing.
     */
    private void refreshItemState(final int position, final DownloadItem item, final boolean logicChanged, final int downloadMode) {
        FileLog.logInfo(toString(), "handleState " + position + " " + item);
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (downloadMode == MODE_LIST) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inProgressAdapter.updateItem(item);
                        waitInstallAdapter.updateItem(item);
                    }
                });
            } else {
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                int firstVisiablePosition = packageLayoutManager.findFirstVisibleItemPosition();
                                if (position - firstVisiablePosition >= 0) {
                                    View child = packageListView.getChildAt(position - firstVisiablePosition);
                                    ManageItemAdapter.ManageItemViewHolder viewHolder = null;
                                    if (child != null && packageListView.getChildViewHolder(child) != null) {
                                        viewHolder = (ManageItemAdapter.ManageItemViewHolder) packageListView.getChildViewHolder(child);
                                    }
                                    if (viewHolder != null) {
                                        packageAdapter.bindItemState(viewHolder, item, downloadMode);
                                    } else {
                                        packageAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Mode 3 opens the accessibility guide when the service is not connected; otherwise it only
     * shows a toast.
     */
    private void onTopCardClick() {
        switch (topCardMode) {
            case 1:
                if (jalmeRexUrl != null) {
                    openWebPage(getActivity(), jalmeRexUrl);
                    SoftUseUploadController.reportCount(34074, false);
                }
                break;
            case 2:
                {
                    SoftUseUploadController.reportCount(31653, false);
                    SoftUseUploadController.reportCount(34072, false);
                    SoftItem item = new SoftItem();
                    // Falls back to a fixed package name when the config gave none.
                    if (wifiPackageName != null) {
                        item.packageName = wifiPackageName;
                    } else {
                        item.packageName = "com.tencent.wifimanager";
                    }
                    ObterelSoftwareDetailActivity.jumpToMe(getActivity(), item, entrySource, 0);
                    break;
                }
            case 3:
                {
                    if (!AccessibilityGuideLogic.getServiceConnected()) {
                        SoftUseUploadController.reportCount(34049, false);
                        startActivity(new Intent(getActivity(), OpenOpenAccessibilityHelperActivity.class));
                        break;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("您已开启省心装", 0);
                        }
                    });
                    break;
                }
            default:
                break;
        }
    }

    public void openWebPage(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", !url.contains("http") && !url.contains("https") ? "http://" + url : url);
        bundle.putBoolean("jsenabled", true);
        bundle.putString("title", "腾讯大王卡");
        BelnoNorWebViewActivity.jumpToMe(context, bundle);
    }

    /**
     * Counts START, RUNNING and WAITING entries in both master lists and shows the floating
     * download window with that count, if any. For the three listed page types it reports a
     * counter and moves the flow to its next step.
     */
    private void onBottomButtonClick() {
        int downloadingCount = 0;
        for (DownloadItem item : downloadItems) {
            if (item.status != DownloadStatus.START
                    && item.status != DownloadStatus.RUNNING
                    && item.status != DownloadStatus.WAITING) {
                continue;
            }
            downloadingCount++;
        }
        for (PresentItem presentItem : packageItems) {
            if (presentItem.item.status != DownloadStatus.START
                    && presentItem.item.status != DownloadStatus.RUNNING
                    && presentItem.item.status != DownloadStatus.WAITING) {
                continue;
            }
            downloadingCount++;
        }
        if (downloadingCount > 0) {
            DownloadFloatWindow.showDownloadFloat(getActivity(), downloadingCount);
        }
        if (getPageType() == SyncinitBaseFragment.PageType.TYPE_WAIT_FOR_WIFI) {
            SoftUseUploadController.reportCount(32448, false);
            listener.toNextStep();
        } else if (getPageType() == SyncinitBaseFragment.PageType.TYPE_SOFT_DOWNLOAD_WIFI) {
            SoftUseUploadController.reportCount(32446, false);
            listener.toNextStep();
        } else if (getPageType() == SyncinitBaseFragment.PageType.TYPE_SOFT_DOWNLOAD_MOBILE) {
            SoftUseUploadController.reportCount(32446, false);
            listener.toNextStep();
        }
    }

    /**
     * Runs only in SyncinitActivity. When the entry scene is not MIUI_MAIN, config and the device
     * state pick the card: without WiFi, a missing manager app leads to the WiFi card when
     * appSwitch is on, otherwise to the web card when wkSwitch is on. On WiFi the web card wins
     * when wkSwitch is on. Example: accessibility off, 2 items, no WiFi, manager app installed,
     * wkSwitch on gives mode 1. A card that cannot be shown is hidden, and isTopCardAllowed can
     * hide it at the end.
     */
    private synchronized void refreshTopCard() {
        RecommendConfig config = new RecommendConfigLoader().loadConfig();
        // For the MIUI_MAIN entry the recommendation frame is shown instead and the card hidden.
        if (entrySource != ObterelEntryScene.MIUI_MAIN) {
            recommendFrame.setVisibility(View.GONE);
            recommendCard.setVisibility(View.VISIBLE);
            if (AccessibilityGuideLogic.getServiceConnected()) {
                if (!isWifiConnected()) {
                    if (!isWifiManagerInstalled()) {
                        if (config.appSwitch) {
                            showWifiTopCard(config);
                        } else {
                            recommendCard.setVisibility(View.GONE);
                        }
                    } else if (config.wkSwitch) {
                        showJalmeRexTopCard(config);
                    } else {
                        recommendCard.setVisibility(View.GONE);
                    }
                } else if (config.wkSwitch) {
                    showJalmeRexTopCard(config);
                } else if (!new LocalAppScanner(AppContext.context).isPackageInstalled("com.tencent.wifimanager")) {
                    if (config.appSwitch) {
                        showWifiTopCard(config);
                    } else {
                        recommendCard.setVisibility(View.GONE);
                    }
                } else {
                    recommendCard.setVisibility(View.GONE);
                }
            } else {
                SoftUseUploadController.reportCount(34048, false);
                // Without accessibility the mode starts at 3. With 3 or more packages plus
                // downloads, the card is shown in that mode and no other card is tried.
                topCardMode = 3;
                recommendFrame.setVisibility(View.GONE);
                if (packageItems.size() + downloadItems.size() >= 3) {
                    recommendCard.setVisibility(View.VISIBLE);
                } else if (!isWifiConnected()) {
                    if (!isWifiManagerInstalled()) {
                        if (config.appSwitch) {
                            showWifiTopCard(config);
                        } else {
                            recommendCard.setVisibility(View.GONE);
                        }
                    } else if (config.wkSwitch) {
                        showJalmeRexTopCard(config);
                    } else {
                        recommendCard.setVisibility(View.GONE);
                    }
                } else if (config.wkSwitch) {
                    showJalmeRexTopCard(config);
                } else if (!isWifiManagerInstalled()) {
                    if (config.appSwitch) {
                        showWifiTopCard(config);
                    } else {
                        recommendCard.setVisibility(View.GONE);
                    }
                } else {
                    recommendCard.setVisibility(View.GONE);
                }
            }
            if (!isTopCardAllowed()) {
                recommendCard.setVisibility(View.GONE);
            }
        } else {
            recommendFrame.setVisibility(View.VISIBLE);
            recommendCard.setVisibility(View.GONE);
        }
    }

    private boolean isWifiConnected() {
        return NetworkUtil.getNetworkType() == NetworkType.WIFI;
    }

    private boolean isWifiManagerInstalled() {
        return new LocalAppScanner(AppContext.context).isPackageInstalled("com.tencent.wifimanager");
    }

    /**
     * Sets mode 1, so onTopCardClick opens jalmeRexUrl. A configured icon URL is loaded if
     * present, otherwise the bundled icon.
     */
    private void showJalmeRexTopCard(RecommendConfig config) {
        topCardMode = 1;
        recommendUpperText.setText(config.wkTitle);
        jalmeRexUrl = config.wkJumpUrl;
        recommendCardButton.setText(config.wkBtn);
        if (config.wkIcon != null) {
            Glide.with(getActivity()).load(config.wkIcon).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    topIconView.setBackgroundDrawable(drawable);
                }
            });
        } else {
            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.new_soft_manage_top_wangka))
                    .into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    topIconView.setBackgroundDrawable(drawable);
                }
            });
        }
        SoftUseUploadController.reportCount(34073, false);
    }

    /**
     * Sets mode 2 so a click opens the detail page of the configured package. A configured icon
     * URL is loaded if present, otherwise the bundled icon.
     */
    private void showWifiTopCard(RecommendConfig config) {
        topCardMode = 2;
        recommendUpperText.setText(config.appTitle);
        wifiPackageName = config.appPkgName;
        recommendCardButton.setText(config.appBtn);
        if (config.appIcon != null) {
            Glide.with(getActivity()).load(config.appIcon).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    topIconView.setBackgroundDrawable(drawable);
                }
            });
        } else {
            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.new_soft_manage_top_wifi))
                    .into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    topIconView.setBackgroundDrawable(drawable);
                }
            });
        }
        SoftUseUploadController.reportCount(34071, false);
    }

    /**
     * Allows the card when no launch source is stored. Otherwise it returns false when the source
     * contains the encoded "syncinit" value.
     */
    public static synchronized boolean isTopCardAllowed() {
        String launchSource = LaunchSourceStore.getLaunchSource(AppContext.context);
        if (TextUtils.isEmpty(launchSource)) {
            return true;
        }
        JumpUriBuilder.encodeParam("syncinit");
        return !launchSource.contains(JumpUriBuilder.encodeParam("syncinit"));
    }

    /**
     * Shows the speed-up tip only when WiFiRecommendUtils allows it. Opening the manager page or
     * closing the tip records the dismissal and hides the button.
     */
    private void showWifiSpeedUpTips() {
        if (WiFiRecommendUtils.canShowRecommend()) {
            wifiSpeedUpButton.setVisibility(View.VISIBLE);
            SoftUseUploadController.reportCount(34331, false);
            wifiSpeedUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WiFiRecommendUtils.openWifiManagerPage();
                    WiFiRecommendUtils.setRecommendDismissed();
                    SoftUseUploadController.reportCount(34332, false);
                    wifiSpeedUpButton.setVisibility(View.GONE);
                }
            });
            speedUpTipsCloseBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wifiSpeedUpButton.setVisibility(View.GONE);
                    WiFiRecommendUtils.setRecommendDismissed();
                }
            });
        }
    }

    /**
     * Only the first signal event is acted on, and only while an activity exists. Example: a
     * reading of -55 against a maximum of 70 passes because 55 <= 70, and the tip is shown on the
     * main thread.
     */
    private void registerWifiSignalReceiver() {
        if (WiFiRecommendUtils.canShowRecommend()) {
            wifiSignalReceiver = new WiFiSignalChangeReceiver();
            wifiSignalReceiver.register(getContext(), new WiFiSignalChangeReceiver.SignalListener() {
                @Override
                public void onSignalChanged(int signal) {
                    // Only the first signal change is handled
                    if (wifiSignalHandled) {
                        return;
                    }
                    wifiSignalHandled = true;
                    FileLog.logInfo(TAG, "onWiFiSinalChange :  " + Integer.toString(signal));
                    if (Math.abs(signal) <= WiFiRecommendUtils.getSignalLevelMax()
                            && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showWifiSpeedUpTips();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Carries a bound item and its position from the adapter callbacks to the expose thread.
     */
    private class ExposeInfo {
        DownloadItem item;
        int position;
    }

    /**
     * Handles messages 1 and 2 the same way: it converts the item to a SoftItem through
     * topicLoader and starts ReportIntentService with the position, entry scene, item and item
     * scene. Returning false means the Handler's own handleMessage also runs.
     */
    private class ExposeHandlerThread extends HandlerThread implements Handler.Callback {
        ExposeHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    {
                        ExposeInfo exposeInfo = (ExposeInfo) msg.obj;
                        SoftItem item = topicLoader.toSoftItem(exposeInfo.item);
                        Intent intent = new Intent(getActivity(), ReportIntentService.class);
                        intent.putExtra("position", exposeInfo.position);
                        intent.putExtra("sourcefrom", entrySource.toInt());
                        intent.putExtra("softboxitem", item);
                        intent.putExtra("fromwhich", exposeInfo.item.scene.toInt());
                        ServiceStarter.startServiceSafely(getActivity(), intent);
                        break;
                    }
                case 2:
                    {
                        ExposeInfo exposeInfo = (ExposeInfo) msg.obj;
                        SoftItem item = topicLoader.toSoftItem(exposeInfo.item);
                        Intent intent = new Intent(getActivity(), ReportIntentService.class);
                        intent.putExtra("position", exposeInfo.position);
                        intent.putExtra("sourcefrom", entrySource.toInt());
                        intent.putExtra("softboxitem", item);
                        intent.putExtra("fromwhich", exposeInfo.item.scene.toInt());
                        ServiceStarter.startServiceSafely(getActivity(), intent);
                        break;
                    }
                default:
                    break;
            }
            return false;
        }
    }

}
