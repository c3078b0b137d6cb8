/*
 * Runs the single-app download button on a transfer-recommendation screen. It turns a recommended
 * app into a SoftItem and asks for storage permissions. It then picks one action: download now,
 * wait for Wi-Fi, pause, install, or open the installed app. The shared softItem is the only
 * state. bindAppInfo fills it from the installed-package check or the download center's task
 * record, clicks and dialogs change its downloadMode, and the downloadListener registered in
 * onActivityCreated updates it from download events whose key matches its uniqueKey. Each change
 * ends in refreshButtonState, which redraws progressBar, statusText and actionButton on the UI
 * thread, so subclasses must assign those views before any refresh runs.
 */
package com.tencent.belnonor.ui.rcmtransfer;

import app.ui.util.SettingsLauncher;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import account.AccountApiProvider;
import network.NetworkChecker;
import app.AppContext;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.download.helper.RcmSoftItemConverter;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.file.ui.cloud.CloudFragment;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.belnonor.ui.syncinit.rcmtransfer.TransferScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RcmTransferDownloadBaseFragment extends RcmTransferBaseFragment {
    private static final String TAG = "RcmTransferDownloadBaseFragment";
    /**
     * Fixed to MORE and passed into every report key and download item conversion in this class.
     */
    private ObterelEntryScene entryType = ObterelEntryScene.MORE;
    /**
     * Kept so that dismissLoadingDialog can close the dialog after the asynchronous guid lookup
     * finishes. It stays null until the dialog is first shown.
     */
    private LoadingDialog loadingDialog;
    /**
     * Null until bindAppInfo receives a non-null app. Every listener callback and
     * refreshButtonState return early while it is null, and startDownload dereferences it without
     * a check, so it must be bound first.
     */
    protected SoftItem softItem;
    protected ProgressBar progressBar;
    protected TextView statusText;
    protected Button actionButton;

    /**
     * A null appInfo leaves softItem as it was. An installed package wins over any download
     * record, and only a non-installed app copies the task record and gets a downloadSource.
     */
    public void bindAppInfo(RcmAppInfo appInfo) {
        if (appInfo != null) {
            softItem = RcmSoftItemConverter.rcmInfoToSoftItem(appInfo);
            LocalAppScanner appScanner = new LocalAppScanner(AppContext.context);
            boolean isInstall = appScanner.isPackageInstalled(softItem.packageName);
            if (isInstall) {
                softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
            } else {
                // Copies the task record into softItem fields. savePath goes into channel, which
                // installPackage later opens as the package file. progress goes into rank, and
                // sizeBytes goes into publishTime.
                DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(softItem.uniqueKey);
                softItem.downloadMode = downloadInfo.status;
                softItem.channel = downloadInfo.savePath;
                softItem.downloadMode = downloadInfo.status;
                softItem.rank = downloadInfo.progress;
                // A paused task whose progress field is 3 is shown as WIFI_WAITING. This matches
                // the rank of 3 that the wait-for-Wi-Fi choice and onCancelled store, so a
                // reopened screen shows the same label.
                if (downloadInfo.status == DownloadStatus.PAUSE
                        && downloadInfo.progress == 3) {
                    softItem.downloadMode = DownloadStatus.WIFI_WAITING;
                }
                // getTaskStatus puts the task's percentage in attempts and its position in progress.
                softItem.downloadCount = downloadInfo.attempts;
                softItem.publishTime = downloadInfo.sizeBytes;
                softItem.developer = "5000193";
                // The download source depends on the runtime subclass: the data fragment reports
                // the MORE_DATA scene, and any other subclass reports LESS_DATA.
                if (this instanceof RcmTransferDataFragment) {
                    softItem.downloadSource = DownloadScene.CEBIANLAN_TRANSFER_MORE_DATA;
                } else {
                    softItem.downloadSource = DownloadScene.CEBIANLAN_TRANSFER_LESS_DATA;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy. The pair must stay matched, or the singleton
        // download center would keep calling into a destroyed fragment.
        DownloadCenter.getInstance().addListener(downloadListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadCenter.getInstance().removeListener(downloadListener);
    }

    /**
     * Builds a non-cancelable loading message and shows it only while the activity is alive. The
     * cast assumes that create returns a LoadingDialog for this argument.
     */
    private void showLoadingDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(),
                CloudFragment.class);
        builder.setSecondaryMessage(getString(R.string.str_download_loading))
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        loadingDialog = (LoadingDialog) builder.create(3);
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Safe to call when the dialog was never created or is already hidden.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Below Android Q the request also asks for READ_PHONE_STATE, and the rationale text switches
     * on the same version check.
     */
    private void requestStoragePermission() {
        String[] permissions = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        new PermissionRequest.PermissionRequestBuilder().with(getActivity())
                .permissions(permissions).callback(new PermissionRequest.IPermissionRequestCallback() {
            @Override
            public void onAllowed() {
                // With an item already bound, the download starts at once. Otherwise a guid is
                // fetched asynchronously, the recommendation is loaded with it, and the result is
                // bound and downloaded.
                if (softItem != null) {
                    startDownload();
                } else {
                    showLoadingDialog();
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        @Override
                        public void onGuid(String guid) {
                            TransferScanner scanner = new TransferScanner(false);
                            // loadRecommendApp runs inside the guid callback. A null result means
                            // there is nothing to download, so only a failure toast follows.
                            final RcmAppInfo appInfo = scanner.loadRecommendApp(guid);
                            if (appInfo == null) {
                                // Both outcomes are posted to the main thread because they close a
                                // dialog, show a toast and redraw views.
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                        Toast.makeText(AppContext.context, R.string.soft_restore_download_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                        // Binding must come before startDownload, because
                                        // startDownload reads softItem.downloadMode without a null
                                        // check.
                                        bindAppInfo(appInfo);
                                        startDownload();
                                    }
                                });
                            }
                        }

                    });
                }

            }

            @Override
            public void onDenied(List<String> denyPermissions) {
                // A denial only shows a toast, and softItem and the button stay as they were.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? R.string.str_obterel_download_permission_rationale : R.string.str_obterel_download_permission_rationale_without_imei).build().request();

    }

    /**
     * On Wi-Fi, or with no network at all, the action runs directly; handleItemAction then reports
     * a missing network itself. On any other network type, states that would start a transfer
     * first ask the user through the smart-download dialog. For example, on mobile data PAUSE
     * opens the dialog, while RUNNING goes straight to handleItemAction and is paused.
     */
    private void startDownload() {
        NetworkType networkType = NetworkUtil.getNetworkType();
        if (networkType == NetworkType.WIFI || networkType == NetworkType.UNAVAILABLE) {
            handleItemAction(softItem, softItem.position);
            return;
        }
        if (softItem.downloadMode == DownloadStatus.FAIL
                || softItem.downloadMode == DownloadStatus.PAUSE
                || softItem.downloadMode == DownloadStatus.NORMAL
                || softItem.downloadMode == DownloadStatus.PRE_DOWNLOADED
                || softItem.downloadMode == DownloadStatus.WIFI_WAITING) {
            showSmartDownloadDialog(softItem);
        } else {
            handleItemAction(softItem, softItem.position);
        }
    }

    /**
     * The parameter shadows the field, but startDownload passes the field, so both refer to the
     * same item. The positive button queues the task to wait for Wi-Fi. The negative button
     * downloads now and shows the size in its label.
     */
    private void showSmartDownloadDialog(final SoftItem softItem) {
        DialogManager.DialogBuilder dlgBuilder = new DialogManager.DialogBuilder(getContext(),
                getClass());
        dlgBuilder
                .setSecondaryMessageRes(R.string.obterel_smart_download_message)
                .setMessageRes(R.string.str_warmtip_title)
                .setCancelable(false)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A rank of 3 marks the Wi-Fi wait. Because of it, a later unpause event
                        // in onPausedChanged maps to WIFI_WAITING instead of PAUSE.
                        softItem.downloadMode = DownloadStatus.WIFI_WAITING;
                        softItem.rank = 3;//非wifi时暂停
                        List<DownloadItem> downloadItems = new ArrayList<>();
                        // Converted with needChangeDownloadMode set to false, and the item's
                        // position is forced to 3 after conversion.
                        DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(softItem,
                                entryType, false, RcmTransferDownloadBaseFragment.this.softItem.position);
                        downloadItem.position = 3;
                        downloadItems.add(downloadItem);
                        try {
                            DownloadCenter.getInstance().retryAddDownloadTasks(downloadItems);
                        } catch (StorageUnavailableException e) {
                            showNoSdcardDialog();
                            softItem.downloadMode = DownloadStatus.NORMAL;
                        } catch (InsufficientSpaceException e) {
                            Toast.makeText(
                                    AppContext.context,
                                    getString(R.string.obterel_storage_not_enough,
                                            softItem.name), Toast.LENGTH_SHORT).show();
                            softItem.downloadMode = DownloadStatus.FAIL;
                        } finally {
                            refreshButtonState();
                        }
                    }
                })
                .setNegativeButton(
                        getString(R.string.obterel_smart_download_immediately,
                                FileSizeFormat.formatSizeMinimal(softItem.sizeBytes / 1024L)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                handleItemAction(RcmTransferDownloadBaseFragment.this.softItem, RcmTransferDownloadBaseFragment.this.softItem.position);
                            }
                        });
        dlgBuilder.create(2).show();
    }

    /**
     * Switches on the field's downloadMode, not the parameter's, which matches because every
     * caller passes the field. States that can start are reported and enqueued. FINISH installs,
     * in-progress states are paused, and INSTALL_SUCCESS offers to open the app.
     */
    private void handleItemAction(SoftItem softItem, int displayPosition) {
        switch (RcmTransferDownloadBaseFragment.this.softItem.downloadMode) {
            case NORMAL:
            case PRE_DOWNLOADED:
            case PAUSE:
            case FAIL:
            case WIFI_WAITING:
                // Both branches send the same fields. Only the second argument differs: 3 when the
                // item has an update, otherwise 1.
                if (softItem.hasUpdate) {
                    ObteRelUsageReporter.addObteRelItem(1, 3,
                            softItem.packageName, softItem.name, softItem.iconUrl, softItem.installType,
                            softItem.description, softItem.hasUpdate, false, softItem.sizeBytes, softItem.versionName, softItem.developer,
                            softItem.category, softItem.language, softItem.screenshotUrl, softItem.permissions, softItem.position);
                } else {
                    ObteRelUsageReporter.addObteRelItem(1, 1,
                            softItem.packageName, softItem.name, softItem.iconUrl, softItem.installType,
                            softItem.description, softItem.hasUpdate, false, softItem.sizeBytes, softItem.versionName, softItem.developer,
                            softItem.category, softItem.language, softItem.screenshotUrl, softItem.permissions, softItem.position);
                }
                SoftUseUploadController.reportCountWithParam(30882,
                        ReportKeyBuilder.buildReportKey(entryType, displayPosition, softItem.name, softItem.tagOne, RcmReportItem.DisplayStyle.GRID, softItem.hasUpdate), false);
                // With an empty versionName the only action is the report. Nothing is enqueued,
                // the mode is unchanged and the button is not redrawn.
                if (TextUtils.isEmpty(softItem.versionName)) {
                    // recover
                    SoftUseUploadController.reportCountWithParam(30772,
                            "recover" + ";" + AccountApiProvider.getAccount().getAccount() + ";" + softItem.name
                                    + ";" + softItem.iconUrl + ";" + softItem.installType, false);
                } else {
                    // With no network it reports, shows the settings dialog and returns before the
                    // mode changes.
                    if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        SoftUseUploadController.reportCount(31184, false);
                        showNetworkErrorDialog();
                        return;
                    }
                    // True for every network type other than Wi-Fi, and passed to the converter
                    // along with the display position.
                    boolean needChangeDownloadMode = false;
                    if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                        needChangeDownloadMode = true;
                    }
                    // Hand the download over to the app market when configured to
                    if (ConfigFacade.isGooglePlay()) {
                        // Returns before the mode is set to WAITING, so the button keeps its
                        // previous state.
                        SoftUseUploadController.reportCount(31185, false);
                        MarketLauncher.launchMarketSearch(getActivity(), softItem.name);
                        return;
                    }
                    // Set to WAITING before enqueueing so the redraw shows progress. The catch
                    // blocks overwrite it when storage fails.
                    softItem.downloadMode = DownloadStatus.WAITING;
                    List<DownloadItem> downloadItems = new ArrayList<>();
                    DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(softItem,
                            entryType, needChangeDownloadMode, displayPosition);
                    downloadItems.add(downloadItem);
                    try {
                        DownloadCenter.getInstance().retryAddDownloadTasks(downloadItems);
                    } catch (StorageUnavailableException e) {
                        SoftUseUploadController.reportCount(31186, false);
                        showNoSdcardDialog();
                        softItem.downloadMode = DownloadStatus.NORMAL;
                    } catch (InsufficientSpaceException e) {
                        SoftUseUploadController.reportCount(31187, false);
                        Toast.makeText(getActivity(),
                                getString(R.string.obterel_storage_not_enough, softItem.name),
                                Toast.LENGTH_SHORT).show();
                        softItem.downloadMode = DownloadStatus.FAIL;
                    } finally {
                        refreshButtonState();
                    }
                }

                break;
            case FINISH:
                installPackage(softItem, displayPosition);
                break;
            case START:
            case WAITING:
            case RUNNING:
                // Pauses by uniqueKey. Setting rank to 0 first makes the resulting onPausedChanged
                // event always give PAUSE, whatever its paused flag says.
                List<String> downloadUrls = new ArrayList<>();
                downloadUrls.add(softItem.uniqueKey);
                softItem.rank = 0;
                DownloadCenter.getInstance().pauseTasks(null, downloadUrls);
                break;
            case INSTALL_SUCCESS:
                SoftUseUploadController.reportCountWithParam(30886,
                        ReportKeyBuilder.buildReportKey(entryType, displayPosition, softItem.name, softItem.tagOne, RcmReportItem.DisplayStyle.GRID, softItem.hasUpdate), false);
                showOpenAppDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Posted to the main thread because onRemoved in the download callback also calls it. It does
     * nothing once the activity is gone or finishing.
     */
    private void showOpenAppDialog() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(),
                            RcmTransferDownloadBaseFragment.class);
                    builder.setMessageRes(R.string.soft_download_reminder_title)
                            .setSecondaryMessage(AppContext.context.getString(R.string.str_opp_third_app, softItem.name))
                            .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface which, int position) {
                                    // softItem.packageName is the package name, as in the install
                                    // check at 79. If there is no launch intent, addFlags throws
                                    // on null and lands in the same catch.
                                    try {
                                        // On success the reminder flag is stored. On failure the
                                        // item is reset only when the package is no longer
                                        // present. An installed app that has no launch intent
                                        // keeps its INSTALL_SUCCESS state.
                                        Intent in = AppContext.context.getPackageManager()
                                                .getLaunchIntentForPackage(softItem.packageName);
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        AppContext.context.startActivity(in);
                                        SharedPrefsSettings.getInstance().putBoolean("HAD_SHOW_REMIND_TRANSFER_BEFORE", true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PackageInfo packageInfo = null;
                                        try {
                                            packageInfo = AppContext.context.getPackageManager()
                                                    .getPackageInfo(softItem.packageName, 0);
                                        } catch (PackageManager.NameNotFoundException e1) {
                                            e1.printStackTrace();
                                        }
                                        if (packageInfo == null) {
                                            // Resetting to NORMAL with 0 percent lets the next
                                            // click download the app again.
                                            softItem.downloadMode = DownloadStatus.NORMAL;
                                            softItem.downloadCount = 0;
                                            RcmTransferDownloadBaseFragment.this.refreshButtonState();
                                        }
                                    }
                                    // Dismisses the dialog on every path, after both the success
                                    // and the failure handling.
                                    which.dismiss();
                                }
                            })
                            .setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface which, int position) {
                                    which.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setCancelable(true);
                    builder.create(2).show();
                }
            }
        });
    }

    /**
     * channel holds the saved file path, set by bindAppInfo or onInstalled. The click report is
     * sent before the file check, so it is counted even when the package has been deleted.
     */
    private void installPackage(SoftItem softItem, int displayPosition) {
        SoftUseUploadController.reportCountWithParam(30885,
                ReportKeyBuilder.buildReportKey(entryType, displayPosition, softItem.name, softItem.tagOne, RcmReportItem.DisplayStyle.GRID, softItem.hasUpdate), false);
        boolean isUpdate = softItem.hasUpdate;
        File installFile = new File(softItem.channel);
        // A missing package file shows a toast, resets the item to NORMAL with 0 percent and
        // returns before any install report.
        if (!installFile.exists()) {
            Toast.makeText(getActivity(), getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT).show();
            softItem.downloadMode = DownloadStatus.NORMAL;
            softItem.downloadCount = 0;
            RcmTransferDownloadBaseFragment.this.refreshButtonState();
            return;
        }
        // hasUpdate is sent as 1 when true and 0 when false.
        SoftInstallReportHelper.reportInstallBegin(softItem.name, softItem.iconUrl,
                softItem.installType, softItem.channel, softItem.downloadSource,
                isUpdate==true?1:0, 0, displayPosition,
                RcmReportItem.DisplayStyle.GRID, entryType, "", softItem.developer, softItem.category, softItem.language, softItem.screenshotUrl);
        // Records the install start for this package and path, then hands the same path to
        // InstallCenter.
        SoftInstallReportHelper.startInstallActivity(softItem.packageName, softItem.channel);
        InstallCenter.install(getActivity(), softItem.channel);
    }

    /**
     * Shown when enqueueing throws StorageUnavailableException; its only button closes it.
     */
    private void showNoSdcardDialog() {
        DialogManager.DialogBuilder dlgBuilder = new DialogManager.DialogBuilder(getActivity(), getClass());
        dlgBuilder.setSecondaryMessageRes(R.string.obterel_not_sdcard)
                .setMessageRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dlgBuilder.create(1).show();
    }

    /**
     * Its positive button opens the device settings through SettingsLauncher.
     */
    private void showNetworkErrorDialog() {
        DialogManager.DialogBuilder dlgBuilder = new DialogManager.DialogBuilder(getActivity(), getClass());
        dlgBuilder.setSecondaryMessageRes(R.string.dialog_net_access_err)
                .setMessageRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(getActivity());
                    }
                });
        dlgBuilder.create(1).show();
    }

    /**
     * Returns without drawing when no item is bound or the activity is finishing. It checks the
     * activity again inside the runnable because the runnable runs later. It uses progressBar,
     * statusText and actionButton without null checks.
     */
    protected void refreshButtonState() {
        if (softItem == null) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The cases are DownloadStatus ordinals
                switch (RcmTransferDownloadBaseFragment.this.softItem.downloadMode.ordinal()) {
                    // Shows the bar at the saved percent, keeps the percent text hidden, and
                    // offers a continue label on the button.
                    case 4:
                        progressBar.setProgress(softItem.downloadCount);
                        statusText.setText(softItem.downloadCount + "%");
                        progressBar.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.INVISIBLE);
                        actionButton.setText(R.string.obterel_download_continue);
                        actionButton.setTextColor(getResources().getColor(R.color.black));
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case 1:
                    case 12:
                    case 14:
                        progressBar.setVisibility(View.INVISIBLE);
                        statusText.setVisibility(View.INVISIBLE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setTextColor(getResources().getColor(R.color.white));
                        actionButton.setText(R.string.rcm_transfer_normal);
                        // Within this group, only WIFI_WAITING replaces the normal label with the
                        // wait-for-Wi-Fi text.
                        if (RcmTransferDownloadBaseFragment.this.softItem.downloadMode
                                == DownloadStatus.WIFI_WAITING) {
                            actionButton.setText(R.string.obterel_smart_download_wait_wifi);
                        }
                        break;
                    // For in-progress states the bar and text both come from downloadCount. For
                    // example, 42 puts the bar at 42 and the text at "42%", and the button is
                    // hidden.
                    case 2:
                    case 3:
                    case 5:
                        progressBar.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.INVISIBLE);
                        actionButton.setTextColor(getResources().getColor(R.color.black));
                        progressBar.setProgress(softItem.downloadCount);
                        statusText.setText(softItem.downloadCount + "%");
                        break;
                    // Sets the open label but not the text color, so the button keeps whatever
                    // color the last redraw gave it.
                    case 11:
                        progressBar.setVisibility(View.INVISIBLE);
                        statusText.setVisibility(View.INVISIBLE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(R.string.obterel_open);
                        break;
                    case 7:
                        progressBar.setVisibility(View.INVISIBLE);
                        statusText.setVisibility(View.INVISIBLE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setTextColor(getResources().getColor(R.color.white));
                        actionButton.setText(R.string.rcm_transfer_finish);
                        break;
                    // Changes only the button's color and label and leaves visibility alone. The
                    // label depends on hasUpdate.
                    default:
                        actionButton.setTextColor(getResources().getColor(R.color.white));
                        if (softItem.hasUpdate) {
                            actionButton.setText(R.string.obterel_download);
                        } else {
                            actionButton.setText(R.string.obterel_recover);
                        }
                        break;

                }
            }
        });
    }

    /**
     * Handles clicks only on the two download view ids. It sends a shared report and a report that
     * depends on the subclass, then asks for permissions. The download itself starts only from the
     * permission callback.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.rcm_transfer_download:
                case R.id.rcm_transfer_downloadbutton:
                    SoftUseUploadController.reportCount(36461, false);
                    if (RcmTransferDownloadBaseFragment.this instanceof RcmTransferDataFragment) {
                        SoftUseUploadController.reportCount(36453, false);
                    } else {
                        SoftUseUploadController.reportCount(36457, false);
                    }
                    requestStoragePermission();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each callback ignores events for other items by comparing softItem.uniqueKey with its
     * packageName or localid argument.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onDownloadStarted(String packageName) {
            if (softItem == null) {
                return;
            }
            if (softItem.uniqueKey.equals(packageName)) {
                softItem.downloadMode = DownloadStatus.RUNNING;
                refreshButtonState();
            }
        }

        @Override
        public void onItemsLoaded(List<DownloadItem> list) {

        }

        @Override
        public void onDownloadsChanged() {

        }

        @Override
        public void onRefresh() {

        }

        // Each progress tick forces RUNNING and stores the percent and total. For example,
        // progress 57 sets downloadCount to 57, and publishTime takes the total.
        @Override
        public void onProgress(String packageName, int progress, long total) {
            if (softItem == null) {
                return;
            }
            if (softItem.uniqueKey.equals(packageName)) {
                softItem.downloadMode = DownloadStatus.RUNNING;
                softItem.downloadCount = progress;
                softItem.publishTime = total;
                refreshButtonState();
            }
        }

        @Override
        public void onInstalled(String packageName, String localSavePath) {
            if (softItem == null) {
                return;
            }
            if (softItem.uniqueKey.equals(packageName)) {
                softItem.downloadMode = DownloadStatus.FINISH;
                softItem.channel = localSavePath;
                refreshButtonState();
            }
        }

        @Override
        public void onError(String packageName, int errorCode, String msg) {
            if (softItem == null) {
                return;
            }
            if (softItem.uniqueKey.equals(packageName)) {
                softItem.downloadMode = DownloadStatus.FAIL;
                refreshButtonState();
            }
        }

        @Override
        public void onPausedChanged(String packageName, boolean paused) {
            if (softItem == null) {
                return;
            }
            if (softItem.uniqueKey.equals(packageName)) {
                if (softItem.rank == 0) {
                    softItem.downloadMode = DownloadStatus.PAUSE;
                } else {
                    if (paused) {
                        softItem.downloadMode = DownloadStatus.PAUSE;
                        softItem.rank = 0;
                    } else {
                        softItem.downloadMode = DownloadStatus.WIFI_WAITING;
                    }
                }
                refreshButtonState();
            }
        }

        @Override
        public void onRemoved(String packageName) {
            if (softItem == null) {
                return;
            }
            if (softItem.uniqueKey.equals(packageName)) {
                softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                refreshButtonState();
                showOpenAppDialog();
                if (navigator != null) {
                    navigator.navigateToResult();
                }
            }

        }

        @Override
        public void onCancelled(String packageName) {
            if (softItem == null) {
                return;
            }
            if (softItem.uniqueKey.equals(packageName)) {
                softItem.rank = 3;
                softItem.downloadMode = DownloadStatus.WIFI_WAITING;
                refreshButtonState();
            }

        }

        @Override
        public void onPackagesChecked(List<String> resultList) {
            if (softItem == null) {
                return;
            }
            if (resultList != null && resultList.contains(softItem.uniqueKey)) {
                softItem.downloadMode = DownloadStatus.NORMAL;
                softItem.downloadCount = 0;
                softItem.publishTime = 0;
                refreshButtonState();
            }
        }

        @Override
        public void onRecordUpdated(String localid, String channel, String url) {
            if (softItem == null) {
                return;
            }
            if (softItem.uniqueKey.equals(localid)) {
                softItem.extraThree = url;
                softItem.language = channel;
            }
        }

    };
}
