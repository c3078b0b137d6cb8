/*
 * Routes a tap on an update-list row by the item's download state. It can start, pause, resume,
 * install or open the app, and reports usage counters along the way. A new download must first
 * pass three checks (version name, network, store build) before a DownloadItem is handed to the
 * controller. Storage failures become a dialog or a toast, and the item's state is rolled back.
 * After a state change, only the visible row for that position is rebound, so row positions and
 * indexes into items must match.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.update.ui;

import app.ui.util.SettingsLauncher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem.DisplayStyle;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

import account.AccountApiProvider;

import app.AppContext;

import app.device.ConfigFacade;

import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;

import network.NetworkChecker;

import app.obterel.callback3.ObterelDownloadController;

import app.obterel.list.LocalSoftAdapter;

import app.util4.MainThread2;

import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;

/**
 * Shared base for the obterel update list screens. Subclasses must set activity, controller,
 * listView and adapter before handleItemClick or refreshItemView runs, because those methods use
 * them without null checks.
 */
public abstract class AbsObterelUpdateBaseFragment extends Fragment {

    /**
     * Context and owner class for every dialog, toast and market launch built here.
     */
    protected Activity activity;

    /**
     * Receives pause requests keyed by uniqueKey, remove requests keyed by channel, and new
     * DownloadItem requests.
     */
    protected ObterelDownloadController controller;

    /**
     * Backing list shown by the adapter. A click position indexes straight into it and is also
     * used as the list row, so the order must match the rows.
     */
    protected List<SoftItem> items = new ArrayList<SoftItem>();

    protected LocalSoftAdapter adapter;

    protected ListView listView;

    /**
     * Alert with one OK button that only dismisses; jumpToDownload shows it when the controller
     * reports storage is unavailable.
     */
    protected void showNoSdcardDialog() {
        DialogManager.DialogBuilder builder = new DialogBuilder(activity, activity.getClass());
        builder.setSecondaryMessageRes(R.string.obterel_not_sdcard)
                .setMessageRes(R.string.str_warmtip_title)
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
     * Alert whose only button opens the system settings screen; jumpToDownload shows it when no
     * network is available.
     */
    protected void showNetErrorDialog() {
        DialogManager.DialogBuilder builder = new DialogBuilder(activity, activity.getClass());
        builder.setSecondaryMessageRes(R.string.dialog_net_access_err)
                .setMessageRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingsLauncher.openSettings(activity);
                            }
                        });
        builder.create(1).show();
    }

    /**
     * Dispatches a row tap on the item's current downloadMode, then updates that item in place.
     */
    protected void handleItemClick(final int position) {
        // Positions at or past the end of items are ignored, as are null entries below.
        if (position >= items.size()) {
            return;
        }
        final SoftItem item = items.get(position);

        if (null == item) {
            return;
        }
        switch (item.downloadMode) {
            // Not yet downloaded: record the item and its row position with the usage reporter,
            // count the tap, then try to start a download.
            case NORMAL:
                ObteRelUsageReporter.addObteRelItem(1, 2, item.packageName, item.name,
                        item.iconUrl, item.installType, item.description, item.hasUpdate, false,
                        item.sizeBytes * 1024L, item.versionName, item.developer, item.category,
                        item.language, item.screenshotUrl, item.permissions, position);
                SoftUseUploadController.reportCount(30733, false);
                jumpToDownload(item, position);
                break;

            // Any active state pauses. The state is set to PAUSE before the controller call so the
            // row redraws as paused right away.
            case START:
            case RUNNING:
            case WAITING:
                SoftUseUploadController.reportCount(30767, false);
                //暂停
                item.downloadMode = DownloadStatus.PAUSE;
                controller.pauseDownload(item.uniqueKey);
                refreshItemView(position, item);
                break;

            // Both states resume through jumpToDownload. Because the case is shared, the PAUSE
            // check is needed to count only resumes, not retries after a failure.
            case PAUSE:
            case FAIL:
                if (item.downloadMode == DownloadStatus.PAUSE) {
                    SoftUseUploadController.reportCount(31199, false);
                }
                jumpToDownload(item, position);
                break;

            // Downloaded but not installed: report that install begins, launch the installer and
            // drop the entry from the controller. Nothing but the counter happens when controller
            // is null.
            case FINISH:
                SoftUseUploadController.reportCount(30784, false);
                if (controller != null) {
                    SoftInstallReportHelper.reportInstallBegin(item.name, item.iconUrl,
                            item.installType, item.channel, DownloadScene.UPDATE, 0, 0,
                            position, DisplayStyle.LIST, ObterelEntryScene.RECOVER, "",
                            "5000008", "", item.language, item.screenshotUrl);
                    SoftInstallReportHelper.startInstallActivity(item.name, item.channel);
                    controller.removeDownload(item.channel);
                }
                break;

            // Already installed: a dialog offering to open the app is built and shown on the main
            // thread.
            case INSTALL_SUCCESS:
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.DialogBuilder builder = new DialogBuilder(getActivity(),
                                AbsObterelUpdateBaseFragment.class);
                        builder.setMessageRes(R.string.soft_download_reminder_title)
                                .setSecondaryMessage(
                                        AppContext.context.getString(R.string.str_opp_third_app,
                                                item.packageName))
                                .setPositiveButtonRes(R.string.str_OK,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Launch failures are caught and printed so the
                                                // dialog is still dismissed afterwards.
                                                try {
                                                    // 打开app
                                                    PackageManager packageManager = activity
                                                            .getPackageManager();
                                                    Intent openAppIntent = packageManager
                                                            .getLaunchIntentForPackage(item.name);
                                                    startActivity(openAppIntent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButtonRes(R.string.str_cancel,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        // Cancelling is allowed; the cancel listener above then dismisses the
                        // dialog.
                        builder.setCancelable(true);
                        builder.create(2).show();
                    }
                });

                break;

            default:
                break;
        }
    }


    /**
     * 开始下载；无法下载时上报、提示或跳转商店
     */
    private void jumpToDownload(final SoftItem softItem, int position) {
        // Without a version name no download is attempted. A counter carrying the account and item
        // details is reported, and the row is not refreshed.
        if (TextUtils.isEmpty(softItem.versionName)) {
            SoftUseUploadController
                    .reportCountWithParam(30772,
                            "update;"
                                    + AccountApiProvider.getAccount().getAccount() + ";"
                                    + softItem.name + ";" + softItem.iconUrl + ";"
                                    + softItem.installType, false);
            return;
        }
        // Offline: show the settings dialog and leave downloadMode unchanged.
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            showNetErrorDialog();
            return;
        }

        // On the store build no direct download happens; the user is sent to a market search for
        // the item's name instead.
        if (ConfigFacade.isGooglePlay()) {
            // 跳转商店
            MarketLauncher.launchMarketSearch(activity, softItem.name);
            return;
        }

        // Marked WAITING before the request so the refresh in finally shows the queued state when
        // startDownload succeeds.
        softItem.downloadMode = DownloadStatus.WAITING;
        // Copies the item's fields into the request the controller queues. autoInstall and
        // deleteApk are set to true on every request made here.
        final DownloadItem downloadItem = new DownloadItem();
        downloadItem.recommendId = softItem.uniqueKey;
        downloadItem.fileSize = softItem.sizeBytes;
        downloadItem.appName = softItem.packageName;
        downloadItem.packageName = softItem.name;
        downloadItem.iconUrl = softItem.versionName;
        downloadItem.tags = softItem.tags;
        downloadItem.paused = softItem.hasUpdate;
        downloadItem.priority = softItem.targetSdk;
        downloadItem.retryCount = softItem.versionCode;
        downloadItem.autoInstall = true;
        downloadItem.deleteApk = true;
        downloadItem.sourceName = softItem.description;
        downloadItem.versionCode = softItem.installType;
        downloadItem.pageTitle = softItem.iconUrl;

        try {
            // Only the two storage exceptions are caught. Each resets downloadMode so the row does
            // not stay at WAITING after a failed start.
            controller.startDownload(downloadItem);
        } catch (StorageUnavailableException e) {
            // 提示用户
            showNoSdcardDialog();
            // 还原状态
            softItem.downloadMode = DownloadStatus.NORMAL;
        } catch (InsufficientSpaceException e) {
            // 提示用户
            Toast.makeText(activity,
                    getString(R.string.obterel_storage_not_enough, softItem.packageName),
                    Toast.LENGTH_SHORT).show();
            // Left as FAIL, so the next tap goes through the PAUSE/FAIL case and retries the
            // download.
            softItem.downloadMode = DownloadStatus.FAIL;
        } finally {
            // Runs after success, after either caught failure and before any other exception
            // propagates, so the row shows the final downloadMode.
            refreshItemView(position, softItem);
        }
    }


    /**
     * Rebinds a single row in place instead of redrawing the whole list; rows outside the visible
     * range are left alone.
     */
    protected void refreshItemView(int position, SoftItem item) {
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();

        if (position < firstPosition || position > lastPosition) {
            return;
        }
        // Child views cover only the visible window, so the list position is offset by the first
        // visible one. With rows 10 to 15 on screen, position 12 is child 2.
        int viewIndex = position - firstPosition;
        LocalSoftAdapter.LocalSoftViewHolder holder = (LocalSoftAdapter.LocalSoftViewHolder) listView
                .getChildAt(viewIndex).getTag();
        // Without a holder tag the row can't be rebound directly, so the whole list is refreshed
        // instead.
        if (null != holder) {
            adapter.bindItemState(holder, item);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


}
