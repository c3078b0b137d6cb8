/*
 * Shows a list of reservable games and lets the user reserve each one, then download, pause,
 * install and open it. `initData` builds the views and creates a `GameReservateManager` with
 * `downloadListener`. The manager's callbacks change the shared `items` list. Some callbacks post
 * messages to `MessageHandler`; others call `refreshItemView`, which rebinds only a row that is on
 * screen, on the UI thread. User taps arrive from the adapter through `itemClickListener`, and
 * download taps go through `handleItemAction`, `processItem` and `handleItemState`, which branch
 * on the item's `downloadMode`. An `InstallBroadcastReceiver` marks a row installed when its
 * package is added, and `onDestroy` unregisters it and destroys the manager.
 */
package com.tencent.belnonor.apps.gamereservate.uiv2;

import app.ui.util.SettingsLauncher;
import app.ui.util.StatusBarUtil;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.gamelist.GameReservateManager;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.util4.ServiceStarter;
import common.display.StatusBarUtil2;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import app.AppContext;
import account.AccountApiProvider;
import network.NetworkChecker;
import operation.OperationReporter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
import com.tencent.belnonor.apps.gamereservate.ui.GameReservateAdapter;
import com.tencent.belnonor.apps.gamereservate.ui.GameReverateFragment;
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
import com.tencent.belnonor.permission.utils.ToastController;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.software.backup.SoftBackupingActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏预约Activity
 *
 */
public class QuateVoActivity extends PimBaseActivity {
    /**
     * Tag for the `FileLog` calls in the click handlers and in `onResume`.
     */
    private static final String logTag = GameReverateFragment.class.getSimpleName();
    private ListView listView;
    private ImageView loadingImage;
    private GameReservateAdapter adapter;
    private MessageHandler handler;
    /**
     * The single list that backs the adapter, which is bound to this same instance in `initData`.
     * Positions passed around this class are indices into it. It starts empty, is filled by
     * `onReservationsLoaded`, and is changed in place by the listener callbacks and the install
     * receiver.
     */
    private List<GameReservateItem> items = new ArrayList<GameReservateItem>();
    /**
     * Built in `initData`, posted by `showLoading` and removed again by `hideLoading`.
     */
    private Runnable loadingAnimationTask;
    /**
     * Holds the `description2` of an item whose web page was opened from an unreserved state.
     * `onResume` queries its status and then resets it to "", so each visit to the page triggers
     * one query.
     */
    private String pendingReserveId;
    /**
     * Kept so that a later reservation success does not stack a second success dialog while this
     * one is still showing.
     */
    private Dialog successDialog;
    private final int requestCode = -45;
    /**
     * Entry scene that is passed into report keys, the download items built for the manager, and
     * the `ReportIntentService` extras.
     */
    private ObterelEntryScene sourceType = ObterelEntryScene.SYNC_RESULT;

    /**
     * Handler created in `initData`, so it runs messages on that thread's `Looper`. It holds the
     * activity only weakly, so a message queued after the activity is collected is dropped. `what`
     * 1 and 2 carry an item's `summary3` in `obj`.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<QuateVoActivity> activityRef;

        public MessageHandler(QuateVoActivity activity) {
            activityRef = new WeakReference<QuateVoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been garbage-collected, nothing is left to update, so
            // the message is ignored.
            QuateVoActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                // Reservation success. It finds the item whose `summary3` matches, reports a
                // different count depending on whether the reservation came from the button
                // (`reserved` true) or the web page (`reserved` false), marks it `RESERVATED` and
                // rebinds its row. Then it shows either the auto-start guidance or the success
                // dialog.
                case 1: {
                    String summary3 = (String) msg.obj;
                    int index = 0;
                    for (GameReservateItem item : activity.items) {
                        if (item.summary3.equals(summary3)) {
                            if (item.reserved) {
                                SoftUseUploadController.reportCount(32748, false);
                            } else {
                                SoftUseUploadController.reportCount(32749, false);
                            }
                            item.accountInfo.status = ReservationStatus.RESERVATED;
                            activity.refreshItemView(index, item, true);
                            // This returns instead of breaking, so when the success dialog is
                            // already up the row is still updated but no second dialog appears.
                            if (activity.successDialog != null && activity.successDialog.isShowing()) {
                                return;
                            } else {
                                // `showAutoStartDialog` sets this preference to true when it shows
                                // the dialog. After that, later successes always take the
                                // success-dialog branch, even if permission 6 is still missing.
                                boolean permissionGuided = SharedPrefsSettings.getInstance().getBoolean("G_I_SH_AR_PE", false);
                                if (!PermissionGuideLauncher.hasPermission(6) && !permissionGuided) {
                                    activity.showAutoStartDialog();
                                } else {
                                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                                    builder.setTitleRes(R.string.game_reservate_success_title)
                                            .setMessage(activity.getString(R.string.game_reservate_success_dialog_wording))
                                            .setIconRes(android.R.drawable.ic_dialog_info)
                                            .setPositiveButton(activity.getString(R.string.game_reservate_btn), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    // The dialog is stored in the field so the check above can see
                                    // it on the next success message.
                                    activity.successDialog = builder.create(1);
                                    activity.successDialog.show();
                                }
                            }
                            // Leaves the loop after the first matching item, so only that item is
                            // updated and only one dialog is shown.
                            break;
                        }
                        index++;
                    }
                }
                break;
                // Sent by `onDownloadCompleted`. It sets the matching item back to
                // `NO_RESERVATION`, rebinds it, and toasts the success wording. The first match
                // returns early, so the failure toast below is reached only when no item matches,
                // including when `items` is empty.
                case 2: {
                    String summary3 = (String) msg.obj;
                    int index = 0;
                    for (GameReservateItem item : activity.items) {
                        if (item.summary3.equals(summary3)) {
                            item.accountInfo.status = ReservationStatus.NO_RESERVATION;
                            activity.refreshItemView(index, item, true);
                            Toast.makeText(activity, activity.getString(R.string.game_reservate_result_success), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        index++;
                    }
                    Toast.makeText(activity, activity.getString(R.string.game_reservate_result_fail), Toast.LENGTH_SHORT).show();
                }
                break;
                default: {
                }
                break;
            }
        }
    }

    /**
     * Callbacks from the manager. The reservation and load callbacks move work to the UI thread
     * through `handler` or `runOnUiThread`. The download callbacks change `items` on the calling
     * thread and rely on `refreshItemView` to post the view work. Most download callbacks look an
     * item up by `uniqueKey` and stop at the first match.
     */
    private GameReservateManager.GameReservateListener downloadListener = new GameReservateManager.GameReservateListener() {
        @Override
        public void onDownloadStarted(String summary3) {
            // The message comes from the handler's pool and is handled as case 1 (reservation
            // success).
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = summary3;
            handler.sendMessage(msg);
        }

        @Override
        public void onDownloadCompleted(String summary3) {
            // Handled as case 2, which resets the item to `NO_RESERVATION` and shows a toast.
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = summary3;
            handler.sendMessage(msg);
        }

        @Override
        public void onReservationCancelled(String appId) {
        }

        @Override
        public void onReservationsLoaded(final List<GameReservateItem> list) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loaded entries are appended to what `items` already holds, not swapped
                    // in. An empty result adds nothing but still stops the spinner.
                    if (list.size() > 0) {
                        items.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    hideLoading();
                }
            });
        }

        @Override
        public void onLoadFailed(final int error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The error code is only shown on debug builds. Either way the spinner is
                    // hidden so it does not keep turning after a failure.
                    if (ConfigFacade.isDebugSwitch()) {
                        Toast.makeText(QuateVoActivity.this, "错误码：" + error, Toast.LENGTH_LONG).show();
                    }
                    hideLoading();
                }
            });
        }

        @Override
        public void onStatusChanged(String summary3, ReservationStatus status) {
            // The incoming id is compared with `description2`, the same field that `onItemClick`
            // stores in `pendingReserveId` and that `onResume` queries. Only a `RESERVATED` status
            // acts here: it forwards the item's `summary3` as message 1, so it joins the same
            // success path as a button reservation. All other statuses are ignored.
            for (GameReservateItem item : items) {
                if (item.description2.equals(summary3)) {
                    if (status == ReservationStatus.RESERVATED) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = item.summary3;
                        handler.sendMessage(msg);
                        return;
                    }
                }
            }
        }

        @Override
        public void onDownloadPaused(String extra){
            // Sets the matching item to `RUNNING` and rebinds its row; if the key matches no item,
            // nothing changes.
            if(items.size()>0){
                int index = 0;
                for(GameReservateItem item:items){
                    if(item.uniqueKey.equals(extra)){
                        item.downloadMode = DownloadStatus.RUNNING;
                        refreshItemView(index,item,true);
                        return;
                    }
                    index++;
                }
            }
        }

        @Override
        public void onDownloadProgress(String extra, int progress, long downloadSize){
            if(items.size()>0){
                int index = 0;
                for(GameReservateItem item:items){
                    if(item.uniqueKey.equals(extra)){
                        item.downloadMode = DownloadStatus.RUNNING;
                        item.downloadCount = progress;
                        item.downloadedSize = downloadSize;
                        //do refresh
                        refreshItemView(index,item,false);
                        return;
                    }
                    index++;
                }
            }
        }

        @Override
        public void onDownloadSucceeded(String extra, String uri){
            if(items.size()>0){
                int index = 0;
                for(GameReservateItem item : items){
                    if(item.uniqueKey.equals(extra)){
                        item.language = uri;
                        item.downloadMode = DownloadStatus.FINISH;
                        refreshItemView(index,item,true);
                        return;
                    }
                    index++;
                }
            }
        }

        @Override
        public void onDownloadFailed(String extra, int failType, String failDesc){
            if(items.size()>0){
                int index = 0;
                for(GameReservateItem item:items){
                    if(item.uniqueKey.equals(extra)){
                        item.downloadMode = DownloadStatus.FAIL;
                        item.downloadCount = 0;
                        refreshItemView(index,item,true);
                        return;
                    }
                    index++;
                }
            }
        }

        @Override
        public void onDownloadStateChanged(String extra, boolean paused){
            if(items.size()>0){
                int index = 0;
                for(GameReservateItem item:items){
                    if(item.uniqueKey.equals(extra)){
                        if(item.wifiWaitMode == 0){
                            item.downloadMode = DownloadStatus.PAUSE;
                        }else{
                            if(paused){
                                item.downloadMode = DownloadStatus.PAUSE;
                                item.wifiWaitMode = 0;
                            }else{
                                item.downloadMode = DownloadStatus.WIFI_WAITING;
                            }
                        }
                        //do refresh
                        refreshItemView(index,item,true);
                        return;
                    }
                    index++;
                }
            }
        }

        @Override
        public void onDownloadsRemoved(List<String> extras){
            for(String extra:extras){
                if(items.size()>0){
                    int index = 0;
                    for(GameReservateItem item:items){
                        if(item.uniqueKey.equals(extra)){
                            item.downloadMode = DownloadStatus.NORMAL;
                            item.downloadCount = 0;
                            item.downloadedSize = 0;
                            //do refresh
                            refreshItemView(index,item,true);
                        }
                        index++;
                    }
                }
            }
        }

        @Override
        public void onDownloadCanceled(String extra){
            if(items.size()>0){
                int index = 0;
                for(GameReservateItem item:items){
                    if(item.uniqueKey.equals(extra)){
                        item.wifiWaitMode = 3;
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                        //do refresh
                        refreshItemView(index,item,true);
                        return;
                    }
                    index++;
                }
            }
        }

        @Override
        public void onDownloadInfoUpdated(String summary3,String realDownloadUrl, String taskKey){
            if(items.size()>0){
                for(GameReservateItem item:items){
                    if(item.uniqueKey.equals(summary3)){
                        item.extraFive = taskKey;
                        item.extraThree = realDownloadUrl;
                        return;
                    }
                }
            }
        }
    };

    /**
     * Row and button taps from the adapter. Each `position` is used directly as an index into
     * `items`.
     */
    private  GameReservateAdapter.OnReservateActionListener itemClickListener =  new GameReservateAdapter.OnReservateActionListener() {

        @Override
        public void onItemClick(int position) {
            FileLog.logInfo(logTag, "itemClick:" + position);
            GameReservateItem item = items.get(position);
            if (item.accountInfo.status == ReservationStatus.CAN_DOWNLOAD) {
                return;
            }
            if(item.accountInfo.status == ReservationStatus.DEFAULT || item.accountInfo.status == ReservationStatus.NO_RESERVATION) {
                pendingReserveId = item.description2;
            }
            item.reserved = false;
            SoftUseUploadController.reportCount(32747, false);
            downloadManager.openWebPage(QuateVoActivity.this,item.tag);
        }

        @Override
        public void onDownloadClick(int position) {
            FileLog.logInfo(logTag, "reverateBtnClick:" + position);
            GameReservateItem item = items.get(position);
            switch(item.accountInfo.status) {
                case CAN_DOWNLOAD: {
                    handleItemAction(position);
                }break;

                case RESERVATED: {
                    Toast.makeText(QuateVoActivity.this,getString(R.string.game_reservate_success_before),Toast.LENGTH_SHORT).show();
                }break;

                case NO_RESERVATION:
                case DEFAULT: {
                    if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        showNetErrorDialog();
                        return;
                    }
                    // Set before the request so that message 1 reports this as a button
                    // reservation.
                    item.reserved = true;
                    SoftUseUploadController.reportCount(32746, false);
                    item.accountInfo.status = ReservationStatus.RESERVATING;
                    refreshItemView(position,item,true);
                    downloadManager.checkInstall(item);
                }break;
                default:break;
            }
        }

        @Override
        public void onPositionBound(int position){
            Intent intent = new Intent(QuateVoActivity.this,ReportIntentService.class);
            intent.putExtra("position",position);
            intent.putExtra("sourcefrom",sourceType.toInt());
            intent.putExtra("softboxitem",(Parcelable) items.get(position));
            intent.putExtra("fromwhich",items.get(position).downloadSource.toInt());
            ServiceStarter.startServiceSafely(QuateVoActivity.this,intent);
        }
    };

    /**
     * Registered for both `PACKAGE_ADDED` and `PACKAGE_REPLACED`, but only `ADDED` changes any
     * row.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The data string has the form "package:<name>". The prefix is stripped, so
                // "package:com.example.game" becomes "com.example.game". Both empty checks return
                // before any lookup.
                String packageName = intent.getDataString();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                String prex = "package:";
                if (packageName.startsWith(prex)) {
                    packageName = packageName.substring(prex.length(), packageName.length());
                }

                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                int index = 0;
                for (GameReservateItem item : items) {

                    // The first item with this package becomes `INSTALL_SUCCESS`, so its next
                    // download tap offers to open the app.
                    if (item.packageName.equals(packageName)) {
                        item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                        refreshItemView(index,item,true);
                        return;
                    }
                    index++;
                }
            }
        }
    }

    private long retryDelay = 80;
    /**
     * 1024 * 100 = 102,400, compared with `sizeBytes`. An item larger than 102,400 bytes that
     * would start downloading on a mobile network gets the smart-download dialog first.
     */
    public final static int APK_SIZE_MOST_BIG = 1024 * 100;

    /**
     * Entry point for download taps on `CAN_DOWNLOAD` items. It debounces the tap, checks the
     * position, and routes large items on mobile data to the smart-download dialog. Everything
     * else goes straight to `processItem`.
     */
    private void handleItemAction(int position) {
        // ignore clicks that follow each other within 200 ms
        synchronized (GameReverateFragment.class) {
            // Taps less than 200 ms apart are dropped: last 10,000 and now 10,150 gives 150 and
            // returns, while now 10,250 passes. `Math.abs` also drops a tap when the clock has
            // moved back by less than 200 ms. The lock is the fragment class object, shared with
            // any other code that locks it.
            if (Math.abs(System.currentTimeMillis() - lastClickTime) < 200L) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
        }
        int initPosition = position;
        // Positions outside `items` are ignored.
        if (initPosition >= 0 && initPosition < items.size()) {
            GameReservateItem item = items.get(initPosition);
            NetworkType netType = NetworkUtil.getNetworkType();
            // The dialog appears only on a known non-Wi-Fi network. `UNAVAILABLE` falls through to
            // `processItem`, where the missing network is reported with the net error dialog.
            // Running, finished and installed items never get the dialog.
            if (item.sizeBytes > APK_SIZE_MOST_BIG
                    && netType != NetworkType.WIFI && netType != NetworkType.UNAVAILABLE
                    && (item.downloadMode == DownloadStatus.FAIL
                    || item.downloadMode == DownloadStatus.PAUSE
                    || item.downloadMode == DownloadStatus.NORMAL
                    || item.downloadMode == DownloadStatus.PRE_DOWNLOADED || item.downloadMode == DownloadStatus.WIFI_WAITING)) {
                showSmartDownloadDialog(item, initPosition);
                return;
            }
            processItem(initPosition);
        }
    }

    private void processItem(final int initPosition) {
        // Sets `promptShown` the first time through when `promptEnabled` is true and this is not a
        // Google Play build, then hands off to `handleItemState`. Both the size dialog's "download
        // now" button and `handleItemAction` arrive here.
        if (!promptShown && promptEnabled && !ConfigFacade.isGooglePlay()) {
            promptShown = true;
        }
        handleItemState(initPosition);
    }

    private int pendingPosition = 0;
    private boolean promptShown = false, promptEnabled = true, autoStartRequested = false;

    private void handleItemState(final int initPosition) {
        // This repeats the upper bound check because `processItem` can also be reached from the
        // dialog button, after `items` may have changed.
        if (initPosition >= items.size()) {
            return;
        }
        final GameReservateItem item = items.get(initPosition);
        switch (item.downloadMode) {
            case FAIL:
            case WIFI_WAITING:
            case NORMAL:
            case PAUSE:
            // States from which a tap starts or resumes a download. Reports are sent before any
            // check, so they are counted even when no download starts.
            case PRE_DOWNLOADED: {
                if (item.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
                    SoftUseUploadController.reportCount(30873, false);
                }
                if (item.downloadMode == DownloadStatus.PAUSE) {
                    SoftUseUploadController.reportCount(31199, false );

                }
                BelnoNorOperationObject op = new BelnoNorOperationObject();
                op.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
                op.action = BelnoNorOperationObject.OperationAction.ADD;
                OperationReporter.report(7, op);

                ObteRelUsageReporter.addObteRelItemLegacy(1, 3, item.name, item.packageName, item.iconUrl, item.installType, item.description, item.autoInstall, false, item.sizeBytes, item.extraOne, item.extraOne, item.extraTwo, item.extraThree, item.extraFour);
                SoftUseUploadController.reportCountWithParam(30930,
                        ReportKeyBuilder.buildReportKey(sourceType, initPosition, item.packageName, item.name, RcmReportItem.DisplayStyle.GRID,
                                item.autoInstall), false);

                SoftUseUploadController.reportCount(30910, false);
                // With an empty `extraOne` no download is attempted. A report with the account uin
                // and the item fields is sent instead.
                if (TextUtils.isEmpty(item.extraOne)) {
                    SoftUseUploadController.reportCountWithParam(30772, "recover;" + AccountApiProvider.getAccount().getUin() + ";" + item.packageName + ";" + item.iconUrl + ";" + item.installType, false);
                    return;
                }
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    SoftUseUploadController.reportCount(31184, false);
                    showNetErrorDialog();
                    return;
                }
                boolean mobiledFlag = false;
                // Off Wi-Fi, the toast shows the remaining size in KB: for `sizeBytes` 2,048,000
                // at 25 percent, 2,048,000*75/100/1024 = 1500. `mobiledFlag` goes into the
                // download item.
                if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                    String sizeStr = FileSizeFormat.formatSizeMinimal(item.sizeBytes * (100 - item.downloadCount) / 100 / 1024);
                    String msg = getString(R.string.obterel_download_under_gprs_wording, sizeStr);
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    mobiledFlag = true;
                }
                // Google Play builds open a market search for the package instead of queuing a
                // download.
                if (ConfigFacade.isGooglePlay()) {
                    SoftUseUploadController.reportCount(31185, false);
                    MarketLauncher.launchMarketSearch(this, item.packageName);
                    return;
                }
                // `WAITING` is set before the request and rolled back if it throws: missing
                // storage gives `NORMAL` with a dialog, too little space gives `FAIL` with a
                // toast. The `finally` block refreshes the whole list, because `adapter` is
                // non-null once `initData` has run.
                item.downloadMode = DownloadStatus.WAITING;
                List<DownloadItem> list = new ArrayList<DownloadItem>();
                list.add(DownloadItemConverter.toDownloadItem(item, sourceType, mobiledFlag, initPosition));
                try{
                    downloadManager.addDownloads(list);
                } catch (StorageUnavailableException e) {
                    SoftUseUploadController.reportCount(31186, false);
                    showNoSdcardDialog();
                    item.downloadMode = DownloadStatus.NORMAL;
                } catch (InsufficientSpaceException e) {
                    SoftUseUploadController.reportCount(31187, false);
                    Toast.makeText(this,getString(R.string.obterel_storage_not_enough,item.name),Toast.LENGTH_SHORT).show();
                    item.downloadMode = DownloadStatus.FAIL;
                }finally {
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }else{
                        refreshItemView(initPosition,item,true);
                    }
                }

            }
            break;
            case START:
            case RUNNING:
            case WAITING: {
                // Tapping an active or queued download cancels it by `uniqueKey`. `wifiWaitMode`
                // is cleared first, so the following `onDownloadStateChanged` callback always
                // yields `PAUSE`.
                SoftUseUploadController.reportCount(30767, false);
                List<String> taskIdList = new ArrayList<String>();
                taskIdList.add(item.uniqueKey);
                item.wifiWaitMode = 0;
                downloadManager.cancelDownloads(taskIdList);
            }
            break;
            case FINISH: {
                installDownloadedApk(item,initPosition);
            }
            break;
            // Reports the tap, then asks on the main thread whether to open the installed app.
            case INSTALL_SUCCESS: {
                SoftUseUploadController.reportCountWithParam(30934,
                        ReportKeyBuilder.buildReportKey(sourceType, initPosition, item.packageName, item.name, RcmReportItem.DisplayStyle.GRID,
                                item.autoInstall), false);

                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(QuateVoActivity.this, QuateVoActivity.class);
                        builder.setTitleRes(R.string.soft_download_reminder_title)
                                .setMessage(AppContext.context.getString(R.string.str_opp_third_app, item.name))
                                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // `getLaunchIntentForPackage` returns null when there is
                                        // no launcher entry, and `startActivity` then throws,
                                        // which lands in the `catch`. Only when the package is
                                        // also not installed is the row reset to `NORMAL` with
                                        // zero progress, so it can be downloaded again. An
                                        // installed but unlaunchable app keeps its state.
                                        try {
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
                                            if (null == packageInfo) {
                                                // 无法启动且未安装
                                                item.downloadMode = DownloadStatus.NORMAL;
                                                item.downloadCount = 0;
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                } else {
                                                    refreshItemView(initPosition, item, true);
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
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                      @Override
                                      public void onCancel(DialogInterface dialog) {
                                          dialog.dismiss();
                                         }
                                  }
                        );
                        builder.setCancelable(true);
                        builder.create(2).show();
                    }
                });
            }
            break;
            default:
                break;
        }

    }

    /**
     * Installs the APK at the path stored by `onDownloadSucceeded`. If the file is gone, the row
     * goes back to `NORMAL` with zero progress and nothing is installed. Otherwise the install
     * start is reported, with `installFlag` 1 for auto-install items and 0 otherwise, and the
     * installer is started.
     */
    private void installDownloadedApk(GameReservateItem item,int position){
        SoftUseUploadController.reportCount(30781, false);
        SoftUseUploadController.reportCountWithParam(30933,
                ReportKeyBuilder.buildReportKey(sourceType, position, item.packageName, item.name, RcmReportItem.DisplayStyle.GRID,
                        item.autoInstall), false);
        int installFlag = item.autoInstall ? 1 :0;
        File file = new File(item.language);
        if (!file.exists()) {
            Toast.makeText(this, getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT).show();
            item.downloadMode = DownloadStatus.NORMAL;
            item.downloadCount = 0;
            refreshItemView(position, item, true);
            return;
        }
        SoftInstallReportHelper.reportInstallBegin(
                item.packageName,
                item.iconUrl,
                item.installType,
                item.language,
                DownloadScene.CALLBACK_GAME,
                installFlag,
                0,
                position,
                RcmReportItem.DisplayStyle.GRID,
                sourceType,
                "",
                item.extraOne,
                item.extraTwo,
                item.extraThree,
                item.extraFour);
        SoftInstallReportHelper.startInstallActivity(item.packageName, item.language);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. "Wait for Wi-Fi" queues the
     * download with wait mode 3. "Download now" dismisses the dialog and calls `processItem`
     * directly, which skips both the size check and the tap debounce in `handleItemAction`.
     */
    private void showSmartDownloadDialog(final GameReservateItem item, final int initPosition) {
        SoftUseUploadController.reportCount(31792, false);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(QuateVoActivity.this, getClass());
        builder.setMessageRes(R.string.obterel_smart_download_message).setTitleRes(R.string.str_warmtip_title).setCancelable(false).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(31794, false);
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                        item.wifiWaitMode = 3;
                        List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
                        DownloadItem dItem = DownloadItemConverter.toDownloadItem(item,sourceType,false,initPosition);
                        // The download item's mode is set to the same value as `wifiWaitMode`, so
                        // the manager queues it as waiting rather than starting it right away.
                        dItem.downloadMode = 3;
                        downloadItems.add(dItem);
                        try{
                            downloadManager.addDownloads(downloadItems);
                        } catch (StorageUnavailableException e) {
                            SoftUseUploadController.reportCount(31186, false);
                            showNoSdcardDialog();
                            item.downloadMode = DownloadStatus.NORMAL;
                        } catch (InsufficientSpaceException e) {
                            SoftUseUploadController.reportCount(31187, false);
                            Toast.makeText(AppContext.context,getString(R.string.obterel_storage_not_enough,item.name),Toast.LENGTH_SHORT).show();
                            item.downloadMode = DownloadStatus.FAIL;
                        }finally{
                            // Only this one row is rebound here, whether the add succeeded or was
                            // rolled back by one of the catches above.
                            refreshItemView(initPosition,item,true);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.obterel_smart_download_immediately, FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(31793, false);
                        dialog.dismiss();
                        processItem(initPosition);
                    }
                });
        builder.create(2).show();
    }


    /**
     * Auto-start guidance. The positive button records the request and opens the settings screen,
     * and `onResume` then checks permission 6 and clears the flag. The negative button clears the
     * flag and dismisses. The preference is written when the dialog is shown, so message 1 never
     * offers it again.
     */
    private void showAutoStartDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(QuateVoActivity.this,
                SoftBackupingActivity.class);
        builder.setTitleRes(R.string.str_warmtip_title).setMessage(Html.fromHtml(getString(R.string.open_auto_run_dialog)))
                .setPositiveButtonRes(R.string.str_security_bind_tips_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        autoStartRequested = true;
                        jumpToAutoStartSettings();
                        SoftUseUploadController.reportCount(33470, false);
                    }

                }).setNegativeButtonRes(R.string.data_protection_neg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                autoStartRequested = false;
                dialog.dismiss();
                SoftUseUploadController.reportCount(33471, false);
            }
        });

        Dialog dialog = builder.create(2);

        // The dialog is created before `show` so that its button and message views, looked up by
        // the `DialogManager` layout ids, can be restyled first.
        Button ok = (Button) dialog.findViewById(R.id.dialog_button_button2);
        ok.setTextColor(getResources().getColor(R.color.dialog_message_color));
        TextView tvMessage = (TextView) dialog.findViewById(R.id.dialog_button_message);

        tvMessage.setTextColor(Color.BLACK);
        tvMessage.setGravity(Gravity.CENTER);

        dialog.show();
        SharedPrefsSettings.getInstance().putBoolean("G_I_SH_AR_PE", true);
        SoftUseUploadController.reportCount(33469, false);
    }

    private void jumpToAutoStartSettings() {
        // Opens the auto-start settings screen with request code 101.
        AutoStartupJumpUtil.jump(this, 101);
    }

    /**
     * Time of the last accepted download tap, in milliseconds. It starts at 0, so the first tap
     * passes the 200 ms check.
     */
    private long lastClickTime;

    /**
     * The package-scheme data entry is needed because package broadcasts carry a "package:" data
     * URI, and a filter without a scheme would not match them. Registered in `initData` and
     * unregistered in `onDestroy`.
     */
    private void registerInstallReceiver() {
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        iFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        iFilter.addDataScheme("package");
        registerReceiver(installReceiver, iFilter);
    }

    private void unregisterInstallReceiver() {
        // The null check skips unregistering when no receiver was ever registered.
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
    }

    private GameReservateManager downloadManager;
    private InstallBroadcastReceiver installReceiver;
    private InstallCenter installHelper;

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void initData() {
        setContentView(R.layout.layout_new_game_reserve);
        registerInstallReceiver();
        handler = new MessageHandler(this);
        downloadManager = new GameReservateManager(downloadListener);
        installHelper = new InstallCenter();
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.newstopbar);
        topbar.setBackgroundColor(getResources().getColor(android.R.color.white));
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, R.drawable.pimui_back_def_black);
        topbar.setTitleText(R.string.new_game_reverate_reverate,getResources().getColor(android.R.color.black));
        topbar.setBackgroundColor(getResources().getColor(android.R.color.white));
        loadingImage = (ImageView) findViewById(R.id.dialog_loading_image);
        listView = (ListView) findViewById(R.id.listview_new_game);
        adapter = new GameReservateAdapter(items,this,itemClickListener);
        listView.setAdapter(adapter);
        //处理状态栏
        applyStatusBarStyle();
        // Spins the loading image a full turn around its centre every 2000 ms, at a linear rate
        // and repeating without end, until `hideLoading` clears it.
        loadingAnimationTask = new Runnable() {
            @Override
            public void run() {
                if (loadingImage != null) {
                    RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(2000);
                    animation.setRepeatMode(Animation.RESTART);
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setInterpolator(new LinearInterpolator());
                    loadingImage.startAnimation(animation);
                }
            }
        };
        showLoading();
        downloadManager.start();
    }


    private void applyStatusBarStyle() {
        // The light status bar mode is only applied on API 11 and above.
        if(Build.VERSION.SDK_INT >= 11) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    @Override
    public void onResume() {
        FileLog.logInfo("devtag", logTag + "onResume:");
        super.onResume();
        SoftUseUploadController.reportCount(32745, false);
        // A pending id left by a web-page visit is queried once, and the result comes back through
        // `onStatusChanged`.
        if (!TextUtils.isEmpty(pendingReserveId)) {
            downloadManager.queryStatus(pendingReserveId);
            pendingReserveId = "";
        }
        // A return from the auto-start settings is reported only when permission 6 is now granted.
        // The flag is cleared either way, so later resumes do not report again.
        if(autoStartRequested) {
            if(PermissionGuideLauncher.hasPermission(6)) {
                SoftUseUploadController.reportCount(33472, false);
            }
            autoStartRequested = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // `ToastController.release()` is called each time the activity restarts.
        ToastController.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops install broadcasts from reaching this activity, then destroys the manager.
        unregisterInstallReceiver();
        downloadManager.destroy();
    }

    private void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        // The animation is posted rather than started at once, so it begins on a later pass of the
        // handler's message loop.
        handler.post(loadingAnimationTask);
    }

    private void hideLoading() {
        loadingImage.setVisibility(View.GONE);
        // `removeCallbacks` covers a load that finishes before the posted task has run, and
        // `clearAnimation` stops one that is already running.
        handler.removeCallbacks(loadingAnimationTask);
        loadingImage.clearAnimation();
    }

    private void showNoSdcardDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setMessageRes(R.string.obterel_not_sdcard).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int paramInt) {
                        dialog.dismiss();
                    }
                });
        builder.create(1).show();
    }

    private void showNetErrorDialog() {
        // The positive button opens network settings without dismissing the dialog itself.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setMessageRes(R.string.dialog_net_access_err).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int paramInt) {
                        SettingsLauncher.openSettings(QuateVoActivity.this);
                    }
                });
        builder.create(1).show();
    }

    /**
     * Does nothing once the activity is finishing. Otherwise, on the UI thread, it rebinds only a
     * row that is on screen; rows off screen are bound by the adapter when they scroll in.
     */
    private void refreshItemView(final int position, final GameReservateItem item, final boolean refresh) {
        if(isFinishing()){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int position1 = position;
                final int first = listView.getFirstVisiblePosition();
                final int last = listView.getLastVisiblePosition();
                if(position1>=first && position1<=last){
                    // The list index is turned into a child index: with the first visible row at
                    // 5, position 7 is child 2. A child without a view holder falls back to a full
                    // `notifyDataSetChanged`.
                    View view = listView.getChildAt(position1-first);
                    GameReservateAdapter.ReservateViewHolder holder = (GameReservateAdapter.ReservateViewHolder) view.getTag();
                    if(holder!=null){
                        GameReservateAdapter.bindItem(holder,item);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

}
