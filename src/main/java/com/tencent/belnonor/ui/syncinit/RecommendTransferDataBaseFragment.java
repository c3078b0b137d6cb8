/*
 * Drives a setup step that recommends a companion transfer app. Tapping download asks for storage
 * permissions and then installs, launches or queues the app, while tapping next skips it. Control
 * runs from clickListener through requestPermissionsAndStart and startDownload into
 * handleDownloadItem. That method installs an already finished package, opens an installed one, or
 * hands off to downloadApp and addToDownloadQueue. Subclasses supply the layout, attach
 * clickListener to both buttons and may override onDownloadClicked and onNextClicked; their
 * runtime type also picks the report counters and the download scene. The install, launch, queue
 * and skip paths call notifyListener to move the host on, and two shared preference flags record
 * the outcome.
 */
package com.tencent.belnonor.ui.syncinit;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.file.ui.cloud.CloudFragment;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.belnonor.ui.syncinit.rcmtransfer.TransferScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.AppContext;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.pridano.SoftwareUtils;
import app.util3.StringSanitizer;
import app.util4.MainThread2;
import executor.BackgroundExecutor;
import network.NetworkChecker;
import prefs.SharedPrefsSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared base of the less-data and more-data screens; instanceof checks against
 * RecommendTransferMoreDataFragment choose counters and scene, so any other subclass is treated
 * like the less-data one.
 */
public class RecommendTransferDataBaseFragment extends SyncinitBaseFragment {
    private static final String LOG_TAG = "RecommendTransferDataBaseFragment";


    /**
     * App to recommend; set through setRcmAppInfo, which never leaves it null, and read when the
     * permission callback reports all permissions allowed.
     */
    protected RcmAppInfo rcmAppInfo;

    /**
     * Kept in a field so the main-thread runnable posted from the GUID callback can dismiss the
     * dialog shown before the lookup.
     */
    private LoadingDialog loadingDialog;


    /**
     * Stores the given info, or for null builds a default with a fixed package name and with
     * certSignature holding the download URL from a new TransferScanner, so afterwards rcmAppInfo
     * is never null.
     */
    public void setRcmAppInfo(RcmAppInfo rcmInfo) {
        this.rcmAppInfo = rcmInfo;
        if (rcmAppInfo == null) {
            rcmAppInfo = new RcmAppInfo();
            TransferScanner scanner = new TransferScanner(true);
            rcmAppInfo.certSignature = scanner.getDownloadUrl();
            rcmAppInfo.packageName = "com.tencent.transfer";
        }

    }


    /**
     * One listener serves the download and next buttons of both subclasses; any other view id
     * falls through the switch and does nothing.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_syncinit_rcm_tranfer_more_data_downlaod:
                    // The subclass hook runs before the counters are reported and before the
                    // permission prompt appears.
                    onDownloadClicked();

                    SoftUseUploadController.reportCount(36436, false);


                    if (RecommendTransferDataBaseFragment.this instanceof RecommendTransferMoreDataFragment) {
                        SoftUseUploadController.reportCount(36426, false);
                    } else {
                        SoftUseUploadController.reportCount(36431, false);
                    }

                    // Nothing is downloaded here; the download only starts from onAllowed once
                    // every requested permission is granted.
                    requestPermissionsAndStart();
                    break;
                case R.id.button_syncinit_rcm_tranfer_more_data_next:
                    onNextClicked();
                    SoftUseUploadController.reportCount(36437, false);

                    if (RecommendTransferDataBaseFragment.this instanceof RecommendTransferMoreDataFragment) {
                        SoftUseUploadController.reportCount(36427, false);
                    } else {
                        SoftUseUploadController.reportCount(36432, false);
                    }
                    // Clears the flag that addToDownloadQueue sets, so skipping records that no
                    // download was started from this screen.
                    SharedPrefsSettings.getInstance().putBoolean("DOWNLOAD_FROM_RCM_TRANSFER", false);
                    notifyListener();
                    break;
            }
        }
    };

    /**
     * Empty hooks; the more-data screen overrides both to report its item counts.
     */
    protected void onNextClicked() {
    }

    protected void onDownloadClicked() {
    }

    /**
     * Asks the inherited listener to go to the step at SyncinitState's current index; with no
     * listener set nothing happens.
     */
    protected void notifyListener() {
        if (listener != null) {
            listener.goToStep(SyncinitState.getInstance().currentIndex, null);
        }
    }


    /**
     * Builds the permission list for the running SDK, then on success downloads rcmAppInfo, or
     * first fetches a GUID and loads the app to recommend with it.
     */
    private void requestPermissionsAndStart() {

        String[] requestPermissions;
        // Below Android Q the phone-state permission is also requested, and the rationale text
        // chosen further down switches on the same check so text and list match.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE};
        } else {
            requestPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        new PermissionRequest.PermissionRequestBuilder()
                .with(getActivity())
                .permissions(requestPermissions)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        // The GUID branch below is only reached when setRcmAppInfo was never
                        // called, since that setter always leaves a non-null value.
                        if (rcmAppInfo != null) {
                            startDownload(rcmAppInfo);
                        } else {
                            // The dialog stays up until the GUID callback has finished loading the
                            // app info.
                            showLoadingDialog();
                            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                                @Override
                                public void onGuid(String s) {
                                    // Dismissal and the failure toast are posted through
                                    // MainThread2, while startDownload is called directly on the
                                    // thread that delivers the GUID.
                                    TransferScanner mScanner = new TransferScanner(true);
                                    final RcmAppInfo info = mScanner.loadRecommendApp(s);
                                    MainThread2.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoadingDialog();
                                        }
                                    });
                                    // A null result means no app could be loaded; the user sees a
                                    // download-failed toast and the step does not change.
                                    if (info == null) {
                                        MainThread2.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(AppContext.context, R.string.soft_restore_download_failed, Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    } else {
                                        startDownload(info);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        MainThread2.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppContext.context, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                })
                .rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
                        R.string.str_obterel_download_permission_rationale :
                        R.string.str_obterel_download_permission_rationale_without_imei)
                .build()
                .request();
    }


    /**
     * Converts the info into a silent download item, tags it with a fixed recommend id and a scene
     * chosen by subclass type, and continues only while the activity is attached and not
     * finishing, so a late callback after leaving the screen does nothing.
     */
    protected void startDownload(RcmAppInfo rcmAppInfo) {

        DownloadItem downloadItem = DownloadItemConverter.baseInfoToSilentDownloadItem(rcmAppInfo);
        downloadItem.recommendId = "5000192";

        if (this instanceof RecommendTransferMoreDataFragment) {
            downloadItem.scene = DownloadScene.SYNC_INIT_TRANSFER_MORE_DATA;
        } else {
            downloadItem.scene = DownloadScene.SYNC_INIT_TRANSFER_LESS_DATA;
        }

        if (getActivity() != null && !getActivity().isFinishing()) {
            handleDownloadItem(getActivity(), downloadItem);
        }
    }


    /**
     * Picks one of three outcomes: not installed and already downloaded installs from the saved
     * path and advances; not installed and not downloaded goes to downloadApp; installed advances
     * and opens the app.
     */
    private void handleDownloadItem(final Activity activity, final DownloadItem item) {
        if (activity == null || item == null) {
            return;
        }

        // Set before any branch, so the remind flag is raised even when the app is already
        // installed.
        SharedPrefsSettings.getInstance().putBoolean("NEED_REMIND_TRANSFER", true);

        // 未安装
        if (!SoftwareUtils.isPackageInstalled(AppContext.context, item.packageName)) {

            // The task status is looked up by the sanitized file name from buildApkFileName, built
            // from the item's package name and page title.
            FileLog.logInfo(LOG_TAG, "未安装 " + item.packageName);

            //  查看应用包是否已下载
            DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(buildApkFileName(item.packageName, item.pageTitle));

            // 应用包已下载 直接安装
            if (downloadInfo.status == DownloadStatus.FINISH) {
                // A finished task is installed from the save path the download center reports;
                // versionName carries that path into InstallCenter.install.
                FileLog.logInfo(LOG_TAG, "已下载 " + item.packageName);
                String downloadDir = DownloadCenter.getInstance().getDownloadDir() + File.separator;
                String downloadPath = downloadDir + buildApkFileName(item.packageName, item.pageTitle);
                item.versionName = downloadInfo.savePath;
                InstallCenter.install(activity, item.versionName);

                // Advances right after handing the package to the installer, without waiting for
                // the install to complete.
                notifyListener();
            } else {
                FileLog.logInfo(LOG_TAG, "未下载 " + item.packageName);
                downloadApp(activity, item);

            }

        } else {

            // Advances before the launch, so the step changes even if opening the app below fails.
            notifyListener();

            // 已安装
            try {
                // Opens the installed app's launch entry; any exception is only logged and the
                // user stays on the next step.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(item.packageName);
                activity.startActivity(intent);
            } catch (Exception e) {
                FileLog.logError(LOG_TAG, e.toString());
            }

        }
    }


    /**
     * The network and store checks run on a background executor; every UI action from there is
     * sent back with runOnUiThread.
     */
    private void downloadApp(final Activity activity, final DownloadItem item) {
        FileLog.logInfo(LOG_TAG, "startDownloadApp " + item.packageName);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // Without any network the user gets a toast and nothing is queued or advanced.
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    final String tips = activity.getResources().getString(R.string.synccontact_network_tips);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(tips, Toast.LENGTH_SHORT);
                        }
                    });
                    return;
                }

                // Builds configured for Google Play open a store search for the package instead of
                // downloading, and the step is not advanced.
                if (ConfigFacade.isGooglePlay()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MarketLauncher.launchMarketSearch(activity, item.packageName);
                        }
                    });

                    return;
                }

                // Any connection other than Wi-Fi needs the user's choice from a dialog before
                // queueing; on Wi-Fi the item is queued straight from the background thread.
                boolean needCheckMeteredTipTask = NetworkUtil.getNetworkType() != NetworkType.WIFI;
                final List<DownloadItem> downloadItemList = new ArrayList<>();
                downloadItemList.add(item);
                if (needCheckMeteredTipTask) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog cannot be cancelled, so nothing is queued until one of
                            // its two buttons is pressed.
                            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, getClass());
                            builder
                                    .setSecondaryMessageRes(R.string.obterel_smart_download_message)
                                    .setMessageRes(R.string.str_warmtip_title)
                                    .setCancelable(false)
                                    .setIconRes(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Waiting for Wi-Fi still queues the item at once,
                                            // marked wifiOnly, after setting the position and
                                            // SyncinitState's failedItems value.
                                            item.position = 3;
                                            item.wifiOnly = true;
                                            SyncinitState.getInstance().failedItems = 2;
                                            addToDownloadQueue(downloadItemList);
                                        }
                                    })
                                    .setNegativeButton(activity.getString(R.string.obterel_smart_download_immediately_no_size),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // Downloading now queues the same item with wifiOnly
                                                    // cleared.
                                                    item.wifiOnly = false;
                                                    addToDownloadQueue(downloadItemList);
                                                }
                                            });
                            builder.create(2).show();
                        }
                    });

                } else {
                    addToDownloadQueue(downloadItemList);
                }
            }
        });

    }

    /**
     * Reached from the UI thread after the dialog or from the background thread on Wi-Fi, so its
     * toasts are posted through MainThread2 to reach the main thread either way.
     */
    private void addToDownloadQueue(List<DownloadItem> downloadItemList) {
        try {
            // 添加到下载队列
            DownloadCenter.getInstance().retryAddDownloadTasks(downloadItemList);
            // The flag and the step change happen only after the tasks were accepted; either
            // storage exception below skips both.
            SharedPrefsSettings.getInstance().putBoolean("DOWNLOAD_FROM_RCM_TRANSFER", true);
            notifyListener();
            MainThread2.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.context, "换机助手已添加到下载队列", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (StorageUnavailableException e) {
            // Storage unavailable: logged, the permission-denied toast is shown, and nothing is
            // queued or advanced.
            FileLog.logError(LOG_TAG, e.toString());
            MainThread2.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.context, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (InsufficientSpaceException e) {
            // Handled like the storage case above, with the same log, the same toast and no step
            // change.
            FileLog.logError(LOG_TAG, e.toString());
            MainThread2.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.context, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Joins package name, page title and ".apk", then sanitizes; for package "a.b" and title "App"
     * the input is "a.bApp.apk".
     */
    private String buildApkFileName(final String packageName, final String pageTitle) {
        return StringSanitizer.sanitizeName(packageName + pageTitle + ".apk");
    }

    /**
     * Builds a non-cancelable loading dialog for the GUID lookup; it is always created but only
     * shown while the activity is attached and not finishing.
     */
    private void showLoadingDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), CloudFragment.class);
        builder.setSecondaryMessage(getString(R.string.str_download_loading))
                .setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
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
     * Does nothing if the dialog was never created or is already hidden, so the posted dismissal
     * can run even when showing was skipped.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
