/*
 * Shows a list of game reservation items, lets the user reserve a game, and once an item becomes
 * downloadable drives its download, install and launch. Data comes from GameReservateManager
 * through the callback listener, which fills the shared items list and updates download fields on
 * each item in place; results that need a dialog or toast go through ReserveHandler as messages.
 * Taps arrive from the adapter through itemListener, which routes by reservation status either to
 * reserving, to opening a web page, or to handleItemAction, which then picks between the Wi-Fi
 * prompt and performItemAction by download state. A package-added receiver marks installed items.
 * onAttach runs before onCreate and onCreateView, which rely on the activity, handler and manager
 * it sets.
 */
package com.tencent.belnonor.apps.gamereservate.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.serve.object.ReservationStatus;
import com.tencent.belnonor.apps.gamereservate.ui.object.GameReservateItem;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionGuideLauncher;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.permission.utils.AutoStartupJumpUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.software.backup.SoftBackupingActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import account.AccountApiProvider;
import network.NetworkChecker;
import app.AppContext;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.gamelist.GameReservateManager;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.ui.util.SettingsLauncher;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.util4.ServiceStarter;
import prefs.SharedPrefsSettings;
import operation.OperationReporter;

/**
 * 游戏预约列表Fragment
 */
public class GameReverateFragment extends GameBaseFragment {
    private static final String TAG = "GameReverateFragment";
    /**
     * The one list shared by the adapter, the manager callbacks, the handler and the install
     * receiver. An item's index here is the adapter position passed to refreshItem; this class
     * only appends to it with addAll, so those indexes stay stable.
     */
    private List<GameReservateItem> items = new ArrayList<>();
    private GameReservateAdapter adapter;
    /**
     * Guards resetState so the manager's start() runs only on the first visibility of this
     * fragment instance.
     */
    private boolean dataShown;
    private ListView listView;
    /**
     * Created in onAttach with the callback listener below and destroyed in onDestroy; every
     * download, reservation and status request goes through it.
     */
    private GameReservateManager downloadController;
    /**
     * Set in onAttach and used for runOnUiThread, receiver registration, toasts and package
     * lookups.
     */
    private Activity activity;
    private ImageView loadingImage;
    /**
     * Built in onCreateView, posted by showLoading and removed by hideLoading.
     */
    private Runnable loadingRunnable;
    /**
     * Created in onAttach, so its Looper is that of the main thread; it runs the reservation
     * messages and the loading runnable.
     */
    private ReserveHandler handler ;
    private long retryDelay = 80;
    private int counter = 0;
    private InstallCenter installManager;
    private InstallBroadcastReceiver installReceiver;
    /**
     * The last reservation-success dialog; case 1 of the handler reads it so that a second success
     * dialog is not stacked on one that is still showing.
     */
    private Dialog reservateDialog;

    // 标记下载项来源
    private ObterelEntryScene sourceType = ObterelEntryScene.SYNC_RESULT;

    private final int defaultCode = -45;
    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep a discarded
     * fragment reachable; once it is collected, messages are dropped. what 1 marks the item whose
     * summary3 equals msg.obj as reserved, and what 2 marks it as not reserved.
     */
    private static class ReserveHandler extends Handler{
        private WeakReference<GameReverateFragment> fragmentRef;
        public ReserveHandler(GameReverateFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GameReverateFragment reverateFragment = fragmentRef.get();
            // The fragment was collected while the message waited in the queue, so there is
            // nothing to update.
            if (reverateFragment == null){
                return;
            }
            switch (msg.what){
                case 1: //已预约
                    // msg.obj is a summary3 value, put there by onStatusChanged or
                    // onDownloadStarted.
                    String item_id = (String) msg.obj;
                    // Counts along the loop so that refreshItem gets the list index of the
                    // matching item.
                    int position = 0;
                    for (GameReservateItem item : reverateFragment.items) {
                        if (item.summary3.equals(item_id)){
                            // reserved is set true by onDownloadClick and false by onItemClick, so
                            // which count is reported shows whether the reservation came from the
                            // button or from the web page.
                            if (item.reserved){
                                SoftUseUploadController.reportCount(32748,false);
                            }else {
                                SoftUseUploadController.reportCount(32749,false);
                            }
                            item.accountInfo.status = ReservationStatus.RESERVATED;
                            reverateFragment.refreshItem(position,item,true);
                            // The status and row are already updated; return leaves handleMessage
                            // at once, so no second dialog appears over a visible one.
                            if (reverateFragment.reservateDialog != null && reverateFragment.reservateDialog.isShowing()) {
                                return;
                            }
                            // The auto-start prompt appears only when permission 6 is missing and
                            // the preference flag is still false; showAutoStartDialog sets that
                            // flag, so later successes show the success dialog. Example: first
                            // reservation without the permission gives the prompt, the second
                            // gives the success dialog.
                            boolean autoRun = SharedPrefsSettings.getInstance().getBoolean("G_I_SH_AR_PE", false);
                            if (!PermissionGuideLauncher.hasPermission(6) && !autoRun) {
                                reverateFragment.showAutoStartDialog();
                            }else {
                                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(reverateFragment.getActivity(), reverateFragment.getActivity().getClass());
                                builder.setMessageRes(R.string.game_reservate_success_title)
                                        .setSecondaryMessage(reverateFragment.getString(R.string.game_reservate_success_dialog_wording))
                                        .setIconRes(android.R.drawable.ic_dialog_info).setPositiveButton(reverateFragment.getString(R.string.game_reservate_btn), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                // Kept in reservateDialog for the isShowing check above.
                                reverateFragment.reservateDialog = builder.create(1);
                                reverateFragment.reservateDialog.show();
                            }
                            // Leaves the for loop after the first match; the break below then
                            // leaves the switch.
                            break;
                        }
                        position ++;
                    }
                    break;
                case 2://取消预约
                    // msg.obj is a summary3 value, sent by onDownloadCompleted.
                    String item_name = (String) msg.obj;
                    int pos = 0;
                    for (GameReservateItem item : reverateFragment.items) {
                        if (item.summary3.equals(item_name)){
                            item.accountInfo.status = ReservationStatus.NO_RESERVATION;
                            reverateFragment.refreshItem(pos,item,true);
                            Toast.makeText(reverateFragment.getActivity(), reverateFragment.getString(R.string.game_reservate_result_success), Toast.LENGTH_SHORT).show();
                            // Returning here skips the failure toast, which shows only when no
                            // item has that key.
                            return;
                        }
                        pos ++;
                    }
                    Toast.makeText(reverateFragment.getActivity(), reverateFragment.getString(R.string.game_reservate_result_fail), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Listener the manager calls back. The two load callbacks move to the UI thread with
     * runOnUiThread; the per-item download callbacks look an item up by uniqueKey, change its
     * fields in place and call refreshItem, which itself posts to the UI thread; reservation
     * results go through the handler.
     */
    private GameReservateManager.GameReservateListener callback = new GameReservateManager.GameReservateListener() {
        @Override
        public void onReservationsLoaded(final List<GameReservateItem> items) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty result leaves items untouched; either way the spinner is hidden.
                    if (items.size() > 0) {
                        GameReverateFragment.this.items.addAll(items);
                        adapter.notifyDataSetChanged();
                    }
                    hideLoading();
                }
            });
        }

        @Override
        public void onLoadFailed(final int code) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The error code is shown only when the debug switch is on; otherwise a
                    // failure just hides the spinner and leaves the list as it was.
                    if (ConfigFacade.isDebugSwitch()) {
                        Toast.makeText(getActivity(), "错误码：" + code, Toast.LENGTH_LONG).show();
                    }
                    hideLoading();
                }
            });
        }

        @Override
        public void onStatusChanged(String id, ReservationStatus status) {
            for (GameReservateItem item : items) {
                // Matches on description2, the same id that onItemClick stores in pendingGameId,
                // but forwards summary3, the key the handler searches by. Only RESERVATED is acted
                // on, and only the first match.
                if (item.description2.equals(id) && status == ReservationStatus.RESERVATED) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = item.summary3;
                    handler.sendMessage(msg);
                    break;
                }
            }
        }

        @Override
        public void onDownloadStarted(String name) {
            // Sends the same message as a reservation success, so name must be a summary3 value
            // for the handler to find the item.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = name;
            handler.sendMessage(msg);
        }

        @Override
        public void onDownloadCompleted(String name) {
            // Sends message 2, the handler's not-reserved path, again keyed by a summary3 value.
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = name;
            handler.sendMessage(msg);
        }

        @Override
        public void onDownloadPaused(String id) {
            if (items.size() > 0){
                // Only the first item with this uniqueKey is updated and redrawn; an unknown id
                // changes nothing.
                int position = 0;
                for (GameReservateItem item : items) {
                    if (item.uniqueKey.equals(id)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        refreshItem(position,item,true);
                        break;
                    }
                    position ++;
                }
            }
        }

        @Override
        public void onDownloadProgress(String id, int percent, long speed) {
            if (items.size() > 0){
                int position = 0;
                for (GameReservateItem item : items) {
                    if (item.uniqueKey.equals(id)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        // downloadCount carries the percent and publishTime the speed into
                        // bindItem; performItemAction reads downloadCount back to estimate the
                        // remaining bytes.
                        item.downloadCount = percent;
                        item.publishTime = speed;
                        refreshItem(position,item,false);
                        break;
                    }
                    position ++;
                }
            }
        }

        @Override
        public void onDownloadSucceeded(String id, String channelId) {
            if (items.size() > 0){
                int position = 0;
                for (GameReservateItem item : items) {
                    if (item.uniqueKey.equals(id)) {
                        // channel is read later by installPackage as the path of the downloaded
                        // package file.
                        item.channel = channelId;
                        item.downloadMode = DownloadStatus.FINISH;
                        refreshItem(position,item,true);
                        break;
                    }
                    position ++;
                }
            }
        }

        @Override
        public void onDownloadFailed(String id, int code, String message) {
            if (items.size() > 0){
                int position = 0;
                for (GameReservateItem item : items) {
                    if (item.uniqueKey.equals(id)) {
                        item.downloadMode = DownloadStatus.FAIL;
                        item.downloadCount = 0;
                        refreshItem(position,item,true);
                        break;
                    }
                    position ++;
                }
            }
        }

        @Override
        public void onDownloadStateChanged(String id, boolean isPause) {
            if (items.size() > 0){
                int position = 0;
                for (GameReservateItem item : items) {
                    if (item.uniqueKey.equals(id)) {
                        // rank 3 is written when the user picks waiting for Wi-Fi and 0 on pause
                        // or cancel. With rank 0 the item becomes PAUSE whatever isPause says;
                        // with rank 3 and isPause true it becomes PAUSE and rank drops to 0; with
                        // rank 3 and isPause false it becomes WIFI_WAITING.
                        if (item.rank == 0){
                            item.downloadMode = DownloadStatus.PAUSE;
                        }else {
                            if (isPause){
                                item.downloadMode = DownloadStatus.PAUSE;
                                item.rank = 0;
                            }else {
                                item.downloadMode = DownloadStatus.WIFI_WAITING;
                            }
                        }
                        refreshItem(position,item,true);
                        break;
                    }
                    position ++;
                }
            }
        }

        @Override
        public void onDownloadsRemoved(List<String> ids) {
            // Each id is handled in turn, and the inner loop has no break, so every item with a
            // matching uniqueKey goes back to NORMAL with zero progress and speed.
            for (String id : ids){
                if (items.size() > 0){
                    int position = 0;
                    for (GameReservateItem item : items) {
                        if (item.uniqueKey.equals(id)) {
                            item.downloadMode = DownloadStatus.NORMAL;
                            item.downloadCount = 0;
                            item.publishTime = 0;
                            refreshItem(position,item,true);
                        }
                        position ++;
                    }
                }
            }
        }

        @Override
        public void onDownloadCanceled(String id) {
            if (items.size() > 0){
                int position = 0;
                for (GameReservateItem item : items) {
                    if (item.uniqueKey.equals(id)) {
                        // A canceled download returns to WIFI_WAITING with rank 3, the same state
                        // the Wi-Fi choice in showSmartDownloadDialog sets.
                        item.rank = 3;
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                        refreshItem(position,item,true);
                        break;
                    }
                    position ++;
                }
            }
        }

        @Override
        public void onDownloadInfoUpdated(String item_sign, String tw_signature, String user) {
            if (items.size() > 0){
                // These fields change without a refreshItem call, so the row on screen is not
                // redrawn here; language is read again by the usage and install report calls.
                for (GameReservateItem item : items){
                    if (item.uniqueKey.equals(item_sign)){
                        item.language = tw_signature;
                        item.extraThree = user;
                        break;
                    }
                }
            }
        }

        @Override
        public void onReservationCancelled(String item_id) {

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        FileLog.logInfo("awind", TAG + "onActivityCreated:");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        FileLog.logInfo("awind", TAG + "onAttach:");
        super.onAttach(activity);
        this.activity = activity;
        handler = new ReserveHandler(this);
        downloadController = new GameReservateManager(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileLog.logInfo("awind", TAG + "onCreate:");
        super.onCreate(savedInstanceState);
        // registerInstallReceiver registers on the activity saved in onAttach.
        installManager = new InstallCenter();
        registerInstallReceiver();
    }

    /**
     * The package data scheme is needed because these broadcasts carry a package: URI and a filter
     * without it would not match them. The filter also takes PACKAGE_REPLACED, but the receiver
     * acts only on PACKAGE_ADDED.
     */
    private void registerInstallReceiver() {
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        activity.registerReceiver(installReceiver, intentFilter);
    }

    /**
     * Paired with the registration in onCreate and called from onDestroy.
     */
    private void unregisterInstallReceiver() {
        if (installReceiver != null) {
            activity.unregisterReceiver(installReceiver);
        }
    }

    @Override
    public void onResume() {
        FileLog.logInfo("awind", TAG + "onResume:");
        super.onResume();
        // pendingGameId is set when the user leaves for a game's web page from an unreserved row;
        // on return its status is queried once, with the answer arriving in onStatusChanged.
        if (!TextUtils.isEmpty(pendingGameId)) {
            downloadController.queryStatus(pendingGameId);// 背景回来后单独刷新一次，然后设置为空
            pendingGameId = "";
        }
        // Set when the user accepts the auto-start dialog; the count is reported only if
        // permission 6 is granted on return, and the flag is cleared in both cases so the check
        // runs once.
        if (needAutoStartCheck) {
            if (PermissionGuideLauncher.hasPermission(6)) {
                SoftUseUploadController.reportCount(33472,false);
            }
            needAutoStartCheck = false;
        }
    }

    private View rootView2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLog.logInfo("awind", TAG + "onCreateView:");
        rootView2 = inflater.inflate(R.layout.layout_new_game_download, container, false);
        loadingImage = (ImageView) rootView2.findViewById(R.id.dialog_loading_image);
        listView = (ListView) rootView2.findViewById(R.id.listview_new_game);
        // The adapter gets the same items list, so appending to items and calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new GameReservateAdapter(items, activity, itemListener);
        listView.setAdapter(adapter);

        // Starts an endless spin: one full turn every 2000 ms about the image center, at constant
        // speed, with repeat count -1 meaning no end.
        loadingRunnable = new Runnable() {
            @Override
            public void run() {
                if (loadingImage != null){
                    RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(2000);
                    rotate.setRepeatMode(Animation.RESTART);
                    rotate.setRepeatCount(-1);
                    rotate.setInterpolator(new LinearInterpolator());
                    loadingImage.startAnimation(rotate);
                }
            }
        };
        // The same view is also stored in the inherited rootView field.
        rootView = rootView2;
        return rootView2;
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        FileLog.logInfo("awind",TAG + "onFragmentVisibleChange:" + visible);
        super.onVisibleChanged(visible);
        if (visible) {
            SoftUseUploadController.reportCount(32745,false);
            resetState();
        }
    }

    /**
     * Shows the spinner and calls start() on the manager, whose answer comes back through
     * onReservationsLoaded or onLoadFailed, both of which hide the spinner. Later calls do nothing
     * because dataShown stays true for the life of the instance.
     */
    public void resetState() {
        FileLog.logInfo("awind", TAG + "showData:" + dataShown);
        if (!dataShown) {
            dataShown = true;
            showLoading();
            downloadController.start();
        }
    }

    @Override
    public void onDestroy() {
        FileLog.logInfo("awind", TAG + "onDestroy:");
        // The receiver is unregistered and the manager destroyed here, undoing what onCreate and
        // onAttach set up.
        super.onDestroy();
        unregisterInstallReceiver();
        downloadController.destroy();
    }

    private long lastClickTime;
    /**
     * Entry for a tap on the button of a CAN_DOWNLOAD row: drops rapid repeats and bad positions,
     * then either asks about mobile data or goes straight to the download action.
     */
    private void handleItemAction(int position) {
        // 防止短时间内重复点击
        synchronized (GameReverateFragment.class) {
            // A tap within 200 ms of the last accepted tap is ignored; Math.abs also ignores taps
            // if the clock has moved backwards by less than 200 ms. The lock is the class object,
            // so it is shared by all instances.
            if (Math.abs(System.currentTimeMillis() - lastClickTime) < 200) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
        }
        // Guards against a position that no longer exists in items.
        if (position < 0 || position >= items.size()) {
            return;
        }
        GameReservateItem item = items.get(position);
        NetworkType networkType = NetworkUtil.getNetworkType();
        // 102400 bytes is 100 KB. Example: a 5 MB item in PAUSE on mobile data opens the Wi-Fi
        // dialog; the same item on Wi-Fi, or with no network, goes straight to
        // startDownloadWithCheck, where performItemAction shows the network error dialog if its
        // own check also finds no network.
        if (item.sizeBytes > 102400 && networkType != NetworkType.WIFI && networkType != NetworkType.UNAVAILABLE) {// 网络可用且非WiFi，且下载项大小大于100KB
            // These are the same states performItemAction handles by starting a download; running,
            // finished or installed items skip the dialog.
            if (item.downloadMode == DownloadStatus.FAIL || item.downloadMode == DownloadStatus.PAUSE || item.downloadMode == DownloadStatus.NORMAL || item.downloadMode == DownloadStatus.PRE_DOWNLOADED || item.downloadMode == DownloadStatus.WIFI_WAITING) {
                showSmartDownloadDialog(item, position);
                return;
            }
        }
        startDownloadWithCheck(position);
    }

    /**
     * Set once by startDownloadWithCheck.
     */
    private boolean wifiTipShown;//是否已显示过流量提示
    private boolean wifiCheckEnabled = true;
    private boolean needAutoStartCheck;

    private void startDownloadWithCheck(int position) {
        // Only sets the flag; the download action below runs in every case.
        if (!wifiTipShown && wifiCheckEnabled && !ConfigFacade.isGooglePlay()) {
                wifiTipShown = true;
        }
        performItemAction(position);
    }

    /**
     * Dispatches on downloadMode: idle states start or resume a download, active states cancel it,
     * FINISH installs the package and INSTALL_SUCCESS offers to open the app.
     */
    private void performItemAction(int position) {
        // Only the upper bound is checked here; handleItemAction checks both bounds before
        // calling.
        if (position >= items.size()) {
            return;
        }
        GameReservateItem item = items.get(position);
        switch (item.downloadMode) {
            case NORMAL:
            case PAUSE:
            case FAIL:
            case WIFI_WAITING:
            case PRE_DOWNLOADED:
                if (item.downloadMode == DownloadStatus.PAUSE) {
                    SoftUseUploadController.reportCount(31199,false);
                }
                if (item.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
                    SoftUseUploadController.reportCount(30873,false);
                }
                BelnoNorOperationObject filter = new BelnoNorOperationObject();
                filter.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
                filter.action = BelnoNorOperationObject.OperationAction.ADD;
                OperationReporter.report(7, filter);
                ObteRelUsageReporter.addObteRelItemLegacy(1, 3, item.packageName, item.name, item.iconUrl, item.installType, item.description, item.hasUpdate, false, item.sizeBytes, item.versionName, item.developer, item.category, item.language, item.screenshotUrl);
                SoftUseUploadController.reportCountWithParam(30930, ReportKeyBuilder.buildReportKey(sourceType, position, item.name, item.tagOne, RcmReportItem.DisplayStyle.GRID, item.hasUpdate), false);
                SoftUseUploadController.reportCount(30910,false);
                // An item with no versionName is reported and stops here, before the network check
                // and any download.
                if (TextUtils.isEmpty(item.versionName)) {
                    SoftUseUploadController.reportCountWithParam(30772, "recover;" + AccountApiProvider.getAccount().getAccount() + ";" + item.name + ";" + item.iconUrl + ";" + item.installType, false);
                    return;
                }
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {// 添加下载前先检查网络是否可用，如果不可用，则弹出提示框
                    SoftUseUploadController.reportCount(31184,false);
                    showNetErrorDialog();
                    return;
                }
                boolean forceUseGprs = false;
                NetworkType networkType = NetworkUtil.getNetworkType();
                if (networkType != NetworkType.WIFI) {
                    // Remaining bytes from the percent already done. Example: 20,000,000 bytes at
                    // 40 percent gives 20,000,000 * 60 / 100 = 12,000,000 bytes, and / 1024 gives
                    // 11718 KB for the toast. Multiplying before dividing keeps the long result
                    // exact to the byte.
                    long size = item.sizeBytes * (100 - item.downloadCount) / 100;
                    String sizeHint = FileSizeFormat.formatSizeMinimal(size / 1024L);
                    Toast.makeText(activity, getString(R.string.obterel_download_under_gprs_wording, sizeHint), Toast.LENGTH_SHORT).show();
                    // Passed into the DownloadItem so the download goes ahead on a non-Wi-Fi
                    // network.
                    forceUseGprs = true;
                }
                // On Google Play builds a market search for the item name is opened and no
                // download is added.
                if (ConfigFacade.isGooglePlay()) {
                    SoftUseUploadController.reportCount(31185,false);
                    MarketLauncher.launchMarketSearch(activity, item.name);
                } else {
                    // Set to WAITING before addDownloads so the catch blocks can override it: no
                    // storage goes back to NORMAL, too little space becomes FAIL. The finally
                    // block redraws in all three outcomes.
                    item.downloadMode = DownloadStatus.WAITING;
                    List<DownloadItem> downloadItems = new ArrayList<>();
                    downloadItems.add(DownloadItemConverter.toDownloadItem(item, sourceType, forceUseGprs,position));
                    try {
                        downloadController.addDownloads(downloadItems);
                    } catch (StorageUnavailableException e) {
                        SoftUseUploadController.reportCount(31186,false);
                        showNoSdcardDialog();
                        item.downloadMode = DownloadStatus.NORMAL;
                    } catch (InsufficientSpaceException e) {
                        SoftUseUploadController.reportCount(31187,false);
                        String toastContent = getString(R.string.obterel_storage_not_enough, item.packageName);
                        Toast toast = Toast.makeText(activity, toastContent, Toast.LENGTH_SHORT);
                        toast.show();
                        item.downloadMode = DownloadStatus.FAIL;
                    } finally {
                        // adapter is null only if onCreateView has not run; then just the one row
                        // is refreshed.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            refreshItem(position, item,true);
                        }
                    }
                }
                break;
            case WAITING:
            case RUNNING:
            case START:
                SoftUseUploadController.reportCount(30767,false);
                // A tap on a waiting or running item cancels it; rank 0 makes a later
                // onDownloadStateChanged map the item to PAUSE.
                List<String> ids = new ArrayList<>();
                ids.add(item.uniqueKey);
                item.rank = 0;
                downloadController.cancelDownloads(ids);
                break;
            case FINISH:
                // installPackage checks that the downloaded file still exists before starting the
                // installer.
                installPackage(item, position);
                break;
            case INSTALL_SUCCESS:
                SoftUseUploadController.reportCountWithParam(30934, ReportKeyBuilder.buildReportKey(sourceType, position, item.name, item.tagOne, RcmReportItem.DisplayStyle.GRID, item.hasUpdate), false);
                // The dialog is built and shown through MainThread2.runOnMainThread.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(getActivity(), GameReverateFragment.class);
                        dialogBuilder.setMessageRes(R.string.soft_download_reminder_title).setSecondaryMessage(AppContext.context.getString(R.string.str_opp_third_app, item.packageName)).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // If the package is gone, the launch intent is null and
                                    // startActivity throws, which leads to the check below.
                                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(item.packageName); // 找到指定包名的应用程序
                                    startActivity(intent);
                                } catch (Exception e) {
                                    // 确保已卸载的应用程序在下载管理器能恢复为点击卸载的状态
                                    e.printStackTrace();
                                    // pi stays null only when getPackageInfo throws
                                    // NameNotFoundException; if the package is still present, the
                                    // item keeps INSTALL_SUCCESS.
                                    PackageInfo pi = null;
                                    try {
                                        pi = activity.getPackageManager().getPackageInfo(item.packageName, 0);
                                    } catch (PackageManager.NameNotFoundException ex) {
                                        ex.printStackTrace();
                                    }
                                    if (pi == null) {
                                        item.downloadMode = DownloadStatus.NORMAL;// 说明应用程序已经被卸载，在这里重新初始化，确保也能实现安装包的下载
                                        item.downloadCount = 0;// 将应用的下载百分比重新初始化为0
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            refreshItem(position, item,true);
                                        }
                                    }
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
                        dialogBuilder.setCancelable(true);
                        Dialog dialog = dialogBuilder.create(2);
                        dialog.show();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Reports the tap, then checks the file at item.channel, the path stored by
     * onDownloadSucceeded. A missing file resets the item to NORMAL with zero progress so the next
     * tap downloads again; otherwise the install start is reported and the installer is opened for
     * that path.
     */
    private void installPackage(GameReservateItem item, int position) {
        SoftUseUploadController.reportCount(30781,false);
        SoftUseUploadController.reportCountWithParam(30933, ReportKeyBuilder.buildReportKey(sourceType, position, item.name, item.tagOne, RcmReportItem.DisplayStyle.GRID, item.hasUpdate), false);
        // 1 when the item is an update, 0 otherwise, for the install report.
        int isUpdateSoft = item.hasUpdate ? 1 : 0;
        File tgtFile = new File(item.channel);
        if (!tgtFile.exists()) {
            Toast toast = Toast.makeText(activity, this.getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT);
            toast.show();
            item.downloadMode = DownloadStatus.NORMAL;
            item.downloadCount = 0;
            refreshItem(position, item,true);
            return;
        }
        SoftInstallReportHelper.reportInstallBegin(item.name, item.iconUrl, item.installType, item.channel, DownloadScene.CALLBACK_GAME, isUpdateSoft, 0,
                position, RcmReportItem.DisplayStyle.GRID, sourceType, "", item.developer, item.category, item.language, item.screenshotUrl);
        SoftInstallReportHelper.startInstallActivity(item.name, item.channel);
    }

    /**
     * A dialog that cannot be canceled, with two choices. The positive button queues the item to
     * wait for Wi-Fi; the negative button, labeled with the full size in KB (5,242,880 bytes /
     * 1024 = 5120), downloads now.
     */
    private void showSmartDownloadDialog(GameReservateItem item, final int position) {
        SoftUseUploadController.reportCount(31792,false);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this.getActivity(), this.getClass());
        builder.setSecondaryMessageRes(R.string.obterel_smart_download_message).setMessageRes(R.string.str_warmtip_title).setCancelable(false).
                setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(31794,false);
                        // Set before addDownloads so the catch blocks can override it; the finally
                        // block redraws the row in every outcome.
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                        item.rank = 3;
                        List<DownloadItem> downloadItems = new ArrayList<>();
                        // forceUseGprs is false here, unlike the immediate path, because this item
                        // is meant to wait.
                        DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(item, sourceType, false, position);
                        // Set to 3 after conversion, the same value written to item.rank above.
                        downloadItem.position = 3;
                        downloadItems.add(downloadItem);
                        try {
                            downloadController.addDownloads(downloadItems);
                        } catch (StorageUnavailableException e) {
                            SoftUseUploadController.reportCount(31186,false);
                            showNoSdcardDialog();
                            item.downloadMode = DownloadStatus.NORMAL;
                        } catch (InsufficientSpaceException e) {
                            SoftUseUploadController.reportCount(31187,false);
                            String toastContent = getString(R.string.obterel_storage_not_enough, item.packageName);
                            Toast toast = Toast.makeText(AppContext.context, toastContent, Toast.LENGTH_SHORT);
                            toast.show();
                            item.downloadMode = DownloadStatus.FAIL;
                        } finally {
                            refreshItem(position, item,true);
                        }
                    }
                }).setNegativeButton(getString(R.string.obterel_smart_download_immediately, FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024)), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoftUseUploadController.reportCount(31793,false);
                dialog.dismiss();
                // Calls startDownloadWithCheck directly, so neither the 200 ms tap filter nor this
                // dialog runs again.
                startDownloadWithCheck(position);
            }
        });
        Dialog dialog = builder.create(2);
        dialog.show();
    }

    /**
     * 显示自启动弹窗
     */
    private void showAutoStartDialog() {
        // Built with SoftBackupingActivity as the owner class rather than this fragment's activity
        // class.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), SoftBackupingActivity.class);
        builder.setMessageRes(R.string.str_warmtip_title).setSecondaryMessage(Html.fromHtml(getString(R.string.open_auto_run_dialog))).setPositiveButtonRes(R.string.str_security_bind_tips_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Makes onResume report once whether permission 6 was granted after returning from
                // the settings page.
                needAutoStartCheck = true;
                jumpAutoStartSetting();
                SoftUseUploadController.reportCount(33470,false);
            }
        }).setNegativeButtonRes(R.string.data_protection_neg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                needAutoStartCheck = false;
                dialog.dismiss();
                SoftUseUploadController.reportCount(33471,false);
            }
        });
        Dialog confirmDialog = builder.create(2);

        // The second button and the message view are restyled after create and before show.
        final Button cancel = (Button) confirmDialog.findViewById(R.id.dialog_button_button2);
        int colorId_cancel = getActivity().getResources().getColor(R.color.dialog_message_color);
        cancel.setTextColor(colorId_cancel);
        TextView tv_message = (TextView) confirmDialog.findViewById(R.id.dialog_button_message);
        tv_message.setTextColor(Color.BLACK);
        tv_message.setGravity(Gravity.CENTER);
        confirmDialog.show();
        // Written when the dialog is shown, not when a button is pressed, so handler case 1 never
        // shows it again, whatever the user chose.
        SharedPrefsSettings.getInstance().putBoolean("G_I_SH_AR_PE", true);
        SoftUseUploadController.reportCount(33469,false);
    }

    /**
     * 跳转自启动设置页面
     */
    private void jumpAutoStartSetting() {
        AutoStartupJumpUtil.jump(getActivity(), 101);
    }

    /**
     * 列表项点击与预约按钮点击回调
     */
    private GameReservateAdapter.OnReservateActionListener itemListener = new GameReservateAdapter.OnReservateActionListener() {
        @Override
        public void onPositionBound(int position) {
            // Sends the bound item to the report service, parceled; the cast needs
            // GameReservateItem to be Parcelable at run time.
            Intent intent = new Intent(getActivity(), ReportIntentService.class);
            intent.putExtra("position", position);
            intent.putExtra("sourcefrom", sourceType.toInt());
            intent.putExtra("softboxitem", (Parcelable) items.get(position));
            intent.putExtra("fromwhich", items.get(position).downloadSource.toInt());
            ServiceStarter.startServiceSafely(getActivity(), intent);
        }

        @Override
        public void onItemClick(int position) {
            FileLog.logInfo(TAG,"itemClick:" + position);
            GameReservateItem item = items.get(position);
            // Body taps on CAN_DOWNLOAD rows do nothing; any other row opens the web page for
            // item.tag. For DEFAULT and NO_RESERVATION, description2 is kept so onResume can query
            // the status once the user comes back.
            if (item.accountInfo.status != ReservationStatus.CAN_DOWNLOAD) {
                if (item.accountInfo.status == ReservationStatus.DEFAULT
                        || item.accountInfo.status == ReservationStatus.NO_RESERVATION){
                    pendingGameId = item.description2;
                }
                // Marks this reservation as coming from the web page, which the handler reads to
                // choose which count to report.
                item.reserved = false;
                SoftUseUploadController.reportCount(32747,false);
                downloadController.openWebPage(getActivity(), item.tag);
            }
        }

        @Override
        public void onDownloadClick(int position) {
            FileLog.logInfo(TAG,"reverateBtnClick:" + position);
            GameReservateItem item = items.get(position);
            // Acts by reservation status. Example: NO_RESERVATION with network becomes
            // RESERVATING, is redrawn and checkInstall is called; a second tap while RESERVATING
            // falls to the default case and does nothing.
            switch (item.accountInfo.status) {
                case DEFAULT:
                case NO_RESERVATION: {
                    // Without a network the status is left unchanged and only the error dialog
                    // shows.
                    if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        showNetErrorDialog();
                    } else {
                        item.reserved = true;
                        SoftUseUploadController.reportCount(32746,false);
                        item.accountInfo.status = ReservationStatus.RESERVATING;
                        refreshItem(position, item, true);
                        downloadController.checkInstall(item);
                    }
                    break;
                }
                case RESERVATED:
                    Toast.makeText(getActivity(), getActivity().getString(R.string.game_reservate_success_before), Toast.LENGTH_SHORT).show();
                    break;
                case CAN_DOWNLOAD: {
                    // Only downloadable items enter the download path, with its tap filter and
                    // Wi-Fi prompt.
                    handleItemAction(position);
                    break;
                }
                case RESERVATING:
                default:{
                }
                break;
            }
        }
    };


    /**
     * 打开详情页时记录游戏ID，返回时刷新其预约状态
     */
    private String pendingGameId;

    /**
     * Posting through the handler starts the spin on the main thread after the current message has
     * finished.
     */
    private void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        handler.post(loadingRunnable);
    }

    private void hideLoading() {
        // removeCallbacks drops the runnable if it has not run yet, and clearAnimation stops a
        // spin that has already started.
        loadingImage.setVisibility(View.GONE);
        handler.removeCallbacks(loadingRunnable);
        loadingImage.clearAnimation();
    }

    /** 
     * 刷新可见范围内指定位置的列表项
     * @param position  
     * @param item  
     * @param isSortNeeded   
     */
    private void refreshItem(final int position, final GameReservateItem item, boolean isSortNeeded) {
        // Does nothing once the fragment is detached. Only rows on screen are rebound: the child
        // index is position minus the first visible position. Example: rows 10 to 17 visible and
        // position 12 gives child 2; position 20 changes no view and is bound by the adapter when
        // it scrolls into view.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int index = position;
                    int pivot = listView.getFirstVisiblePosition();
                    int last = listView.getLastVisiblePosition();
                    if (index >= pivot && index <= last) {
                        GameReservateAdapter.ReservateViewHolder holder = (GameReservateAdapter.ReservateViewHolder) listView.getChildAt(index - pivot).getTag();
                        if (holder != null) {
                            GameReservateAdapter.bindItem(holder, item);
                        } else {
                            // A child without a holder tag falls back to redrawing the whole list.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shown when addDownloads throws StorageUnavailableException; the only button just closes it.
     */
    private void showNoSdcardDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getClass());
        builder.setSecondaryMessageRes(R.string.obterel_not_sdcard).setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.str_OK, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog confirmDialog = builder.create(1);
        confirmDialog.show();

    }

    /**
     * The only button opens the settings screen through SettingsLauncher.
     */
    private void showNetErrorDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getClass());
        builder.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.str_view_net_setting, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(getActivity());
                    }
                });
        Dialog confirmDialog = builder.create(1);
        confirmDialog.show();
    }

    /**
     * Inner receiver registered in onCreate; it reads items directly and marks the first item
     * whose name equals the added package as INSTALL_SUCCESS, so the next tap offers to open it.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 安装
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageHead = "package:";//intent.getDataString()返回的格式为：package:com.xxx.xxx
                String packageName = intent.getDataString();
                if (!(TextUtils.isEmpty(packageName))) {
                    if (packageName.startsWith(packageHead)) {
                        // Strips the scheme prefix, so a data string like package:com.example.game
                        // becomes com.example.game; a string without the prefix is used as is.
                        packageName = packageName.substring(packageHead.length(), packageName.length());
                    }
                    if (TextUtils.isEmpty(packageName)) {
                        return;
                    }
                    int index = 0;
                    for (GameReservateItem tmpItem : items) {
                        // Compared with the item's name field; the launch path in
                        // performItemAction uses packageName instead.
                        if (tmpItem.name.equals(packageName)) {
                            tmpItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                            refreshItem(index, tmpItem,true);
                            break;
                        }
                        index++;
                    }
                }
            }
        }
    }
}
