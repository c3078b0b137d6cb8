/*
 * Drives the software-download step of the sync-init screen. It loads a cloud list of apps to
 * restore or recommend, shows them as checkable items in a one-page download view, and on the
 * action button starts downloads and reports the user's choice to a SyncCallback. Cloud results
 * reach cloudListener. handleResultSuccess then drops installed apps, converts entries with
 * toRecoverItem, pre-checks a number of them and hands recoverItems and appPkgItems to the view.
 * The view reports taps and select-all through downloadListener, and refreshActionButton redraws
 * the button after each change. A press runs onNextClick, startDownloadByNetwork,
 * proceedOrConfirm, downloadSelected and then handleAction, which needs setSyncCallback first;
 * onDestroyView undoes the constructor's registrations.
 */
package com.tencent.belnonor.ui.accesslayer;

import app.ui.util.FeatureSwitch;
import app.ui.util.SettingsLauncher;
import app.ui.util.SyncInitUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import account.AccountApiProvider;
import app.AppContext;
import app.recommend.BackgroundRecommendLoader;
import app.recommend.RecommendSource;
import app.category2.CategoryItem;
import app.device.ConfigFacade;
import common.display.ScreenUtil;
import app.obterel.recommend.DownloadCallbackBridge;
import app.download.helper.DownloadItemConverter;
import app.download.helper.RcmSoftItemConverter;
import executor.BackgroundExecutor;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import app.jump.JumpDispatcher;
import app.jump.JumpRequest;
import network.NetworkChecker;
import app.pelnevio.DownloadNotifier;
import app.pelnevio.PelneVioUtil;
import app.pelnevio.SalesUsageConverter;
import operation.OperationReporter;
import app.pridano.SoftwareUtils;
import prefs.SharedPrefsSettings;
import app.download.notify.PresentItem;
import obterel.sync.AppPackageSyncer;
import app.splash2.SplashManager;
import app.restore2.RestoreParams;
import app.restore2.RestoreParamsProvider;
import sales.alliance.SalesReporter;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.util3.StringSanitizer;
import app.util4.CollectionUtils;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.util4.ServiceStarter;

import com.tencent.offlinealliance.obj.SalesUsageInfoEntity;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.AppRecommendActivity;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSyninitDownloadView;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.protocol.TopicBatchProtocol;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.common.galrodor.business.syncinitreflow.ReflowCmdStore;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.SoftInitNoviceRemindDialog;
import com.tencent.belnonor.ui.syncinit.SyncinitActivity;
import com.tencent.belnonor.ui.syncinit.SyncinitReportData;
import com.tencent.belnonor.ui.syncinit.soft.GiftRecommendLoader;
import com.tencent.belnonor.ui.syncinit.soft.rcmd.CategoryPagerAdapter;
import com.tencent.transfer.ui.component.DialogParams;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The host Activity must contain every view looked up in the constructor, and several methods cast
 * it to SyncinitActivity, so the controller works only inside that screen. All state lives in
 * instance fields shared by the load, selection and download paths, except defaultCheckNum, which
 * is static.
 */
public class SyncInitSoftController {

    /**
     * Receives the outcome chosen in handleAction. checkedCnt is the download view's selected
     * count at the moment of the call; finishSync and cancelSync carry no count.
     */
    public interface SyncCallback {

        /**
         * Called for action 3, when the user leaves the step without downloading.
         */
        void finishSync();

        /**
         * Called for action 1, after downloads were started on wifi.
         */
        void startSync(int checkedCnt);

        /**
         * Called for action 4.
         */
        void cancelSync();

        /**
         * Called for action 0, after downloads were queued to wait for wifi.
         */
        void startSyncOnWifi(int checkedCnt);

        /**
         * Called for action 2, after the ignore text started downloads without waiting for wifi.
         */
        void startSyncNoWifi(int checkedCnt);
    }

    /**
     * Only downloadSelected reads this state, to pick which counter to report while the view shows
     * the RECOMMEND list.
     */
    private enum RecoverState {
        REJECT_RECOVER, FINISH_RECOVER, REJECT_RECOMMEND, FINISH_RECOMMEND
    }

    /**
     * Image view of the red-package dialog; showRedPkgDialog fills it with the splash drawable.
     */
    private ImageView gameBgView;

    /**
     * Entry scene sent with each shown-item report, each report key and each converted
     * DownloadItem.
     */
    private ObterelEntryScene source = ObterelEntryScene.MAINUI;

    private RecoverState recoverState = RecoverState.REJECT_RECOVER;

    /**
     * Host screen. Its views, strings and dialogs are used throughout, and it is cast to
     * SyncinitActivity to read isFromSales and to receive the download icons and package names.
     */
    private Activity activity;

    /**
     * Main button. refreshActionButton, setActionButtonText and setNoWifiButton rewrite its text,
     * colours and background.
     */
    private Button actionButton;

    /**
     * Secondary text button. It is visible only in the no-wifi layout with a selection, where
     * pressing it downloads without waiting for wifi.
     */
    private TextView ignoreText;

    private TextView serverAppNumText;

    private TextView downloadTip;

    private TextView titleText;

    private RelativeLayout normalLayout;

    /**
     * Shown instead of normalLayout when the cloud query fails.
     */
    private LinearLayout netErrorLayout;

    /**
     * Tip made visible by setActionButtonText; it is hidden by setNoWifiButton and once the single
     * retry is used up.
     */
    private TextView wifiTipText;

    /**
     * True when SyncInitUtil.isNeedRunInitSync() returned false at construction. It switches items
     * to the runflow download scenes, lets ReflowCmdStore's auto-select number replace the default
     * check count, and adds extra counters.
     */
    private boolean isNotWifi;

    /**
     * Grid size handed to downloadView.setConfig together with perRow; it is also the base of the
     * default check count computed in handleResultSuccess.
     */
    private int maxCount = 16;

    private int perRow = 4;

    /**
     * Null until setSyncCallback and again after clearListener; handleAction returns early while
     * it is null.
     */
    private SyncCallback listener;

    /**
     * Pager whose single page is the download view.
     */
    private ViewPager viewPager;

    /**
     * Shared by the action button and the ignore text, which are told apart by view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.syncinit_soft_btn:
                    // countCheckedItems counts checked, enabled recover items with a nonzero
                    // minSdk.
                    int curCheck = countCheckedItems();
                    boolean hasAutoCheck = !CollectionUtils.isCollectionEmpty(recoverList)
                            && downloadView.getViewType()
                                == ObterelSyninitDownloadView.ViewType.USER_DATA;
                    // The novice reminder is offered only when at most five such items are
                    // checked, a restore list exists, the view shows user data and the feature
                    // switch is on. The lower bound always holds, because a count cannot be
                    // negative. Example: 3 checked in the USER_DATA view with the switch on leads
                    // to showNoviceRemind; 6 checked goes straight to onNextClick.
                    if (curCheck >= 0 && curCheck <= 5 && hasAutoCheck && FeatureSwitch.enabled) {
                        showNoviceRemind();
                    } else {
                        onNextClick();
                    }
                    break;
                case R.id.syncinit_soft_ignore:
                    onIgnoreClick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reset to false before the novice dialog opens and set true only by its positive button; the
     * dismiss listener reads it to decide whether the dialog's checks are kept.
     */
    private boolean userConfirmed;

    /**
     * Registered in the constructor and unregistered in onDestroyView. The pair must stay
     * balanced, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private BroadcastReceiver wifiReceiver;

    /**
     * Bridge that receives the final DownloadItem list in downloadSelected; it is unregistered in
     * onDestroyView.
     */
    private DownloadCallbackBridge downloadManager;

    /**
     * Present options from the caller. When null, no gifts are requested and package items are
     * dropped from both list layouts.
     */
    private AppPresentShowParams presentParams;

    /**
     * Selected count at the time the restore confirm dialog was last shown or answered; -1 until
     * then. handleAction reports when the count has grown since.
     */
    private int lastChecked = -1;

    /**
     * Toast text for the user-data view: the resource default, replaced by non-empty RestoreParams
     * text in the constructor; recommendToast works the same way for other views.
     */
    private String restoreToast;

    private String recommendToast;

    /**
     * Summaries of items handed to downloads, passed on to SyncinitActivity.setDownloadIcons.
     */
    private List<String> downloadIcons = new ArrayList<>();

    /**
     * Reacts only to CONNECTIVITY_ACTION broadcasts that carry network info. The connected state
     * is only logged; each such broadcast posts HANDLE_NET_STATE_WIFI so the handler redraws the
     * button from the current network type. Going through the handler also drops the update once
     * the activity is finishing.
     */
    public class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            FileLog.logInfo("SyncInitSoftController", "onReceive " + intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Parcelable networkInfo = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    NetworkInfo.State state = ((NetworkInfo) networkInfo).getState();
                    FileLog.logInfo("SyncInitSoftController",
                            "WifiStateChanged connected=" + (state == NetworkInfo.State.CONNECTED));
                    handler.sendEmptyMessage(HANDLE_NET_STATE_WIFI);
                }
            }
        }
    }

    /**
     * Package names already reported as shown. Set.add returns false for a repeat, so onAppClicked
     * and reportDownloadItem send the shown report once per name for the life of the controller.
     */
    private Set<String> reportedPkgs = new HashSet<>();

    /**
     * Cleared when the topic query fails and when a net query finishes.
     */
    private boolean queryPending = false;

    /**
     * Flattens the apps of every TopicInfo in the reply into one list under the "TopNineList" key.
     * It passes that list to parseTopicResult on the calling thread; entries that are not topics,
     * and topics with no apps, add nothing.
     */
    private TopicBatchProtocol.TopicBatchListener topicCallback = new TopicBatchProtocol.TopicBatchListener() {

        @Override
        public void onResult(List<BaseItemInfo> list) {
            SoftUseUploadController.reportCount(34561, false);
            Message message = new Message();
            ArrayList<BaseItemInfo> topNine = new ArrayList<>();
            if (list != null) {
                for (BaseItemInfo info : list) {
                    if (info instanceof TopicInfo) {
                        TopicInfo topic = (TopicInfo) info;
                        if (topic.apps != null && topic.apps.size() > 0) {
                            for (RcmAppInfo app : topic.apps) {
                                topNine.add(app);
                            }
                        }
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("TopNineList", topNine);
            message.setData(bundle);
            parseTopicResult(message);
        }

        @Override
        public void onError() {
            // Reports failure as arg1 -1, which handleNetQueryFinish turns into the network-error
            // layout.
            SoftUseUploadController.reportCount(34562, false);
            queryPending = false;
            Message message = handler.obtainMessage();
            message.what = HANDLE_NET_QUERY_FINISH;
            message.arg1 = -1;
            handler.sendMessage(message);
        }
    };

    /**
     * Raw cloud restore entries. handleResultSuccess removes installed entries and present-package
     * entries from this list in place before converting the rest.
     */
    private List<BaseItemInfo> recoverList = new ArrayList<>();

    /**
     * Recommend entries shown by showRecommendList when there is nothing to restore; that method
     * removes installed apps from this list.
     */
    private List<BaseItemInfo> topNineList = new ArrayList<>();

    /**
     * Package names of apps on the device, wrapped as RcmAppInfo. Used to drop installed apps from
     * the package, restore and recommend lists.
     */
    private List<BaseItemInfo> localRcmdList = new ArrayList<>();

    /**
     * Number of non-system apps found by the local scan; a value below 10 with no auto apps
     * triggers an extra counter.
     */
    private int installedCount = 0;

    /**
     * Minimum selection size. Users who came from sales and select fewer items get the confirm
     * dialog, the outlined button and the threshold toast.
     */
    private int salesThreshold;

    public SyncInitSoftController(Activity activity, AppPresentShowParams presentParams) {
        this.activity = activity;
        this.presentParams = presentParams;

        // ScreenUtil turns 20 dp into pixels, and the download icon drawable is bounded to that
        // square.
        int width = ScreenUtil.dpToPx(20.0F);
        Drawable drawable = this.activity.getResources().getDrawable(R.drawable.obterel_download_icon);
        drawable.setBounds(0, 0, width, width);

        serverAppNumText = (TextView) this.activity.findViewById(R.id.server_app_num_tv);
        downloadTip = (TextView) this.activity.findViewById(R.id.download_tip);

        normalLayout = (RelativeLayout) this.activity.findViewById(R.id.syncinit_normal);
        netErrorLayout = (LinearLayout) this.activity.findViewById(R.id.syncinit_net_error);

        viewPager = (ViewPager) this.activity.findViewById(R.id.sycninit_soft_dl_vp);

        // Needs viewPager, so it must follow the lookup above. It also attaches downloadListener,
        // which field initialisation has already set before the constructor body runs.
        initDownloadView();

        isNotWifi = !SyncInitUtil.isNeedRunInitSync();

        ignoreText = (TextView) activity.findViewById(R.id.syncinit_soft_ignore);
        ignoreText.setOnClickListener(clickListener);

        actionButton = (Button) activity.findViewById(R.id.syncinit_soft_btn);
        actionButton.setOnClickListener(clickListener);

        titleText = (TextView) activity.findViewById(R.id.syncinit_soft_dl_title);

        // The bridge is built with no callback; it must exist before any download press reaches
        // downloadSelected.
        downloadManager = new DownloadCallbackBridge(this.activity, null);

        // Starts the asynchronous gift request; the callback ignores gifts that arrive after the
        // list is shown.
        loadAppPresent();

        wifiTipText = (TextView) activity.findViewById(R.id.tip_wifi_connected);
        // wifiTipText is looked up before registration because the receiver's handler path ends in
        // refreshActionButton, which writes to it.
        registerWifiReceiver();

        // Reports which network type the step was opened on.
        if (NetworkChecker.isWifi(AppContext.context)) {
            SoftUseUploadController.reportCount(32440, false);
        } else {
            SoftUseUploadController.reportCount(32442, false);
        }

        // The threshold defaults to the channel level. RestoreParams with a threshold of 0 or more
        // replaces it, and non-empty toast texts replace the resource strings. Example: a params
        // threshold of 5 gives salesThreshold 5; a threshold of -1 keeps the channel level and the
        // resource toasts.
        salesThreshold = PelneVioUtil.getChannelLevel();
        restoreToast =
                this.activity.getString(R.string.syncinit_soft_oa_restore_toast);
        recommendToast =
                this.activity.getString(R.string.syncinit_soft_oa_rcmd_toast);
        RestoreParams copywritingParams = new RestoreParamsProvider().getRestoreParams();
        if (copywritingParams != null && copywritingParams.threshold >= 0) {
            salesThreshold = copywritingParams.threshold;
            if (!TextUtils.isEmpty(copywritingParams.restoreToast)) {
                restoreToast = copywritingParams.restoreToast;
            }
            if (!TextUtils.isEmpty(copywritingParams.rcmdToast)) {
                recommendToast = copywritingParams.rcmdToast;
            }
        }

        // The loader listens for the background service's reply from its construction on. It is
        // created last so that callbacks find every view and threshold in place; cloudListener
        // is handed over with each query.
        cloudLoader = new BackgroundRecommendLoader();
    }


    /**
     * Cloud app list source (the background recover-init list); a new one per query, since a
     * loader answers its first result again on later requests.
     */
    private BackgroundRecommendLoader cloudLoader;

    /**
     * Receives the background list. Non-null lists replace recoverList and topNineList. A
     * synchronous local app scan then fills localRcmdList and installedCount before the result is
     * rendered on the UI thread.
     */
    private RecommendSource.RecommendCallback cloudListener = new RecommendSource.RecommendCallback() {

        @Override
        public void onLoaded(ArrayList<BaseItemInfo> list,
                ArrayList<BaseItemInfo> topNineRecList) {
            // A null list keeps the previous contents rather than clearing them.
            if (list != null) {
                recoverList.clear();
                recoverList.addAll(list);
            }

            if (topNineRecList != null) {
                topNineList.clear();
                topNineList.addAll(topNineRecList);
            }

            // loadLocalApps returns the user apps and fills sysList with system apps. Both go into
            // localRcmdList, so installed system apps are filtered too, while only non-system apps
            // raise installedCount.
            LocalAppScanner scanner = new LocalAppScanner(AppContext.context);
            ArrayList<LocalAppInfo> sysList = new ArrayList<>();
            List<LocalAppInfo> apps = scanner
                    .loadLocalApps(true, false, true, false, false, sysList);
            apps.addAll(sysList);
            for (LocalAppInfo a : apps) {
                RcmAppInfo appinfo = new RcmAppInfo();
                appinfo.packageName = a.getPackageName();
                localRcmdList.add(appinfo);

                if (!a.isSystemApp()) {
                    ++installedCount;
                }
            }

            // View updates are posted with runOnUiThread because this callback may arrive on
            // another thread; localRcmdList, which handleResultSuccess needs, is already filled at
            // this point.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        actionButton.setVisibility(View.VISIBLE);
                        handleResultSuccess();
                        hideLoading();
                    }
                });
            }
        }

        // Shows the same network-error layout as handleNetQueryFinish with arg1 -1, but directly
        // on the UI thread instead of through the handler.
        @Override
        public void onFail() {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        actionButton.setVisibility(View.VISIBLE);
                        normalLayout.setVisibility(View.GONE);
                        netErrorLayout.setVisibility(View.VISIBLE);
                        downloadView.setVisibility(View.INVISIBLE);
                        netError = true;
                        refreshActionButton();
                        hideLoading();
                    }
                });
            }
        }
    };

    /**
     * Builds the download view, sizes it to fill its parent and installs it as the only page of
     * viewPager through CategoryPagerAdapter.
     */
    private void initDownloadView() {
        downloadView = new ObterelSyninitDownloadView(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        downloadView.setLayoutParams(layoutParams);
        downloadView.setListener(downloadListener);
        List<View> views = new LinkedList<>();
        views.add(downloadView);
        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(activity, views);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Present packages are fetched only when the download notifier is off and the present params
     * ask for auto sync. With the debug switch on the fetch is also skipped once the pref
     * SYNCINIT_APP_PRESENT_GET (the debug page's app gift toggle) is false.
     */
    private void loadAppPresent() {
        boolean isAppPresentGet = SharedPrefsSettings.getInstance()
                .getBoolean("SYNCINIT_APP_PRESENT_GET", true);
        if (ConfigFacade.isDebugSwitch() && !isAppPresentGet) {
            return;
        }
        // Cleared first so that a repeated call does not keep gifts from an earlier request.
        appPkgItems.clear();
        if (!DownloadNotifier.getInstance().isEnabled() && presentParams != null
                && presentParams.autoSync) {
            GiftRecommendLoader.getInstance()
                    .requestGifts(new GiftRecommendLoader.GiftLoadCallback() {

                        @Override
                        public void onGiftsLoaded(List<RcmAppInfo> gifts) {
                            // hasListShown is set once setData has been called, so gifts arriving
                            // later are dropped because the view already holds its package list.
                            // Each gift becomes a package item tagged with the present download
                            // scene.
                            if (gifts != null && gifts.size() > 0 && !hasListShown) {
                                for (RcmAppInfo info : gifts) {
                                    AppPackageSoftItem pkgItem = toPkgItem(info);
                                    pkgItem.downloadSource = DownloadScene.YYB_PRESENT;
                                    appPkgItems.add(pkgItem);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The filter lists three actions, but WifiStateReceiver acts only on CONNECTIVITY_ACTION.
     */
    private void registerWifiReceiver() {
        wifiReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * Shows nothing unless DownloadNotifier is enabled. When it is, it shows restoreToast in the
     * user-data view and recommendToast in any other view.
     */
    private void showNoWifiToast() {
        if (!DownloadNotifier.getInstance().isEnabled()) {
            return;
        }
        if (downloadView.getViewType()
                == ObterelSyninitDownloadView.ViewType.USER_DATA) {
            ToastUtil.showToast(restoreToast, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast(recommendToast, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends one shown report to ReportIntentService with the list position, entry scene, item and
     * its download scene. It also sends one sales report with actionType 2, built from the same
     * item.
     */
    private void reportItemShown(SoftItem item, int position) {
        Intent intent = new Intent(activity, ReportIntentService.class);
        intent.putExtra("position", position);
        intent.putExtra("sourcefrom", source.toInt());
        intent.putExtra("softboxitem", item);
        intent.putExtra("fromwhich", item.downloadSource.toInt());
        ServiceStarter.startServiceSafely(activity, intent);

        SalesUsageInfoEntity salesInfo = SalesUsageConverter.fromSoftItem(item);
        salesInfo.actionType = 2;
        SalesReporter.getInstance().reportSales(salesInfo);
    }

    /**
     * Returns at once without splash info. Otherwise it builds a custom view with the splash
     * drawable and a half-transparent close button (setAlpha needs API 11). The image opens the
     * splash jump when jumpUrl is set. The dialog is shown through DialogManager under this
     * object's class, so onDestroyView's dismissAll closes it.
     */
    private void showRedPkgDialog() {
        if (SplashManager.splashInfo == null) {
            return;
        }
        redPkgView = LayoutInflater.from(AppContext.context)
                .inflate(R.layout.red_pkg_dialog, null, false);
        gameBgView = (ImageView) redPkgView.findViewById(R.id.game_bg);
        gameBgView.setImageDrawable(SplashManager.getSplashDrawable());
        View closeBtn = redPkgView.findViewById(R.id.game_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (redPkgDialog != null) {
                    redPkgDialog.dismiss();
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            closeBtn.setAlpha(0.5f);
        }
        if (!TextUtils.isEmpty(SplashManager.splashInfo.jumpUrl)) {
            redPkgView.findViewById(R.id.game_bg).setOnClickListener(new
                    View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The jump carries the splash app both as a soft item and converted
                            // through toRecoverItem, with the red-package entry scene; the dialog
                            // closes after dispatch.
                            JumpRequest request = new JumpRequest.JumpRequestBuilder()
                                    .setSoftItem(
                                            RcmSoftItemConverter.rcmInfoToSoftItem(SplashManager
                                                    .splashInfo.appInfo))
                                    .setPageTitle(SplashManager.splashInfo.pageTitle)
                                    .setDownloadUrl(SplashManager.splashInfo.jumpUrl)
                                    .setItem(toRecoverItem((BaseItemInfo) SplashManager.splashInfo.appInfo))
                                    .setEntryScene(ObterelEntryScene.RED_PACKAGE)
                                    .setSourceClass(getClass()).build();
                            JumpDispatcher.dispatch(request);
                            redPkgDialog.dismiss();
                            SoftUseUploadController.reportCount(33130, false);
                        }
                    });
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, getClass());
        builder.setCancelable(true).setCustomView(redPkgView);
        redPkgDialog = builder.create(11);
        redPkgDialog.show();
        SoftUseUploadController.reportCount(33129, false);
    }

    /**
     * The two buttons are wired crosswise. The positive slot shows the ..._warning_neg text and
     * runs cancel; the negative slot shows the ..._warning_pos text and runs confirm. Callers
     * therefore put the unchecking in confirm. The dialog is registered under this class, so
     * onDestroyView dismisses it.
     */
    private void showWarningDialog(String msg, final ConfirmCallback2 confirm,
            final CancelCallback cancel) {
        DialogManager.DialogBuilder builder =
                new DialogManager.DialogBuilder(activity, SyncInitSoftController.class);
        builder.setTitleRes(R.string.str_warmtip_title).setSecondaryMessage(msg)
                .setPositiveButtonRes(R.string.sync_init_red_pkg_warning_neg,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancel.onCancelled();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButtonRes(R.string.sync_init_red_pkg_warning_pos,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirm.onConfirmed();
                                dialog.dismiss();
                            }
                        });
        Dialog dialog = builder.create(2);
        // The second button is looked up before show and recoloured. create(2) must produce a
        // layout containing dialog_button_button2, or the lookup yields null and setTextColor
        // throws.
        TextView button2 = (TextView) dialog.findViewById(R.id.dialog_button_button2);
        button2.setTextColor(activity.getResources().getColor(R.color.dialog_message_color));
        dialog.show();
    }

    /**
     * Handles a tap on one item and returns false when a warning dialog takes over the change,
     * true otherwise. Package items are searched first; unchecking a checked one needs
     * confirmation and happens in the confirm callback. Otherwise the recover item with that name
     * is used. The splash package also needs confirmation when it is checked and no package items
     * exist. A name found in neither list returns true with no change.
     */
    private boolean onClick(final String pkg) {
        SoftItem item = null;
        int i = 0;
        boolean isApp = false;
        for (AppPackageSoftItem a : appPkgItems) {
            // i ends as the index of the match, or as the list size when nothing matched. Example:
            // appPkgItems [A, B] and pkg "B" give i = 1.
            if (a.name.equals(pkg)) {
                isApp = true;
                break;
            }
            ++i;
        }
        if (!isApp) {
            i = 0;
            boolean find = false;
            for (RecoverSoftItem s : recoverItems) {
                if (s.name.equals(pkg)) {
                    find = true;
                    break;
                }
                ++i;
            }
            if (find) {
                item = recoverItems.get(i);
            }
        } else {
            item = appPkgItems.get(i);
            final String itemPkg = item.name;
            // Only a checked package item needs confirmation; an unchecked one falls through and
            // is toggled below, with i as its package index.
            if (item.visible) {

                String warning = String.format(
                        activity.getResources().getString(R.string.sync_init_appone_warning),
                        item.name);
                SoftUseUploadController.reportCount(34100, false);
                // The index is captured for the callback, which toggles through toggleByIndex once
                // the user confirms.
                final int pos = i;
                showWarningDialog(warning, new ConfirmCallback2() {
                    @Override
                    public void onConfirmed() {
                        SoftUseUploadController.reportCount(34102, false);

                        downloadView.clickApp(itemPkg);
                        toggleByIndex(pos);
                        setActionButtonText(activity.getResources().getString(R.string
                                .syncinit_soft_download_and_install) + "(" +
                                (downloadView.countSelectedItems()) + ")");
                        downloadView.updateGift(itemPkg);
                    }
                }, new CancelCallback() {
                    @Override
                    public void onCancelled() {
                        SoftUseUploadController.reportCount(34101, false);
                    }
                });
                return false;
            }
        }
        if (item == null) {
            return true;
        }
        // The red-package warning applies only when no package items exist, the tapped item is
        // checked and it is the splash package. After confirmation, toggleByPkg does the toggle.
        if (SplashManager.splashInfo != null && appPkgItems.size() == 0 && item.visible
                && SplashManager.splashInfo.appInfo.packageName.equals(item.name)) {
            String warning = String.format(
                    activity.getResources().getString(R.string.sync_init_red_pkg_warning),
                    SplashManager.splashInfo.appInfo.appName);

            showWarningDialog(warning, new ConfirmCallback2() {
                @Override
                public void onConfirmed() {
                    SoftUseUploadController.reportCount(33126, false);

                    downloadView.clickApp(SplashManager.splashInfo.appInfo.packageName);
                    toggleByPkg(SplashManager.splashInfo.appInfo.packageName);
                    setActionButtonText(
                            activity.getResources().getString(R.string
                                    .syncinit_soft_download_and_install) + "(" +
                                    (downloadView.countSelectedItems()) + ")");
                }
            }, new CancelCallback() {
                @Override
                public void onCancelled() {
                }
            });
            return false;
        }
        // The flag flips before the enabled check, so a topic tile also changes its visible flag
        // while its topic page opens.
        item.visible = !item.visible;
        if (recoverItems == null) {
            recoverItems = new ArrayList<>();
        }
        // Disabled items come from TopicInfo entries, and tagOne holds the topic id. It is
        // compared without case to find the topic in topicList; with no match, nothing opens.
        if (!item.enabled) {
            TopicInfo topic = null;
            Iterator<TopicInfo> topics = topicList.iterator();
            while (topic == null && topics.hasNext()) {
                BaseItemInfo topicinfo = topics.next();
                if (topicinfo instanceof TopicInfo) {
                    TopicInfo ti = (TopicInfo) topicinfo;
                    if (ti.topicId.equalsIgnoreCase(item.tagOne)) {
                        topic = ti;
                    }
                }
            }

            if (topic != null) {
                AppRecommendActivity.jump2Me(activity, topic, ObterelEntryScene.INIT);
            }
            return true;
        } else {
            updateCheckState(i);
        }
        return true;
    }

    /**
     * Toggles the package item at index, or opens the topic of a disabled item, then recomputes
     * the check state. Used after a package uncheck is confirmed.
     */
    private boolean toggleByIndex(int index) {
        SoftItem item = appPkgItems.get(index);
        item.visible = !item.visible;
        if (!item.enabled) {
            TopicInfo topic = null;
            Iterator<TopicInfo> topics = topicList.iterator();
            while (topic == null && topics.hasNext()) {
                BaseItemInfo info = topics.next();
                if (info instanceof TopicInfo) {
                    TopicInfo ti = (TopicInfo) info;
                    if (ti.topicId.equalsIgnoreCase(item.tagOne)) {
                        topic = ti;
                    }
                }
            }

            if (topic != null) {
                AppRecommendActivity.jump2Me(activity, topic, ObterelEntryScene.INIT);
            }
            return true;
        } else {
            updateCheckState(index);
        }
        return true;
    }

    /**
     * Toggles the recover item named pkg. The name must be present: with no match, i equals the
     * size and get throws IndexOutOfBoundsException.
     */
    private boolean toggleByPkg(final String pkg) {
        int i = 0;
        for (RecoverSoftItem s : recoverItems) {
            if (s.name.equals(pkg)) {
                break;
            }
            ++i;
        }

        SoftItem item = recoverItems.get(i);
        item.visible = !item.visible;
        if (recoverItems == null) {
            recoverItems = new ArrayList<>();
        }
        if (!item.enabled) {
            TopicInfo topic = null;
            Iterator<TopicInfo> topics = topicList.iterator();
            while (topic == null && topics.hasNext()) {
                BaseItemInfo topicinfo = topics.next();
                if (topicinfo instanceof TopicInfo) {
                    TopicInfo ti = (TopicInfo) topicinfo;
                    if (ti.topicId.equalsIgnoreCase(item.tagOne)) {
                        topic = ti;
                    }
                }
            }

            if (topic != null) {
                AppRecommendActivity.jump2Me(activity, topic, ObterelEntryScene.INIT);
            }
            return true;
        } else {
            updateCheckState(i);
        }
        return true;
    }

    /**
     * Callback from the download view for select-all changes, per-item taps, shown items and the
     * refresh tile.
     */
    private final ObterelSyninitDownloadView.SyninitCallback downloadListener =
            new ObterelSyninitDownloadView.SyninitCallback() {
        // Handles the select-all box. When unchecking, checked package items trigger a
        // confirmation naming the first one and the count. With no package items, the dialog
        // appears instead when the splash package is among the recover items. While a dialog is up
        // nothing changes, and the confirm callback unchecks every enabled item. Without a dialog,
        // every enabled item in both lists takes the new state.
        @Override
        public void onCheckChanged(boolean isToPositive) {
            boolean shouldWarning = false;
            if (!isToPositive) {
                if (appPkgItems.size() > 0) {
                    String firstName = "";
                    // common counts enabled, checked package items; firstName is the first such
                    // app name. Example: three checked gifts led by "X" pick the appmore wording
                    // with X and 3; a single one picks the appone wording.
                    int common = 0;

                    for (AppPackageSoftItem a : appPkgItems) {
                        if (a.enabled && a.visible) {
                            ++common;
                            if (TextUtils.isEmpty(firstName)) {
                                firstName = a.appName;
                            }
                        }
                    }

                    if (common > 0) {
                        String warning;
                        if (common == 1) {
                            warning = String
                                    .format(activity.getResources().getString(R.string
                                            .sync_init_appone_warning), firstName);
                        } else {
                            warning = String
                                    .format(activity.getResources().getString(R.string
                                            .sync_init_appmore_warning), firstName, common);
                        }
                        SoftUseUploadController.reportCount(34100, false);
                        showWarningDialog(warning, new ConfirmCallback2() {
                            @Override
                            public void onConfirmed() {
                                SoftUseUploadController.reportCount(34102, false);

                                for (SoftItem a : recoverItems) {
                                    if (a.enabled) {
                                        a.visible = false;
                                    }
                                }
                                for (SoftItem a : appPkgItems) {
                                    if (a.enabled) {
                                        a.visible = false;
                                    }
                                }
                                downloadView.setAllCheck(false);
                                downloadView.refreshAdapter();
                                refreshActionButton();
                            }
                        }, new CancelCallback() {
                            @Override
                            public void onCancelled() {
                                SoftUseUploadController.reportCount(34101, false);
                            }
                        });
                        shouldWarning = true;
                    }
                } else if (SplashManager.splashInfo != null && appPkgItems.size() == 0) {
                    // This check only asks whether the splash package is listed, whether or not it
                    // is checked.
                    boolean shouldShow = false;
                    for (SoftItem a : recoverItems) {
                        if (a.name.equals(SplashManager.splashInfo.appInfo.packageName)) {
                            shouldShow = true;
                            break;
                        }
                    }

                    if (shouldShow) {
                        String warning = String.format(
                                activity.getResources().getString(R.string
                                        .sync_init_red_pkg_warning),
                                SplashManager.splashInfo.appInfo.appName);
                        showWarningDialog(warning, new ConfirmCallback2() {
                            @Override
                            public void onConfirmed() {
                                SoftUseUploadController.reportCount(33126, false);

                                for (SoftItem a : recoverItems) {
                                    if (a.enabled) {
                                        a.visible = false;
                                    }
                                }

                                downloadView.setAllCheck(false);
                                downloadView.refreshAdapter();
                                refreshActionButton();
                            }
                        }, new CancelCallback() {
                            @Override
                            public void onCancelled() {
                            }
                        });
                        shouldWarning = true;
                    }
                }
            }

            // Disabled topic items keep their flags; only enabled items follow the select-all box.
            // An uncheck also triggers showNoWifiToast.
            if (!shouldWarning) {
                if (isToPositive) {
                    downloadView.setAllCheck(true);
                    for (SoftItem a : recoverItems) {
                        if (a.enabled) {
                            a.visible = true;
                        }
                    }
                    for (SoftItem a : appPkgItems) {
                        if (a.enabled) {
                            a.visible = true;
                        }
                    }
                } else {
                    downloadView.setAllCheck(false);
                    for (SoftItem a : recoverItems) {
                        if (a.enabled) {
                            a.visible = false;
                        }
                    }
                    for (SoftItem a : appPkgItems) {
                        if (a.enabled) {
                            a.visible = false;
                        }
                    }
                }
                if (!isToPositive) {
                    showNoWifiToast();
                }
                downloadView.refreshAdapter();
                refreshActionButton();
            }
        }

        // Sends the shown report for an item once. The name is looked up in recoverItems, then in
        // appPkgItems, and i is its index in the list where it was found. An unknown name, or a
        // name already in reportedPkgs, is ignored. Example: a package at index 2 of appPkgItems
        // that is absent from recoverItems is reported with position 2.
        @Override
        public void onAppClicked(String appPkg) {
            SoftItem app = null;
            int i = 0;
            if (recoverItems != null) {
                for (i = 0; i < recoverItems.size(); i++) {
                    if ((recoverItems.get(i)).name.equals(appPkg)) {
                        app = recoverItems.get(i);
                        break;
                    }
                }
            }
            if (app == null) {
                if (appPkgItems != null) {
                    for (i = 0; i < appPkgItems.size(); i++) {
                        if ((appPkgItems.get(i)).name.equals(appPkg)) {
                            app = appPkgItems.get(i);
                            break;
                        }
                    }
                }
            }
            if (app == null) {
                return;
            }
            if (!reportedPkgs.add(app.name)) {
                return;
            }
            Log.i("SyncInitSoftController", "ShowAppName: "
                    + app.name
                    + "isBusiess:"
                    + isBusinessApp(app.permissions));
            FileLog.logInfo("SyncInitSoftController",
                    "onShow " + app.name + "|" + i);
            reportItemShown(app, i);
        }

        // The download view asks before toggling an item; onClick(String) gives the answer.
        @Override
        public boolean onAppCheckRequested(String packageName) {
            return SyncInitSoftController.this.onClick(packageName);
        }

        // Reached from the view's refresh tile; without splash info it only counts. With splash
        // info it shows the red-package dialog when storyB is non-empty and not the text "null";
        // otherwise it dispatches the splash jump directly.
        @Override
        public void onRefresh() {
            SoftUseUploadController.reportCount(33128, false);
            if (SplashManager.splashInfo != null) {
                if (!TextUtils.isEmpty(SplashManager.splashInfo.storyB)
                        && !SplashManager.splashInfo.storyB.equals("null")) {
                    showRedPkgDialog();
                } else {
                    JumpRequest request = new JumpRequest.JumpRequestBuilder()
                            .setSoftItem(RcmSoftItemConverter.rcmInfoToSoftItem(
                                    SplashManager.splashInfo.appInfo))
                            .setPageTitle(SplashManager.splashInfo.pageTitle)
                            .setDownloadUrl(SplashManager.splashInfo.jumpUrl)
                            .setItem(
                                    toRecoverItem((BaseItemInfo) SplashManager.splashInfo.appInfo)
                            )
                            .setEntryScene(ObterelEntryScene.RED_PACKAGE)
                            .setSourceClass(getClass()).build();
                    JumpDispatcher.dispatch(request);
                }
            }
        }
    };

    /**
     * Shows the normal layout and the loading dialog, then cancels the previous loader before
     * creating the new one. The result arrives in cloudListener, which hides the loading again.
     */
    public void queryCloudSoft() {
        FileLog.logInfo(toString(), "queryCloudSoft");
        normalLayout.setVisibility(View.VISIBLE);
        netErrorLayout.setVisibility(View.GONE);
        showProcessingLoading();
        cloudLoader.cancel();
        cloudLoader = new BackgroundRecommendLoader();
        cloudLoader.setCallback(cloudListener);
    }

    /**
     * Meant to be called once when the view goes away. It closes dialogs registered under the
     * activity's class and under this class, clears collected usage items, unregisters the
     * download bridge, cancels the loader and unregisters the receiver. A second call would throw
     * from unregisterReceiver.
     */
    public void onDestroyView() {

        DialogManager.dismissAll(activity.getClass());
        DialogManager.dismissAll(SyncInitSoftController.class);
        ObteRelUsageReporter.clearObteRel();
        downloadManager.unregister();
        cloudLoader.cancel();
        activity.unregisterReceiver(wifiReceiver);
    }

    /**
     * Sends three page-stop counters and changes no state.
     */
    public void reportPageStop() {
        SoftUseUploadController.reportCount(36012, false);
        SoftUseUploadController.reportCount(30941, false);
        SoftUseUploadController.reportCount(34505, false);
    }

    /**
     * Set by handleAction, and early by onIgnoreClick. downloadSelected reads it when offline,
     * where any value other than 0 aborts with the network dialog.
     */
    private int lastAction = 0;

    public int getLastAction() {
        return lastAction;
    }

    /**
     * Checked count from the previous updateCheckState call, used to spot a drop to one below
     * salesThreshold.
     */
    private int lastCheckedCnt = 0;

    /**
     * Action codes: 0 = download waiting for wifi, 1 = download now, 2 = ignore wifi and download,
     * 3 = finish without download, 4 = cancel.
     */
    private void handleAction(final int action) {
        // Without a listener the call is a no-op, and lastAction keeps its previous value.
        if (listener == null) {
            return;
        }

        int checkCnt = downloadView.countSelectedItems();
        FileLog.logInfo("SyncInitSoftController", "last=" + lastChecked + " curChecked=" + checkCnt);
        SyncinitReportData.getInstance().checkedCount = checkCnt;
        // Reports growth since the restore confirm dialog: lastChecked 2 with 5 checked now sends
        // 34078 with "2" and "5". If no dialog was shown, lastChecked stays -1 and this is
        // skipped.
        if (lastChecked >= 0 && checkCnt > lastChecked) {
            SoftUseUploadController
                    .reportStringParams(34078, false, String.valueOf(lastChecked), String.valueOf
                    (checkCnt));
        }
        lastAction = action;
        if (action == 1) {
            listener.startSync(downloadView.countSelectedItems());
        } else if (action == 0) {
            listener.startSyncOnWifi(downloadView.countSelectedItems());
        } else if (action == 2) {
            listener.startSyncNoWifi(downloadView.countSelectedItems());
        } else if (action == 3) {
            listener.finishSync();
            // The extra report needs the installed-app count, so the package query runs on the
            // background executor instead of the UI thread.
            if (DownloadNotifier.getInstance().isEnabled()) {
                SoftUseUploadController.reportCount(34066, false);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<PackageInfo> apps = SoftwareUtils.getNonSystemPackages();
                        int installedCount = apps == null ? 0 : apps.size();
                        SoftUseUploadController.reportStringParams(33987, false,
                                String.valueOf(downloadView.isAllChecked()),
                                String.valueOf(downloadView.countSelectedItems()),
                                String.valueOf(installedCount));
                    }
                });
            } else {
                SoftUseUploadController.reportCount(34065, false);
            }
        } else if (action == 4) {
            listener.cancelSync();
        }
    }

    /**
     * Subtracted from the recover item count in refreshActionButton's select-all test; nothing in
     * this class changes it from 0.
     */
    private int excludedCount = 0;

    private void onNextClick() {
        // After a network error, the first press retries the query instead of downloading.
        // retryCount caps this at one retry, and later presses proceed even while netError is set.
        if (netError && retryCount < 1) {
            retryQuery();
            ++retryCount;
        } else {
            // With more than 50 selected items, the download preparation runs on the background
            // executor under a loading dialog, which is dismissed on the UI thread afterwards.
            // Example: 51 selected goes to the background; 50 runs inline on the caller's thread.
            if (downloadView.countSelectedItems() > 50) {
                showLoading(activity
                        .getString(R.string.dialog_now_processing));
                BackgroundExecutor.getInstance().execute(
                        new Runnable() {

                            @Override
                            public void run() {
                                long cost = System.currentTimeMillis();
                                startDownloadByNetwork();
                                FileLog.logInfo("SyncInitSoftController",
                                        "耗时：" + (System.currentTimeMillis() - cost));
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        dismissLoading();
                                    }
                                });
                            }
                        });
            } else {
                startDownloadByNetwork();
            }
        }
    }


    /**
     * Set once a list has been passed to setData; after that, late gifts are ignored.
     */
    private boolean hasListShown = false;

    /**
     * Offers up to two unchecked recover items whose permissions field passes isBusinessApp. With
     * none, it proceeds at once through onNextClick. Otherwise onNextClick runs from the dismiss
     * listener, after the dialog's choices were kept or undone.
     */
    private void showNoviceRemind() {
        userConfirmed = false;
        // The dismiss listener casts the dialog, so it is built as a SoftInitNoviceRemindDialog
        // directly from its (transfer) DialogParams.
        DialogParams params = new DialogParams(activity);
        params.title = activity.getString(R.string.str_warmtip_title);
        params.message = activity.getString(R.string.new_customer_tips_recommend);
        params.positiveButtonText = activity.getString(R.string.new_customer_install);
        params.positiveButtonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        userConfirmed = true;
                        dialog.dismiss();
                    }
                };
        Dialog dialog = new SoftInitNoviceRemindDialog(activity, params);
        final ArrayList<RecoverSoftItem> businessApps = new ArrayList<>();

        // Stops after the second match, so the dialog lists at most two items, in recoverItems
        // order.
        for (RecoverSoftItem a : recoverItems) {
            if (!a.visible && isBusinessApp(a.permissions)) {
                businessApps.add(a);
            }
            if (businessApps.size() == 2) {
                break;
            }
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // The dialog's own list is read back because the user may have changed its checks.
                // On confirm, those checks are copied into recoverItems, and 35198 marks that both
                // offered items ended up checked. On any other dismissal, the dialog unchecks its
                // items.
                SoftInitNoviceRemindDialog softDialog = (SoftInitNoviceRemindDialog) dialog;
                final ArrayList<RecoverSoftItem> businessApps = softDialog.getData();
                if (userConfirmed) {
                    if (!CollectionUtils.isCollectionEmpty(businessApps)) {
                        int count = syncCheckedState(businessApps);
                        SoftUseUploadController.reportCount(35197, false);
                        if (count == 2) {
                            SoftUseUploadController.reportCount(35198, false);
                        }
                    } else {
                        SoftUseUploadController.reportCount(35196, false);
                    }
                } else {
                    softDialog.unCheckItems();
                }
                onNextClick();
            }
        });

        if (CollectionUtils.isCollectionEmpty(businessApps)) {
            onNextClick();
        } else {
            ((SoftInitNoviceRemindDialog) dialog).setData(businessApps);
            dialog.show();
            SoftUseUploadController.reportCount(35195, false);
        }
    }

    /**
     * Counts enabled, checked recover items whose minSdk, copied from RcmAppInfo.priority, is
     * nonzero; an empty list gives 0. Example: two checked apps with priority 3 and 0 count as 1.
     */
    public int countCheckedItems() {
        if (CollectionUtils.isCollectionEmpty(recoverItems)) {
            return 0;
        }
        int count = 0;
        for (SoftItem item : recoverItems) {
            if (item.enabled && item.visible && item.minSdk != 0) {
                ++count;
            }
        }
        return count;
    }

    /**
     * The argument is the item's permissions field, which toRecoverItem fills from developerName.
     * A blank value gives false; otherwise only the last two characters are checked. Example:
     * "x54" gives true, "x45" gives false.
     */
    private boolean isBusinessApp(String permission) {
        if (StringUtil.isBlank(permission)) {
            return false;
        }
        return permission.endsWith("54") || permission.endsWith("35");
    }

    /**
     * Copies the checked flag from newItems onto recoverItems entries with the same name. It
     * returns how many matched entries end up checked; duplicate names in recoverItems are each
     * updated and counted.
     */
    private int syncCheckedState(ArrayList<RecoverSoftItem> newItems) {
        int checkedCount = 0;
        for (RecoverSoftItem item : recoverItems) {
            for (RecoverSoftItem def : newItems) {
                if (item.name.equals(def.name)) {
                    item.visible = def.visible;
                    if (item.visible) {
                        checkedCount++;
                    }
                }
            }
        }
        return checkedCount;
    }

    /**
     * lastAction is set before anything else because downloadSelected reads it: when offline, the
     * value 2 makes it show the network dialog and stop. Otherwise the selection starts
     * downloading without waiting for wifi, and action 2 reaches the listener.
     */
    private void onIgnoreClick() {
        SoftUseUploadController.reportCount(32444, false);

        lastAction = 2;
        proceedOrConfirm(new ProceedCallback() {
            @Override
            public void proceed() {
                if (downloadSelected(false)) {
                    handleAction(2);
                }
            }
        });
    }

    /**
     * Turns the checked items into download tasks and returns true when they were handed off or
     * market searches started. It returns false when no checked item has a versionName, when
     * offline with lastAction other than 0, and on the two storage exceptions. Package items come
     * first, then recover items. idx counts every entry, checked or not, so reported positions
     * match list positions. With wifiOnly, the tasks are queued as wifi-waiting.
     */
    private boolean downloadSelected(boolean wifiOnly) {
        FileLog.logInfo("SyncInitSoftController", "downloadAll waitForWifi=" + wifiOnly);

        if (isNotWifi) {
            if (isNewUser) {
                SoftUseUploadController.reportCount(35494, false);
            } else {
                SoftUseUploadController.reportCount(35477, false);
            }
        }

        if (downloadView.getViewType() == ObterelSyninitDownloadView.ViewType.RECOMMEND) {
            SoftUseUploadController.reportCount(31638, false);

            switch (recoverState) {
                case REJECT_RECOVER:
                    SoftUseUploadController.reportCount(31641, false);
                    break;

                case FINISH_RECOVER:
                    SoftUseUploadController.reportCount(31644, false);
                    break;

                case REJECT_RECOMMEND:
                    SoftUseUploadController.reportCount(31647, false);
                    break;

                case FINISH_RECOMMEND:
                    SoftUseUploadController.reportCount(31650, false);
                    break;

                default:
                    break;
            }
        }

        // The stored download category marks a new user's download as essentials and any other as
        // restore.
        if (isNewUser) {
            SoftUseUploadController.reportCount(31398, false);
            SharedPrefsSettings.getInstance().putInt(
                    "SYNCINIT_DOWNLOAD_CATEGORY",
                    CategoryItem.Category.NORMAL_ESSENTIAL.toInt());
        } else {
            SharedPrefsSettings.getInstance().putInt(
                    "SYNCINIT_DOWNLOAD_CATEGORY",
                    CategoryItem.Category.RECOVER.toInt());
        }
        SoftUseUploadController.reportCount(31391, false);
        List<SoftItem> items = new ArrayList<>();

        if (recoverItems == null) {
            recoverItems = new ArrayList<>();
        }

        List<String> pkgList = new ArrayList<>();
        List<DownloadItem> ReportItemList = new ArrayList<>();
        List<PresentItem> mustDownList = new ArrayList<>();

        boolean noWifi = (NetworkUtil.getNetworkType() != NetworkType.WIFI);
        long cost = 0;
        int idx = 0;

        for (AppPackageSoftItem i : appPkgItems) {
            if (i.enabled && i.visible) {
                pkgList.add(i.name);
                downloadIcons.add(i.summary);
                reportDownloadItem(i, idx);
                // Items without a versionName are only reported, with the account and item
                // details, and are not downloaded.
                if (TextUtils.isEmpty(i.versionName)) {
                    SoftUseUploadController.reportCountWithParam(30772,
                            "syncinit;" + AccountApiProvider.getAccount().getAccount()
                                    + ";" + i.name + ";" + i.iconUrl + ";"
                                    + i.installType, false);
                } else {
                    items.add(i);
                    // cost sums the bytes still to fetch, treating downloadCount as the percent
                    // already done: 10,000,000 bytes at 30 add 7,000,000. The total feeds the
                    // mobile-data toast.
                    cost += i.sizeBytes * (100 - i.downloadCount) / 100L;
                    i.downloadMode = DownloadStatus.CHECK;
                    DownloadItem item = DownloadItemConverter.toDownloadItem(i, source,
                            noWifi, idx);
                    if (wifiOnly) {
                        item.position = 3;
                        item.status = DownloadStatus.WIFI_WAITING;
                        item.wifiOnly = true;
                    }
                    // A task already known to DownloadCenter under this apkMd5 is left out of the
                    // start list. The item still counts in items, and its present entry is kept.
                    if (DownloadCenter.getInstance().findTaskByName(item.apkMd5) == null) {
                        ReportItemList.add(item);
                    }
                    // Present details travel with the task to AppPackageSyncer after downloads
                    // start.
                    PresentItem present = new PresentItem();
                    present.item = item;
                    present.description = i.presentDesc;
                    present.downloadUrl = i.presentUrl;
                    present.version = i.presentVersion;
                    present.fileSize = i.presentFileSize;
                    mustDownList.add(present);
                }
            }
            ++idx;
        }

        idx = 0;
        for (SoftItem i : recoverItems) {
            if (i.enabled && i.visible) {
                pkgList.add(i.name);
                downloadIcons.add(i.summary);
                SoftUseUploadController.reportCount(30910, false);
                SoftUseUploadController.reportCount(30942, false);
                SoftUseUploadController.reportCount(30720, false);
                BelnoNorOperationObject operation = new BelnoNorOperationObject();
                operation.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
                operation.action = BelnoNorOperationObject.OperationAction.ADD;
                OperationReporter.report(7, operation);

                if (i.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
                    SoftUseUploadController.reportCount(30873, false);
                }

                reportDownloadItem(i, idx);
                if (TextUtils.isEmpty(i.versionName)) {
                    SoftUseUploadController.reportCountWithParam(30772,
                            "syncinit;" + AccountApiProvider.getAccount().getAccount()
                                    + ";" + i.name + ";" + i.iconUrl + ";"
                                    + i.installType, false);
                } else {
                    items.add(i);
                    cost += i.sizeBytes * (100 - i.downloadCount) / 100L;
                    i.downloadMode = DownloadStatus.CHECK;
                    DownloadItem item = DownloadItemConverter.toDownloadItem(i, source,
                            noWifi, idx);
                    if (wifiOnly) {
                        item.position = 3;
                        item.status = DownloadStatus.WIFI_WAITING;
                        item.wifiOnly = true;
                    }
                    // The splash package gets the special scene only when no package items exist,
                    // matching the red-package handling elsewhere.
                    if (SplashManager.splashInfo != null
                            && SplashManager.splashInfo.appInfo.packageName
                            .equals(i.name)
                            && appPkgItems.size() == 0) {
                        item.scene = DownloadScene.SYNC_INIT_SPECIAL_REC;
                    }
                    // skip items that already have a download task
                    if (DownloadCenter.getInstance().findTaskByName(item.apkMd5) == null) {
                        ReportItemList.add(item);
                    }
                }
            }
            ++idx;
        }

        final List<String> pkgs = pkgList;
        // Icons and package names are handed to SyncinitActivity on the UI thread even when
        // nothing turns out to be downloadable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((SyncinitActivity) activity).setDownloadIcons(downloadIcons);
                ((SyncinitActivity) activity).setDownloadAppPkgName(pkgs);
            }
        });

        // When nothing is downloadable, a toast is posted to the main thread and false is
        // returned, so no action reaches the listener.
        if (items.size() == 0) {
            final Activity a = activity;
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            a,
                            a.getString(R.string.str_syncinit_soft_download_zero),
                            Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        } else {
            SoftUseUploadController.reportCount(31063, false);
            // Offline with lastAction 0, the method goes on and queues the tasks; any other action
            // shows the network dialog and stops.
            if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                SoftUseUploadController.reportIntTriple(31184, 1,
                        items.size());
                if (lastAction != 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNetSettingDialog();
                        }
                    });
                    return false;
                }
            }

            // When this ConfigFacade check holds, each item opens a market search through
            // MarketLauncher instead of a download, and the call counts as a success.
            if (ConfigFacade.isGooglePlay()) {
                for (SoftItem i : items) {
                    SoftUseUploadController.reportCount(31185, false);
                    MarketLauncher.launchMarketSearch(activity, i.name);
                }
                return true;
            } else {
                final long cost2 = cost;
                // Over mobile data, the toast shows cost divided by 1024, formatted by
                // FileSizeFormat. Example: 7,000,000 bytes give 6835 before formatting.
                if (noWifi) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    activity,
                                    activity.getString(
                                            R.string.obterel_download_under_gprs_wording,
                                            FileSizeFormat.formatSizeMinimal(cost2 / 1024L)),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                try {

                    if (isNewUser) {
                        SoftUseUploadController.reportIntTriple(31386, 1, ReportItemList.size());
                    }
                    SoftUseUploadController.reportIntTriple(31385, 1, ReportItemList.size());

                    // Compares the number of tasks started with the combined size of both whole
                    // lists, checked or not, to report a full versus a partial download.
                    if (ReportItemList.size() == recoverItems.size() + appPkgItems.size()) {
                        if (isNewUser) {
                            SoftUseUploadController.reportCount(34466, false);
                        } else {
                            SoftUseUploadController.reportCount(34463, false);
                        }

                        SoftUseUploadController.reportCount(34469, false);
                    } else {
                        if (isNewUser) {
                            SoftUseUploadController.reportStringParams(34468, false,
                                    "" + ReportItemList.size());
                        } else {
                            SoftUseUploadController.reportStringParams(34465, false,
                                    "" + ReportItemList.size());
                        }

                        SoftUseUploadController.reportStringParams(34471, false,
                                "" + ReportItemList.size());
                    }

                    SyncinitReportData.getInstance().downloadCount = ReportItemList.size();

                    // startDownloads can throw the two storage exceptions caught below; the pref
                    // flag is written only after it returns.
                    downloadManager.startDownloads(ReportItemList);
                    if (mustDownList.size() > 0) {
                        AppPackageSyncer syncer = new AppPackageSyncer();
                        syncer.onItemsLoaded(mustDownList);
                    }
                    SharedPrefsSettings.getInstance().putBoolean("V_M_G_M_SYNC_INIT", true);
                    return true;
                } catch (StorageUnavailableException e) {
                    // On failure, the items are reset to CHECK and false is returned, so
                    // handleAction is not reached.
                    SoftUseUploadController.reportIntTriple(31186, 1, items.size());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoSdcardDialog();
                        }
                    });
                    for (SoftItem item : items) {
                        item.downloadMode = DownloadStatus.CHECK;
                    }
                } catch (InsufficientSpaceException e) {
                    SoftUseUploadController.reportIntTriple(31187, 1, items.size());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    activity,
                                    activity.getString(
                                            R.string.obterel_storage_not_enough, ""),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    for (SoftItem item : items) {
                        item.downloadMode = DownloadStatus.CHECK;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Sends the shown report once per name. It then sends counters by download scene, a usage item
     * with the item fields and its list index, a report key in the grid style, the operation
     * record, and the pre-download counter.
     */
    private void reportDownloadItem(SoftItem item, int idx) {
        if (!reportedPkgs.contains(item.name)) {
            reportedPkgs.add(item.name);
            reportItemShown(item, idx);
        }

        if (item.downloadSource == DownloadScene.YYB_PRESENT) {
            SoftUseUploadController.reportCount(34035, false);
        }
        if (item.downloadSource == DownloadScene.SYNCINIT_FOR_RECOVER_RECOMMEND) {
            SoftUseUploadController.reportCount(35065, false);
        }
        if (item.downloadSource == DownloadScene.SYNCINIT_SOFT_TOP_RECOMMEND) {
            SoftUseUploadController.reportCount(35067, false);
        }
        if (item.downloadSource == DownloadScene.SYNC_INIT) {
            SoftUseUploadController.reportCount(35069, false);
        }
        if (DownloadNotifier.getInstance().isEnabled()) {
            SoftUseUploadController.reportStringParams(33957, false, item.name, item.developer);
        }
        if (item.downloadSource == DownloadScene.SYNCINIT_RUNFLOW_RECOMMEND) {
            SoftUseUploadController.reportCount(35497, false);
        }
        if (item.downloadSource == DownloadScene.SYNCINIT_RUNFLOW_RECOVER) {
            SoftUseUploadController.reportCount(35480, false);
        }
        ObteRelUsageReporter.addObteRelItem(1, 7, item.name, item.name, item.iconUrl,
                item.installType, item.description, item.hasUpdate, false,
                item.sizeBytes, item.versionName, item.developer, item.category,
                item.language, item.screenshotUrl, item.permissions, idx);
        SoftUseUploadController.reportCountWithParam(30876,
                ReportKeyBuilder.buildReportKey(source, idx, item.name,
                        item.tagOne,
                        RcmReportItem.DisplayStyle.GRID,
                        item.hasUpdate), false);

        SoftUseUploadController.reportCount(30910, false);
        SoftUseUploadController.reportCount(30942, false);
        SoftUseUploadController.reportCount(30720, false);
        BelnoNorOperationObject qpoObject = new BelnoNorOperationObject();
        qpoObject.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
        qpoObject.action = BelnoNorOperationObject.OperationAction.ADD;
        OperationReporter.report(7, qpoObject);

        if (item.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
            SoftUseUploadController.reportCount(30873, false);
        }
    }

    /**
     * Rebuilds recoverList from copies under "AppInfoList" and appends copies under "TopNineList"
     * to topNineList, then posts HANDLE_ALL_FINISHED with arg1 2. From topicCallback the bundle
     * holds only "TopNineList", so recoverList comes out empty. Entries other than RcmAppInfo and
     * TopicInfo are dropped.
     */
    private void parseTopicResult(Message msg) {
        recoverList = new ArrayList<>();

        ArrayList<BaseItemInfo> normalSyncInfo = null;
        ArrayList<BaseItemInfo> topNineSyncInfo = null;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            normalSyncInfo = bundle
                    .getParcelableArrayList("AppInfoList");
        }
        if (normalSyncInfo != null) {
            for (BaseItemInfo info : normalSyncInfo) {
                if (info instanceof RcmAppInfo) {
                    RcmAppInfo appInfo = new RcmAppInfo(
                            (RcmAppInfo) info);
                    recoverList.add(appInfo);
                } else if (info instanceof TopicInfo) {
                    TopicInfo topicInfo = new TopicInfo(
                            (TopicInfo) info);
                    recoverList.add(topicInfo);
                }
            }
        }

        if (bundle != null) {
            topNineSyncInfo = bundle
                    .getParcelableArrayList("TopNineList");
        }
        if (topNineSyncInfo != null) {
            for (BaseItemInfo info : topNineSyncInfo) {
                if (info instanceof RcmAppInfo) {
                    RcmAppInfo appInfo = new RcmAppInfo(
                            (RcmAppInfo) info);
                    topNineList.add(appInfo);
                } else if (info instanceof TopicInfo) {
                    TopicInfo topicInfo = new TopicInfo(
                            (TopicInfo) info);
                    topNineList.add(topicInfo);
                }
            }
        }

        Message newMsg = handler.obtainMessage();
        newMsg.what = HANDLE_ALL_FINISHED;
        newMsg.arg1 = 2;
        handler.sendMessage(newMsg);
    }

    /**
     * Drops package items whose name matches a package in localRcmdList; removing through the
     * iterator keeps the loop valid while deleting.
     */
    private void removeInstalledApps() {
        Iterator<AppPackageSoftItem> i = appPkgItems
                .iterator();
        while (i.hasNext()) {
            RecoverSoftItem a = i.next();
            for (BaseItemInfo b : localRcmdList) {
                if (b instanceof RcmAppInfo) {
                    if (((RcmAppInfo) b).packageName
                            .equals(a.name)) {
                        i.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Static and holding a weak reference, so queued messages do not keep the controller alive.
     * Messages are dropped once the controller is collected or the activity is finishing. Every
     * handled message ends in refreshActionButton, and any throwable is printed and swallowed. The
     * handler runs on the looper of the thread that built the controller.
     */
    private static final class ControllerHandler extends Handler {

        private WeakReference<SyncInitSoftController> controllerRef;

        ControllerHandler(SyncInitSoftController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            SyncInitSoftController controller = controllerRef.get();
            if (controller == null || msg == null) {
                return;
            }
            try {
                if (controller.activity == null || controller.activity.isFinishing()) {
                    return;
                }
                FileLog.logInfo("SyncInitSoftController", "mHandler msg=" + msg.what);
                switch (msg.what) {
                    case HANDLE_NET_QUERY_FINISH:
                        controller.handleNetQueryFinish(msg);
                        break;
                    case HANDLE_ALL_FINISHED:
                        controller.handleAllFinish(msg);
                        break;
                    case HANDLE_NET_STATE_WIFI:
                        FileLog.logInfo("SyncInitSoftController", "HANDLE_NET_STATE_WIFI");
                        controller.refreshActionButton();
                        break;
                    default:
                        break;
                }
                controller.refreshActionButton();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Joins two results by arg1. The first value other than 0 is stored, and when the other of 1
     * and 2 arrives, HANDLE_NET_QUERY_FINISH is posted. Example: 2 then 1 stores 2 and then posts;
     * 2 twice only stores. The posted message has arg1 0, which handleNetQueryFinish treats as
     * success.
     */
    private void handleAllFinish(Message msg) {
        FileLog.logInfo(toString(), "handleAllFinishEvent " + msg);
        int res = msg.arg1;
        switch (allFinishState) {
            case 0:
                allFinishState = res;
                break;

            case 1:
                if (res == 2) {
                    handler.sendEmptyMessage(HANDLE_NET_QUERY_FINISH);
                }
                break;

            case 2:
                if (res == 1) {
                    handler.sendEmptyMessage(HANDLE_NET_QUERY_FINISH);
                }
                break;

            default:
                break;
        }
    }

    /**
     * arg1 -2 and -1 show the network-error layout, and 0 renders the list; every path clears
     * queryPending and the loading.
     */
    private void handleNetQueryFinish(Message msg) {
        actionButton.setVisibility(View.VISIBLE);
        FileLog.logInfo(toString(), "handleNetQueryFinishEvent " + msg);
        switch (msg.arg1) {
            case -2:
                FileLog.logDebug("SyncInitSoftController", "RESULT_LOGINKEY_EXPIRE");
                FileLog.logInfo(toString(), "RESULT_FAIL");
                normalLayout.setVisibility(View.GONE);
                netErrorLayout.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.INVISIBLE);
                netError = true;
                refreshActionButton();
                hideLoading();
                break;

            case -1:
                FileLog.logInfo(toString(), "RESULT_FAIL");
                normalLayout.setVisibility(View.GONE);
                netErrorLayout.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.INVISIBLE);
                netError = true;
                refreshActionButton();
                hideLoading();
                break;

            case 0:
                FileLog.logInfo(toString(), "RESULT_FAIL");
                handleResultSuccess();
                break;

            default:
                break;
        }
        queryPending = false;
        hideLoading();
    }

    /**
     * Renders the result. It drops installed package items, then falls back to showRecommendList
     * when there is nothing to restore. Otherwise it filters the restore list, picks the default
     * check count, converts entries and hands them to the view. It also falls back to the
     * recommend list when no auto apps are left and that list was never shown.
     */
    private void handleResultSuccess() {
        FileLog.logInfo(toString(), "handleResultSuccess wtf! finally");
        normalLayout.setVisibility(View.VISIBLE);
        downloadView.setVisibility(View.VISIBLE);
        netErrorLayout.setVisibility(View.GONE);
        netError = false;
        removeInstalledApps();
        if (recoverList == null || recoverList.size() == 0) {
            showRecommendList();
        } else {
            ArrayList<RecoverSoftItem> recoverSoftItemList = new ArrayList<>();
            // Restore entries installed on the device are removed. Entries matching a package item
            // are removed too, and those package items move to the front in restore order.
            // Example: recoverList [X, Y, Z] with appPkgItems [P, Y] ends as [X, Z] and [Y, P].
            Iterator<BaseItemInfo> j1 = recoverList.iterator();
            List<AppPackageSoftItem> allInstalledAppPkgItems = new ArrayList<>();
            while (j1.hasNext()) {
                BaseItemInfo bi1 = j1.next();
                boolean isBiInLocalRcmInfos = false;
                for (BaseItemInfo localInfo : localRcmdList) {
                    if (localInfo instanceof RcmAppInfo && bi1 instanceof RcmAppInfo) {
                        if (((RcmAppInfo) localInfo).packageName
                                .equals(((RcmAppInfo) bi1).packageName)) {
                            isBiInLocalRcmInfos = true;
                            j1.remove();
                            break;
                        }
                    }
                }

                if (!isBiInLocalRcmInfos) {
                    for (AppPackageSoftItem pkgItem : appPkgItems) {
                        if (bi1 instanceof RcmAppInfo &&
                                pkgItem.name
                                        .equals(((RcmAppInfo) bi1).packageName)) {
                            j1.remove();
                            allInstalledAppPkgItems.add(pkgItem);
                            break;
                        }
                    }
                }
            }
            if (allInstalledAppPkgItems.size() > 0) {
                appPkgItems.removeAll(allInstalledAppPkgItems);
                appPkgItems.addAll(0, allInstalledAppPkgItems);
            }
            if (recoverList.size() > 0) {

                boolean shouldShow = false;
                boolean b = false;
                // shouldShow means the splash package is in the restore list; b means it is
                // already installed.
                if (SplashManager.splashInfo != null) {
                    for (BaseItemInfo a : recoverList) {
                        if (a instanceof RcmAppInfo && SplashManager.splashInfo.appInfo.packageName
                                .equals(((RcmAppInfo) a).packageName)) {
                            shouldShow = true;
                            break;
                        }
                    }


                    for (BaseItemInfo a : localRcmdList) {
                        if (a instanceof RcmAppInfo && SplashManager.splashInfo.appInfo.packageName
                                .equals(((RcmAppInfo) a).packageName)) {
                            b = true;
                            break;
                        }
                    }
                }

                boolean presentForRecover = presentParams != null && presentParams.autoSync
                        && (presentParams.syncInitType == AppPresentShowParams.SyncInitType.SYNCINIT_RECOVER
                        || presentParams.syncInitType == AppPresentShowParams.SyncInitType.SYNCINIT_ALL);
                if (appPkgItems.size() != 0 && presentForRecover) {
                    // With maxCount 16 and perRow 4, the default check count is 16 + 4 * (4 - 2) =
                    // 24 when present packages share the restore list. It is 16 + 16 - 4 = 28 when
                    // the splash app is listed and not installed, and 32 otherwise.
                    defaultCheckNum = maxCount + perRow * (maxCount / perRow - 2);
                } else {
                    defaultCheckNum = shouldShow && !b ? maxCount + maxCount - perRow : maxCount * 2;
                }

                // A reflow auto-select number other than -1 replaces the computed count.
                if (isNotWifi) {
                    if (ReflowCmdStore.getAutoSelectNum() != -1) {
                        defaultCheckNum = ReflowCmdStore.getAutoSelectNum();
                    }
                    FileLog.logInfo(
                            "SyncInitSoftController",
                            "REFLOW  DEFAULT_CHECK_NUM  : "
                                    + defaultCheckNum);
                }
                int visibleCount = 0;
                int autoAppCount = 0;
                int idx = 0;
                for (BaseItemInfo info : recoverList) {
                    RecoverSoftItem recoverSoftItem = toRecoverItem(info);
                    recoverSoftItem.downloadSource = DownloadScene.SYNC_INIT;
                    if (isNotWifi) {
                        recoverSoftItem.downloadSource = DownloadScene.SYNCINIT_RUNFLOW_RECOVER;
                    }
                    recoverSoftItem.downloadMode = DownloadStatus.CHECK;
                    // The first defaultCheckNum entries start checked. Example: 30 entries with a
                    // count of 24 leave the last 6 unchecked.
                    recoverSoftItem.visible = idx++ < defaultCheckNum;
                    // hasUpdate is true for entries whose versionCode is not 1 and for every
                    // topic; all other entries count as auto apps.
                    if (recoverSoftItem.hasUpdate) {
                        visibleCount++;
                    } else {
                        autoAppCount++;
                    }
                    recoverSoftItemList.add(recoverSoftItem);
                    if (info instanceof TopicInfo) {
                        topicList.add((TopicInfo) info);
                    }
                }
                if (recoverSoftItemList.size() > 0) {
                    SoftUseUploadController.reportIntTriple(30708, 1, recoverSoftItemList.size());
                }

                if (visibleCount > 0) {
                    SoftUseUploadController.reportIntTriple(30709, 1, visibleCount);
                }
                if (autoAppCount <= 0 && installedCount < 10) {
                    SoftUseUploadController.reportCount(31147, false);
                }

                // With the notifier on and no auto apps, the step finishes at once through action
                // 3.
                if (DownloadNotifier.getInstance().isEnabled() && autoAppCount <= 0) {
                    handleAction(3);
                    return;
                }
                boolean showedNine = SharedPrefsSettings.getInstance()
                        .getBoolean("SYNCINIT_HAS_SHOW_NINE_TOP_RECOMMEND_BEFORE", false);
                // The recommend list takes over when nothing converts, or when there are no auto
                // apps, it was never shown and a top list exists.
                if (recoverSoftItemList.size() == 0
                        || (autoAppCount <= 0 && !showedNine && topNineList.size() > 0)) {
                    showRecommendList();
                } else {
                    if (serverAppNumText != null) {
                        serverAppNumText.setText(activity.getString(R.string
                                .syncinit_server_app_num_desc, recoverSoftItemList.size()));
                        serverAppNumText.setVisibility(View.VISIBLE);
                    }
                    downloadTip.setText(R.string.syncinit_soft_button_tip_recover);
                    downloadTip.setVisibility(View.VISIBLE);
                    if (isNotWifi) {
                        SoftUseUploadController.reportCount(35476, false);
                    }

                    recoverItems = recoverSoftItemList;
                    // The select-all box starts unchecked when some entries lie beyond the default
                    // count.
                    if (recoverSoftItemList.size() > defaultCheckNum) {
                        downloadView.setAllCheck(false);
                    } else {
                        downloadView.setAllCheck(true);
                    }
                    // No auto apps means the recommend-style view; otherwise the user-data view
                    // with its title.
                    if (autoAppCount <= 0) {

                        downloadView
                                .setViewType(ObterelSyninitDownloadView.ViewType.RECOMMEND);
                        titleText.setText(Html.fromHtml(
                                activity.getString(R.string.syncinit_second_step_recommend)));
                    } else {
                        downloadView
                                .setViewType(ObterelSyninitDownloadView.ViewType.USER_DATA);
                        titleText.setText(Html.fromHtml(
                                activity.getString(R.string.syncinit_second_step)));
                    }
                    // Splash data is cleared when its package is not on screen or when package
                    // items exist, so later red-package checks see no splash.
                    if (SplashManager.splashInfo != null && appPkgItems.size() == 0) {
                        boolean pkgInSuggestPkg = false;
                        for (SoftItem a : recoverItems) {
                            if (a.name.equals(SplashManager.splashInfo.appInfo.packageName)) {
                                pkgInSuggestPkg = true;
                                break;
                            }
                        }

                        if (!pkgInSuggestPkg) {
                            SplashManager.clear();
                        }
                    }
                    downloadView.setConfig(maxCount, perRow);
                    if (appPkgItems.size() > 0) {
                        SplashManager.clear();
                    }
                    hasListShown = true;

                    // Package items are dropped unless presents apply to the restore flow.
                    if (!presentForRecover) {
                        appPkgItems.clear();
                    }
                    downloadView.setData(recoverItems, appPkgItems);
                }
            } else {
                showRecommendList();
            }
        }
        refreshActionButton();
    }

    /**
     * Set by showRecommendList when a top list exists; it switches report codes and the stored
     * download category.
     */
    private boolean isNewUser = false;

    /**
     * Shows the recommend list. It marks the list as shown in prefs, removes installed apps from
     * topNineList, converts the rest into items and passes them, with any kept package items, to
     * the view. An empty top list hides the top layout and leaves recoverItems empty.
     */
    private void showRecommendList() {
        defaultCheckNum = 0;

        if (serverAppNumText != null) {
            serverAppNumText.setText(activity
                    .getString(R.string.syncinit_category_app_desc));
            serverAppNumText.setVisibility(View.VISIBLE);
        }
        downloadTip.setText(R.string.syncinit_soft_button_tip_rcmd);
        downloadTip.setVisibility(View.VISIBLE);
        titleText.setText(Html.fromHtml(activity.getString(R.string.syncinit_second_step_recommend)));
        if (isNotWifi) {
            SoftUseUploadController.reportCount(35493, false);
        }
        SoftUseUploadController.reportCount(30718, false);
        SharedPrefsSettings.getInstance().putBoolean(
                "SYNCINIT_HAS_SHOW_NINE_TOP_RECOMMEND_BEFORE",
                true);
        if (topNineList != null && topNineList.size() > 0) {
            Iterator<BaseItemInfo> j1 = topNineList
                    .iterator();
            while (j1.hasNext()) {
                BaseItemInfo bi1 = j1.next();
                for (BaseItemInfo localInfo : localRcmdList) {
                    if (localInfo instanceof RcmAppInfo && bi1 instanceof RcmAppInfo) {
                        if (((RcmAppInfo) localInfo).packageName
                                .equals(((RcmAppInfo) bi1).packageName)) {
                            j1.remove();
                            break;
                        }
                    }
                }
            }

            // deviceFlag counts down a reflow auto-select number: with 3, the first three
            // converted items start checked when isNotWifi is true. Without isNotWifi, every item
            // starts unchecked.
            isNewUser = true;
            int deviceFlag = 0;
            if (isNotWifi) {
                if (ReflowCmdStore.getAutoSelectNum() != -1) {
                    deviceFlag = ReflowCmdStore.getAutoSelectNum();
                }
            }
            topicList.clear();
            ArrayList<RecoverSoftItem> recoverSoftItemList = new ArrayList<>();
            boolean hasPresent = false;
            for (BaseItemInfo info : topNineList) {
                RecoverSoftItem recoverSoftItem = toRecoverItem(info);
                recoverSoftItem.downloadSource = DownloadScene.SYNCINIT_SOFT_TOP_RECOMMEND;
                if (isNotWifi) {
                    recoverSoftItem.downloadSource = DownloadScene.SYNCINIT_RUNFLOW_RECOMMEND;
                }

                boolean isAppInPkgItems = false;

                // Entries already shown as package items are skipped, so an app appears only once.
                for (AppPackageSoftItem pkgItem : appPkgItems) {
                    if (pkgItem.name.equals(recoverSoftItem.name)) {
                        isAppInPkgItems = true;
                        break;
                    }
                }

                if (!isAppInPkgItems) {
                    if (SplashManager.splashInfo != null && SplashManager.splashInfo.appInfo != null
                            && SplashManager.splashInfo.appInfo.packageName
                            .equalsIgnoreCase(recoverSoftItem.name)) {
                        hasPresent = true;
                    }

                    recoverSoftItemList.add(recoverSoftItem);
                    recoverSoftItem.downloadMode = DownloadStatus.CHECK;
                    recoverSoftItem.visible = false;
                    if (isNotWifi) {
                        if (deviceFlag > 0) {
                            recoverSoftItem.visible = true;
                            deviceFlag--;
                        } else {
                            recoverSoftItem.visible = false;
                        }
                    }
                    if (info instanceof TopicInfo) {
                        topicList.add((TopicInfo) info);
                    }
                }
            }

            // Splash data survives only if its package is among the converted items.
            if (!hasPresent) {
                SplashManager.clear();
            }
            downloadView
                    .setViewType(ObterelSyninitDownloadView.ViewType.TOP_NINE_RECOMMEND);
            refreshActionButton();

            recoverItems = recoverSoftItemList;
            downloadView.setConfig(maxCount, perRow);
            if (appPkgItems.size() > 0) {
                SplashManager.clear();
            }
            hasListShown = true;

            // Package items stay only for autoSync presents of type SYNCINIT_RECOMMEND or
            // SYNCINIT_ALL.
            if (presentParams != null && presentParams.autoSync) {
                if (presentParams.syncInitType != AppPresentShowParams.SyncInitType.SYNCINIT_RECOMMEND
                        && presentParams.syncInitType != AppPresentShowParams.SyncInitType.SYNCINIT_ALL) {
                    appPkgItems.clear();
                }
            } else {
                appPkgItems.clear();
            }

            downloadView.setData(recoverItems, appPkgItems);
            refreshActionButton();
        } else {
            downloadView.setTopLayoutVisibile(View.INVISIBLE);
            recoverItems = new ArrayList<>();
        }
    }

    /**
     * Static, so shared by every controller instance. handleResultSuccess and showRecommendList
     * overwrite it before it is read.
     */
    private static int defaultCheckNum = 18;

    /**
     * Converts a cloud entry. An RcmAppInfo gives an enabled item. Any other entry must be a
     * TopicInfo, or the cast throws; it gives a disabled item with hasUpdate true and the topic id
     * in tagOne, which onClick uses to open the topic. name is written twice and the later write
     * wins, so apps are keyed by package name and topics by windowUrl.
     */
    public static RecoverSoftItem toRecoverItem(BaseItemInfo info) {
        RecoverSoftItem item = new RecoverSoftItem();
        if (info instanceof RcmAppInfo) {
            item.enabled = true;
            RcmAppInfo bi = (RcmAppInfo) info;
            item.versionName = bi.versionName;
            item.tags = bi.tags;
            item.summary = bi.summary;
            item.name = bi.appName;
            item.sizeBytes = bi.fileSize;
            item.iconUrl = bi.iconUrl;
            item.name = bi.packageName;

            // installType is the md5 text parsed as an integer. It stays 0 when the text does not
            // parse: "2" gives 2, while non-numeric text gives 0 after the printed
            // NumberFormatException.
            item.installType = 0;
            try {
                item.installType = Integer.parseInt(bi.md5);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bi.versionCode != 1) {
                item.hasUpdate = true;
            } else {
                item.hasUpdate = false;
            }

            item.versionCode = bi.versionCode;

            item.tagTwo = bi.summary;

            item.description = bi.description;
            item.uniqueKey = StringSanitizer.sanitizeName(bi.packageName
                    + bi.iconUrl + ".apk");
            item.developer = bi.developerName;
            item.softCategory = bi.category;
            // Several fields are carried in other slots: language holds the description,
            // screenshotUrl the update time, permissions the developer name and minSdk the
            // priority. countCheckedItems and isBusinessApp read the last two.
            item.language = bi.description;
            item.screenshotUrl = bi.updateTime;
            item.permissions = bi.developerName;
            item.minSdk = bi.priority;
            item.extraThree = bi.tag;

        } else {
            item.hasUpdate = true;
            item.enabled = false;
            TopicInfo ti = (TopicInfo) info;
            item.name = ti.title;
            item.tagOne = ti.topicId;
            item.summary = ti.description;
            item.uniqueKey = ti.topicId + ti.title;
            item.name = ti.windowUrl;
        }
        return item;
    }

    /**
     * Same mapping as toRecoverItem for an app entry. In addition, the app name is kept apart from
     * the package name, and the gift fields are copied when presentInfo is set.
     */
    private AppPackageSoftItem toPkgItem(RcmAppInfo info) {
        AppPackageSoftItem item = new AppPackageSoftItem();
        item.enabled = true;
        item.versionName = info.versionName;
        item.tags = info.tags;
        item.summary = info.summary;
        item.appName = info.appName;
        // The size is stored in bytes, as for recover items.
        item.sizeBytes = info.fileSize;
        item.iconUrl = info.iconUrl;
        item.name = info.packageName;
        item.installType = 0;
        try {
            item.installType = Integer.parseInt(info.md5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (info.versionCode != 1) {
            item.hasUpdate = true;
        } else {
            item.hasUpdate = false;
        }

        item.versionCode = info.versionCode;

        item.tagTwo = info.summary;

        item.description = info.description;
        item.uniqueKey = StringSanitizer.sanitizeName(info.packageName
                + info.iconUrl + ".apk");
        item.developer = info.developerName;
        item.softCategory = info.category;
        item.language = info.description;
        item.screenshotUrl = info.updateTime;
        item.permissions = info.developerName;
        item.minSdk = info.priority;
        item.extraThree = info.tag;
        if (info.presentInfo != null) {
            item.presentIcon = info.presentInfo.icon;
            item.presentTitle = info.presentInfo.title;
            item.presentUrl = info.presentInfo.url;
            item.presentDesc = info.presentInfo.presentDesc;
        }
        return item;
    }

    /**
     * Topics of the current list, searched by tagOne when a disabled tile is tapped.
     * showRecommendList refills it, and handleResultSuccess adds to it.
     */
    private List<TopicInfo> topicList = new ArrayList<>();

    /**
     * Items given to the view, whose visible flags are the checked state; the list is replaced as
     * a whole whenever a list is rendered.
     */
    private ArrayList<RecoverSoftItem> recoverItems = new ArrayList<>();

    /**
     * Present package items. The gift callback fills the list, handleResultSuccess reorders and
     * filters it, and it is cleared when presents do not apply.
     */
    private ArrayList<AppPackageSoftItem> appPkgItems = new ArrayList<>();

    private View redPkgView;

    private Dialog redPkgDialog;

    /**
     * At most one loading dialog is tracked: showLoading returns while it is showing, and
     * dismissLoading clears it.
     */
    private Dialog loadingDialog;

    /**
     * Chooses the button state. Before the retry is used, a network error shows the refresh button
     * and hides the ignore text. Otherwise wifi gets the download wording with the count, replaced
     * by the splash button text when the splash package is checked and there are no package items;
     * other networks get setNoWifiButton.
     */
    private void refreshActionButton() {
        if (netError) {
            if (retryCount < 1) {
                actionButton.setTextColor(activity.getResources().getColor(R.color.white));
                actionButton.setText(activity.getString(R.string.get_recycle_refresh));
                actionButton.setBackgroundDrawable(activity.getResources().getDrawable(
                        R.drawable.pimui_btn_green));
                ignoreText.setVisibility(View.INVISIBLE);
                return;
            } else {
                wifiTipText.setVisibility(View.INVISIBLE);
            }
        }
        if (NetworkUtil.getNetworkType() == NetworkType.WIFI) {
            setActionButtonText(activity.getResources()
                    .getString(R.string.syncinit_soft_download_and_install) + "(" +
                    (downloadView.countSelectedItems()) + ")");
            if (appPkgItems.size() == 0) {
                if (SplashManager.splashInfo != null) {
                    if (recoverItems != null) {
                        for (int i = 0; i < recoverItems.size(); ++i) {
                            SoftItem a = recoverItems
                                    .get(i);
                            if (a.name.equals(SplashManager.splashInfo.appInfo.packageName)) {
                                if (a.visible) {
                                    setActionButtonText(SplashManager.splashInfo.buttonText);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            setNoWifiButton();
        }
        // Select-all is on when the checked non-package items equal the restore count minus
        // excludedCount. Example: 8 restore items and 10 selected, 2 of them packages, give 8 = 8,
        // so the box is checked.
        if (downloadView.countSelectedItems() - downloadView.countSelectedPackages() == recoverItems
                .size()
                - excludedCount) {
            downloadView.setAllCheck(true);
        } else {
            downloadView.setAllCheck(false);
        }
    }

    /**
     * Shows the wording only when something is selected. Otherwise the button becomes the
     * ignore-restore or ignore-recommend choice, by view type, in the outlined style. wifiTipText
     * is made visible here in every case.
     */
    private void setActionButtonText(String wording) {
        wifiTipText.setVisibility(View.VISIBLE);
        int selectCnt = downloadView.countSelectedItems();

        int backgroundResId = R.drawable.pimui_btn_green;
        boolean isFromSales = ((SyncinitActivity) activity).isFromSales;
        // A user from sales with fewer than salesThreshold items selected gets the outlined style:
        // with a threshold of 5, 3 selected gives blue and 5 selected gives green.
        boolean lessThanThreshold = selectCnt < salesThreshold;
        if (isFromSales && lessThanThreshold) {
            backgroundResId = R.drawable.pimui_btn_blue_with_stroke;
        }
        if (downloadView.hasSelectedItem()) {
            actionButton.setText(wording);
            ignoreText.setVisibility(View.INVISIBLE);
            actionButton.setBackgroundDrawable(activity.getResources()
                    .getDrawable(backgroundResId));
            actionButton.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            if (downloadView.getViewType() == ObterelSyninitDownloadView.ViewType.USER_DATA) {
                FileLog.logInfo("SyncInitSoftController", "有wifi 无勾选 恢复");
                actionButton.setText(R.string.str_syncinit_soft_ignore_restore);
                actionButton.setBackgroundDrawable(activity.getResources().getDrawable(
                        R.drawable.pimui_btn_blue_with_stroke));
                actionButton
                        .setTextColor(activity.getResources().getColor(R.color.guide_text_blue));
                ignoreText.setVisibility(View.INVISIBLE);
            } else {
                FileLog.logInfo("SyncInitSoftController", "有wifi 无勾选 推荐");
                actionButton.setText(R.string.str_syncinit_soft_ignore_recommend);
                ignoreText.setVisibility(View.INVISIBLE);
                actionButton.setBackgroundDrawable(activity.getResources().getDrawable(
                        R.drawable.pimui_btn_blue_with_stroke));
                actionButton
                        .setTextColor(activity.getResources().getColor(R.color.guide_text_blue));
            }
        }
    }

    /**
     * No-wifi layout. With a selection, the main button queues downloads for wifi, and the ignore
     * text, made visible here, downloads right away through onIgnoreClick. Without a selection, it
     * shows the same ignore choices as the wifi layout.
     */
    private void setNoWifiButton() {
        wifiTipText.setVisibility(View.GONE);

        int selectCnt = downloadView.countSelectedItems();
        int backgroundResId = R.drawable.pimui_btn_green;
        boolean isFromSales = ((SyncinitActivity) activity).isFromSales;
        boolean lessThanThreshold = selectCnt < salesThreshold;
        if (isFromSales && lessThanThreshold) {
            backgroundResId = R.drawable.pimui_btn_blue_with_stroke;
        }
        if (downloadView.hasSelectedItem()) {
            FileLog.logInfo("SyncInitSoftController", "无wifi 有勾选");
            String text1 = activity.getString(R.string.syncinit_soft_no_wifi_btn_1) + "("
                    + downloadView.countSelectedItems() + ")";
            actionButton.setText(text1);
            ignoreText.setVisibility(View.VISIBLE);
            ignoreText.setText(R.string.syncinit_soft_no_wifi_btn_2);
            actionButton.setBackgroundDrawable(activity.getResources()
                    .getDrawable(backgroundResId));
            actionButton.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            if (downloadView.getViewType() == ObterelSyninitDownloadView.ViewType.USER_DATA) {
                FileLog.logInfo("SyncInitSoftController", "无wifi 无勾选 恢复");
                actionButton.setText(R.string.str_syncinit_soft_ignore_restore);
                ignoreText.setVisibility(View.INVISIBLE);
                actionButton.setBackgroundDrawable(activity.getResources().getDrawable(
                        R.drawable.pimui_btn_blue_with_stroke));
                actionButton
                        .setTextColor(activity.getResources().getColor(R.color.guide_text_blue));
            } else {
                FileLog.logInfo("SyncInitSoftController", "无wifi 无勾选 推荐");
                actionButton.setText(R.string.str_syncinit_soft_ignore_recommend);
                ignoreText.setVisibility(View.INVISIBLE);
                actionButton.setBackgroundDrawable(activity.getResources().getDrawable(
                        R.drawable.pimui_btn_blue_with_stroke));
                actionButton
                        .setTextColor(activity.getResources().getColor(R.color.guide_text_blue));
            }
        }
    }

    /**
     * Shown after StorageUnavailableException and registered under the activity's class.
     */
    private void showNoSdcardDialog() {
        DialogManager.DialogBuilder db = new DialogManager.DialogBuilder(activity, activity.getClass());
        db.setSecondaryMessageRes(R.string.obterel_not_sdcard)
                .setTitleRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(
                R.string.str_OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = db.create(1);
        dialog.show();
    }

    /**
     * Set on failed queries and cleared by handleResultSuccess; onNextClick and
     * refreshActionButton read it.
     */
    private boolean netError;

    private ObterelSyninitDownloadView downloadView;

    /**
     * Handler message codes, only compared with each other in ControllerHandler.
     */
    private static final int HANDLE_NET_QUERY_FINISH = 2102536;

    private static final int HANDLE_ALL_FINISHED = 2102541;

    private static final int HANDLE_NET_STATE_WIFI = 2102542;

    /**
     * 0 until the first HANDLE_ALL_FINISHED, then 1 or 2 as recorded by handleAllFinish.
     */
    private int allFinishState = 0;

    /**
     * A field initialiser, so the handler exists before the constructor body runs and is tied to
     * the constructing thread's looper.
     */
    private final Handler handler = new ControllerHandler(this);

    /**
     * Counts checked, enabled restore items and whether all enabled ones are checked, then lets
     * refreshActionButton redraw. That call sets the select-all state again from the selection
     * counts, so its result is the one that stays. A drop from above to exactly salesThreshold - 1
     * triggers showNoWifiToast: with a threshold of 5, going from 5 to 4 shows it, while going
     * from 3 to 4 does not.
     */
    private void updateCheckState(int position) {
        if (recoverItems == null) {
            recoverItems = new ArrayList<>();
        }

        boolean flag = true;
        int checkCnt = 0;

        for (SoftItem aRecoverItems : recoverItems) {
            if (aRecoverItems.enabled) {
                if (!aRecoverItems.visible) {
                    flag = false;
                    continue;
                }
                ++checkCnt;
            }
        }

        if (flag) {
            downloadView.setAllCheck(false);
        } else {
            downloadView.setAllCheck(true);
        }
        refreshActionButton();
        FileLog.logInfoByObject(SyncInitSoftController.this, "checkCnt=" +
                checkCnt + " mLastCheckedCnt=" +
                lastCheckedCnt + " threshold=" +
                salesThreshold);
        if (checkCnt == salesThreshold - 1 && lastCheckedCnt > checkCnt) {
            showNoWifiToast();
        }
        lastCheckedCnt = checkCnt;
    }

    public void setSyncCallback(SyncCallback listener) {
        this.listener = listener;
    }

    /**
     * After this call, handleAction does nothing.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * Retries used after a network error; onNextClick allows one.
     */
    private int retryCount = 0;

    /**
     * Used when a retry finds no network; the top layout stays hidden behind the network dialog.
     */
    private void onNetworkUnavailable() {
        downloadView.setTopLayoutVisibile(View.INVISIBLE);
        refreshActionButton();
        showNetSettingDialog();
    }

    private void showNetSettingDialog() {
        DialogManager.DialogBuilder db = new DialogManager.DialogBuilder(activity, activity.getClass());
        db.setSecondaryMessageRes(R.string.dialog_net_access_err)
                .setTitleRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(
                R.string.str_view_net_setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(activity);
                    }
                });
        Dialog alertDialog = db.create(1);
        alertDialog.show();
    }

    /**
     * Retries the cloud query only when a network is available. The loading dialog is not doubled
     * because showLoading returns while one is showing.
     */
    private void retryQuery() {
        downloadView.setTopLayoutVisibile(View.VISIBLE);
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            showProcessingLoading();
            queryCloudSoft();
        } else {
            onNetworkUnavailable();
        }
    }

    private void showProcessingLoading() {
        if (activity == null) {
            return;
        }
        downloadView.setTopLayoutVisibile(View.INVISIBLE);
        showLoading(activity.getString(R.string.dialog_now_processing));
    }

    /**
     * Skips when the activity is finishing or a loading dialog is already up; the dialog is not
     * cancelable.
     */
    private void showLoading(String message) {
        if (activity.isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder db = new DialogManager.DialogBuilder(activity, getClass());
        db.setSecondaryMessage(message).setCancelable(false);
        Dialog dialog = db.create(3);
        loadingDialog = dialog;
        loadingDialog.show();
    }

    /**
     * Dismisses only while the dialog is showing and the activity is alive; errors from dismiss
     * are printed and swallowed.
     */
    private void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()
                    && !activity.isFinishing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Hides the inline loading view, brings back the top layout and closes the loading dialog.
     */
    private void hideLoading() {
        if (activity == null) {
            return;
        }
        activity.findViewById(R.id.sync_init_loading).setVisibility(View.GONE);
        downloadView.setTopLayoutVisibile(View.VISIBLE);
        dismissLoading();
    }


    /**
     * Callbacks for the warning dialog's confirm and cancel choices and for the step after
     * proceedOrConfirm.
     */
    private interface ConfirmCallback2 {

        void onConfirmed();
    }

    private interface CancelCallback {

        void onCancelled();
    }

    private interface ProceedCallback {

        void proceed();
    }

    /**
     * Confirms a small selection for users from sales. The texts come from RestoreParams, each
     * falling back to built-in wording, and are chosen by view type and by whether anything is
     * selected. Only the negative button runs listener to continue. The positive button and cancel
     * keep the user on the step and refresh lastChecked for handleAction's growth report.
     */
    private void showRestoreConfirm(@NonNull final DialogInterface.OnClickListener listener) {
        DialogManager.DialogBuilder builder =
                new DialogManager.DialogBuilder(activity, SyncInitSoftController.class);
        int selectCnt = downloadView.countSelectedItems();

        RestoreParams params = new RestoreParamsProvider().getRestoreParams();
        if (params == null) {
            FileLog.logInfo("SyncInitSoftController", "null==param");
            params = new RestoreParams();
        }

        // Records the count at show time, so a later handleAction can see whether the user added
        // items.
        lastChecked = selectCnt;
        String msg;
        String title;
        String button1;
        String button2;

        if (downloadView.getViewType() == ObterelSyninitDownloadView.ViewType.USER_DATA) {
            if (selectCnt <= 0) {
                msg = TextUtils.isEmpty(params.restoreIgnoreSubMsg) ? "确认放弃恢复你的常用软件？" : params.restoreIgnoreSubMsg;
                title = TextUtils.isEmpty(params.restoreIgnoreMsg) ? "智能极速下载，一键省心装" : params.restoreIgnoreMsg;
                button1 = TextUtils.isEmpty(params.restoreIgnorePositive) ? "继续省心装" : params.restoreIgnorePositive;
                button2 = TextUtils.isEmpty(params.restoreIgnoreNegative) ? "放弃更多" : params.restoreIgnoreNegative;
            } else {
                msg = TextUtils.isEmpty(params.restoreFewSubMsg) ? "恢复更多你常用的软件，方便使用手机吧" : params.restoreFewSubMsg;
                title = TextUtils.isEmpty(params.restoreFewMsg) ? "智能极速下载，一键省心装" : params.restoreFewMsg;
                button1 = TextUtils.isEmpty(params.restoreFewPositive) ? "继续省心装" : params.restoreFewPositive;
                button2 = TextUtils.isEmpty(params.restoreFewNegative) ? "放弃更多" : params.restoreFewNegative;
            }
        } else {
            if (selectCnt <= 0) {
                msg = TextUtils.isEmpty(params.rcmdIgnoreSubMsg) ? "确认放弃安装常用软件？" : params.rcmdIgnoreSubMsg;
                title = TextUtils.isEmpty(params.rcmdIgnoreMsg) ? "智能极速下载，一键省心装" : params.rcmdIgnoreMsg;
                button1 = TextUtils.isEmpty(params.rcmdIgnorePositive) ? "继续省心装" : params.rcmdIgnorePositive;
                button2 = TextUtils.isEmpty(params.rcmdIgnoreNegative) ? "放弃更多" : params.rcmdIgnoreNegative;
            } else {
                msg = TextUtils.isEmpty(params.rcmdFewSubMsg) ? "建议安装更多常用的软件，方便使用手机吧" : params.rcmdFewSubMsg;
                title = TextUtils.isEmpty(params.rcmdFewMsg) ? "智能极速下载，一键省心装" : params.rcmdFewMsg;
                button1 = TextUtils.isEmpty(params.rcmdFewPositive) ? "继续省心装" : params.rcmdFewPositive;
                button2 = TextUtils.isEmpty(params.rcmdFewNegative) ? "不装更多" : params.rcmdFewNegative;
            }
        }

        builder.setMessage("温馨提示").setSecondaryMessage(msg).setTitle(title)
                .setTag(-3947581).setCentered(true)
                .setPositiveButton(button1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SoftUseUploadController.reportCount(34076, false);
                                lastChecked = downloadView.countSelectedItems();
                            }
                        })
                .setNegativeButton(button2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                listener.onClick(dialog, which);
                                SoftUseUploadController.reportCount(34075, false);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        SoftUseUploadController.reportCount(34077, false);
                        lastChecked = downloadView.countSelectedItems();
                    }
                });
        Dialog dialog = builder.create(2);
        dialog.show();
        SoftUseUploadController.reportCount(34079, false);
    }

    /**
     * When the user came from sales and fewer than salesThreshold items are selected, the confirm
     * dialog is posted to the UI thread, because this may run on the background executor from
     * onNextClick. Otherwise callback runs at once on the current thread. Example: a threshold of
     * 5 with 2 selected opens the dialog.
     */
    private void proceedOrConfirm(@NonNull final ProceedCallback callback) {
        if (((SyncinitActivity) activity).isFromSales
                && downloadView.countSelectedItems() < salesThreshold) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRestoreConfirm(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.proceed();
                        }
                    });
                }
            });
        } else {
            callback.proceed();
        }
    }


    /**
     * Four outcomes: wifi with a selection downloads now and sends action 1, and a non-wifi
     * selection queues wifi-waiting tasks and sends action 0. No selection on either network sends
     * action 3 after the confirm step. handleAction is posted to the UI thread because this may
     * run in the background.
     */
    private void startDownloadByNetwork() {
        if (NetworkUtil.getNetworkType() == NetworkType.WIFI) { // wifi网络下的下载处理
            if (downloadView.countSelectedItems() != 0) { // 有选中的 --正常wifi下载
                SoftUseUploadController.reportCount(32441, false);
                proceedOrConfirm(new ProceedCallback() {
                    @Override
                    public void proceed() {
                        // handleAction follows only when downloadSelected returns true, so a
                        // failed start leaves the listener untouched.
                        if (downloadSelected(false)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleAction(1);
                                }
                            });
                        }
                    }
                });
            } else {
                SoftUseUploadController.reportCount(30943, false);
                if (isNotWifi) {
                    if (isNewUser) {
                        SoftUseUploadController.reportCount(35495, false);
                    } else {
                        SoftUseUploadController.reportCount(35478, false);
                    }
                }
                if (isNewUser) {
                    SoftUseUploadController.reportCount(31399, false);
                    SoftUseUploadController.reportCount(34467, false);
                } else {
                    SoftUseUploadController.reportCount(34464, false);
                }
                SoftUseUploadController.reportCount(34470, false);
                SoftUseUploadController.reportCount(31392, false);
                proceedOrConfirm(new ProceedCallback() {
                    @Override
                    public void proceed() {
                        handleAction(3);
                    }
                });
            }
        } else {
            if (downloadView.hasSelectedItem()) {
                SoftUseUploadController.reportCount(32443, false);
                proceedOrConfirm(new ProceedCallback() {
                    @Override
                    public void proceed() {
                        if (downloadSelected(true)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleAction(0);
                                }
                            });
                        }
                    }
                });
            } else {
                if (isNotWifi) {
                    if (isNewUser) {
                        SoftUseUploadController.reportCount(35495, false);
                    } else {
                        SoftUseUploadController.reportCount(35478, false);
                    }
                }
                if (isNewUser) {
                    SoftUseUploadController.reportCount(34467, false);
                } else {
                    SoftUseUploadController.reportCount(34464, false);
                }
                SoftUseUploadController.reportCount(34470, false);
                proceedOrConfirm(new ProceedCallback() {
                    @Override
                    public void proceed() {
                        handleAction(3);
                    }
                });
            }
        }
    }
}
