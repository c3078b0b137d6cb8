/*
 * Runs a screen that downloads a security app's APK, installs it, and then offers to open that
 * app's private-SMS feature. A button click starts a download on a worker thread through the
 * shared DownloadCenter. The listener reacts only to its own task key and posts numbered messages
 * to a main-thread Handler, which updates the progress bar, button text and back arrow. On
 * download success the APK is installed silently when root is granted and available, or after a
 * root request, and otherwise is handed to the system installer. The install callbacks and the
 * non-root path post message 5, which starts a background package check that answers with message
 * 6 (installed, button opens the app) or message 7 (not installed, button downloads again).
 */
package com.tencent.qqpim.apps.privatesms;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.jumpcontroller.SecurityAppJumper;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.util.ToastUtil;
import com.tencent.qqpim.apps.obterel.download.DownloadCenter;
import com.tencent.qqpim.apps.obterel.download.DownloadListener2;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.qqpim.apps.obterel.install.InstallCallback;
import com.tencent.qqpim.apps.obterel.install.SoftInstaller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrivateSmsInstallActivity extends PimBaseActivity implements View.OnClickListener {

    private static final String TAG = PrivateSmsInstallActivity.class.getSimpleName();

    private ProgressBar progressBar;

    private Button downloadButton;

    private TextView progressText;

    private AndroidLTopbar topbar;

    private SoftInstaller softInstaller = null;

    // true once the security app is found installed, so the button opens it
    private boolean installed = false;

    // set after an install attempt, so the install state is checked again on resume
    private boolean needCheckInstall = false;

    // set after an install attempt, so opening is reported only once
    private boolean justInstalled = false;

    /**
     * Created in initViews, so initViews must run before onClick or onBackPressed read it. It is
     * set true when a download starts and false in downloadSuccess, downloadFail and
     * downloadError; while true, neither the back arrow nor the back key leaves the screen.
     */
    private AtomicBoolean isDownloading;

    /**
     * One modal dialog, shown while a root install runs or while the install state is checked, and
     * dismissed by messages 6 and 7 or by the install callbacks.
     */
    private Dialog progressDialog = null;

    /**
     * Built without a Looper argument on the thread that constructs the activity, so every message
     * below is handled on the UI thread; worker threads and download callbacks post here instead
     * of touching views.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(1);
                    progressText.setText("1%");
                    break;
                case 2:
                    progressBar.setProgress(100);
                    progressText.setText("100%");
                    // Re-enables the back arrow that onClick disabled when the download started.
                    topbar.setLeftViewEnable(true);
                    break;
                case 3:
                    Logger.i(TAG, "download failure");
                    topbar.setLeftViewEnable(true);
                    progressBar.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                    // Since installed is still false, the next click on this retry button starts a
                    // fresh download.
                    downloadButton.setText(R.string.private_sms_download_failure_retry);
                    downloadButton.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    // arg1 carries the percentage from downloadProgress, e.g. arg1 42 sets the bar
                    // to 42 and the text to "42%".
                    int progress = msg.arg1;
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    break;
                case 5:
                    Logger.i(TAG, "HANDLE_MSG_UPDATE_UI_AFTER_INSTALL");
                    // needCheckInstall makes every later onResume check again, because openApk
                    // sends the user to another screen and the check made here can run before that
                    // install has finished.
                    needCheckInstall = true;
                    justInstalled = true;
                    checkInstallState();
                    break;
                case 6:
                    dismissProgressDialog();
                    installed = true;
                    // justInstalled is cleared at once, so the open-after-install count is
                    // recorded only once per install attempt even when onResume repeats the check.
                    if (justInstalled) {
                        justInstalled = false;
                        PrivateSmsStats.reportOpenAfterInstall();
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                    downloadButton.setText(R.string.obterel_open);
                    downloadButton.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    dismissProgressDialog();
                    // With installed false and the start text, the next click downloads again.
                    installed = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                    downloadButton.setText(R.string.private_sms_start);
                    downloadButton.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    topbar.setLeftViewEnable(true);
                    progressBar.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                    downloadButton.setText(R.string.private_sms_download_pause);
                    downloadButton.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    // The toast is only a warning; startDownload still queues the task on a
                    // non-WiFi network.
                    Toast.makeText(PrivateSmsInstallActivity.this, PrivateSmsInstallActivity.this.getString(R.string.obterel_download_under_gprs_wording_nosize), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * DownloadCenter is a shared singleton that reports events for any task, so each callback acts
     * only when the filename equals this screen's task key; pause, wait, cancel and queue events
     * are ignored.
     */
    private DownloadListener2 downloadObserver = new DownloadListener2() {

        @Override
        public void downloadQueueStart() {
        }

        @Override
        public void downloadQueueFinish() {
        }

        @Override
        public void addTasksResult(List<SoftItem2> addTasks) {
        }

        @Override
        public void tasksAlreadyExist(List<String> alreadyTasks) {
        }

        @Override
        public void downloadProgress(String filename, int progress) {
            if ("private_sms_qqsecure.apk".equals(filename)) {
                Logger.i(TAG, "downloadCenterObserver downloadProgress() progress = " + progress);
                // Progress arrives outside the handler, so it is packed into message 4 with the
                // percentage in arg1.
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void downloadBegin(String filename) {
            if ("private_sms_qqsecure.apk".equals(filename)) {
                Logger.i(TAG, "downloadCenterObserver downloadBegin() filaname = " + filename);
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void downloadSuccess(String filename, String filepath) {
            if ("private_sms_qqsecure.apk".equals(filename)) {
                Logger.i(TAG, "downloadCenterObserver downloadSuccess() filaname = " + filename);
                PrivateSmsStats.reportDownloadResult(true);
                // Cleared before the install starts, so the user can leave the screen during
                // installation.
                isDownloading.set(false);
                handler.sendEmptyMessage(2);
                startInstall(filename, filepath);
            }
        }

        @Override
        public void downloadFail(String filename, int errorcode, String filepath) {
            if ("private_sms_qqsecure.apk".equals(filename)) {
                Logger.i(TAG, "downloadCenterObserver downloadFail() filaname = " + filename);
                isDownloading.set(false);
                PrivateSmsStats.reportDownloadResult(false);
                handler.sendEmptyMessage(3);
            }
        }

        @Override
        public void downloadError(String filename) {
            if ("private_sms_qqsecure.apk".equals(filename)) {
                // Handled the same way as downloadFail, but no download result is counted.
                Logger.i(TAG, "downloadCenterObserver downloadFail() filaname = " + filename);
                isDownloading.set(false);
                handler.sendEmptyMessage(3);
            }
        }

        @Override
        public void downloadPause(String filename) {
        }

        @Override
        public void downloadWait(String filename) {
        }

        @Override
        public void downloadCancel(String filename) {
        }
    };

    @Override
    protected void initData() {
        Logger.i(TAG, "initData()");
    }

    @Override
    protected void initViews() {
        // Every flag is reset here, so the screen starts in the not-installed, not-downloading
        // state.
        setContentView(R.layout.private_sms_install_layout);
        initTopBar();
        needCheckInstall = false;
        justInstalled = false;
        installed = false;
        isDownloading = new AtomicBoolean(false);
        progressDialog = null;
        progressBar = (ProgressBar) findViewById(R.id.private_sms_progressBar);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        progressText = (TextView) findViewById(R.id.private_sms_progress_tv);
        progressText.setVisibility(View.INVISIBLE);
        downloadButton = (Button) findViewById(R.id.private_sms_downloadbutton);
        downloadButton.setOnClickListener(this);
        downloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is checked until an install has been attempted; after that, each return to the
        // screen re-queries the package.
        if (needCheckInstall) {
            checkInstallState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the shared DownloadCenter so no more callbacks reach it
        // once it is destroyed.
        DownloadCenter.getInstance().removeListener(downloadObserver);
    }

    private void initTopBar() {
        topbar = (AndroidLTopbar) findViewById(R.id.private_sms_topbar);
        topbar.setBackgroundTransparent(true);
        topbar.setTitleText(R.string.start_qqsecure_private_sms);
        // This activity is passed as the click listener, so the left image's clicks are handled in
        // onClick.
        topbar.setLeftImageView(true, this, R.drawable.topbar_back_def);
        topbar.setLeftViewBackground(R.drawable.doctor_detect_back_background);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_edge_image_relative:
                // The back arrow is ignored while a download is running.
                if (!isDownloading.get()) {
                    finish();
                }
                break;
            case R.id.private_sms_downloadbutton:
                // installed, set only by message 6 and cleared by message 7, picks between
                // downloading and opening.
                if (!installed) {
                    // to download
                    Logger.i(TAG, "去下载管家");
                    PrivateSmsStats.reportDownloadStart();
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.INVISIBLE);
                    isDownloading.set(true);
                    // Stays disabled until message 2, 3 or 8 re-enables it.
                    topbar.setLeftViewEnable(false);
                    startDownload();
                } else {
                    // to open private sms
                    Logger.i(TAG, "开启管家私密短信");
                    openPrivateSms();
                    finish();
                }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is swallowed while a download is running.
        if (!isDownloading.get()) {
            super.onBackPressed();
            finish();
        }
    }

    private void startDownload() {
        // The network check and the task setup run on a pool thread rather than the UI thread.
        ThreadPoolManager.getInstance().postNormal(new Runnable() {

            @Override
            public void run() {
                boolean cannotDownLoad = false;
                NetworkType networkType = NetworkUtil.getNetworkType();
                // Any network type other than WiFi counts as metered: it shows the toast and turns
                // off autoInstall.
                if (networkType != NetworkType.WIFI) {
                    cannotDownLoad = true;
                    handler.sendEmptyMessage(9);
                }

                List<SoftItem2> softItems = new ArrayList<>();
                SoftItem2 item = new SoftItem2();
                item.showNotification = false;
                item.taskKey = "private_sms_qqsecure.apk";
                item.iconUrl = "http://downloads.example/j/secureapp";
                item.priority = 2;
                item.showNotification = false;
                item.resumable = false;
                // autoInstall is true only on WiFi; for example, on a mobile network
                // cannotDownLoad is true, so it is false.
                item.autoInstall = !cannotDownLoad;
                softItems.add(item);
                try {
                    DownloadCenter downloadCenter = DownloadCenter.getInstance();
                    // Removing before adding keeps a retry click from registering the same
                    // listener twice, which would deliver each callback twice.
                    downloadCenter.removeListener(downloadObserver);
                    downloadCenter.addListener(downloadObserver);
                    downloadCenter.addHighTasks(softItems);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * There are three routes. If root is granted and available, the install runs silently now and
     * reports back through notifyRootInstall*. If root is granted but not available, requestRoot
     * is called and notifyGetRoot* continues the install. If root is not granted, the system
     * installer is opened and message 5 is posted.
     */
    private void startInstall(final String fileName, final String filePath) {
        softInstaller = new SoftInstaller(new InstallCallback() {

            @Override
            public void notifyGetRootPermissionSuccess() {
                Logger.i(TAG, "notifyGetRootPermissionSuccess()");
                softInstaller.installSilently(fileName, filePath);
            }

            @Override
            public void notifyGetRootPermissionFail() {
                Logger.i(TAG, "notifyGetRootPermissionSuccess()");
                dismissProgressDialog();
                SoftInstaller.openApk(PrivateSmsInstallActivity.this, filePath);
                handler.sendEmptyMessage(5);
            }

            @Override
            public void notifyRootInstallFail(String installFileName) {
                // Results for other files are ignored, and a null name never matches.
                if (installFileName != null && installFileName.equals(fileName)) {
                    Logger.i(TAG, "notifyRootInstallFail()");
                    dismissProgressDialog();
                    SoftInstaller.openApk(PrivateSmsInstallActivity.this, filePath);
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void notifyRootInstallSuccess(String installFileName) {
                if (installFileName != null && installFileName.equals(fileName)) {
                    Logger.i(TAG, "notifyRootInstallSuccess()");
                    dismissProgressDialog();
                    PrivateSmsStats.reportRootInstallSuccess();
                    handler.sendEmptyMessage(5);
                }
            }

        });

        // Stays false when root is not granted, which selects the system installer below.
        boolean canInstallRightNow = false;
        if (SoftInstaller.isRootGranted()) {
            showProgressDialog(R.string.private_sms_installing);
            if (SoftInstaller.isRootAvailable()) {
                canInstallRightNow = true;
            } else {
                // the install continues from the root permission callback
                softInstaller.requestRoot();
                return;
            }
        }
        if (canInstallRightNow) {
            Logger.i(TAG, "hasRoot");
            softInstaller.installSilently(fileName, filePath);
        } else {
            Logger.i(TAG, "! hasRoot");
            SoftInstaller.openApk(PrivateSmsInstallActivity.this, filePath);
            handler.sendEmptyMessage(5);
        }
    }

    private void openPrivateSms() {
        ToastUtil.showToastRes(R.string.private_sms_open_tips, Toast.LENGTH_SHORT);
        SecurityAppJumper.jumpToSecurityApp(this);
    }

    private void showProgressDialog(int messageResId) {
        // A new dialog is built only when none is showing, so repeated calls never stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, PrivateSmsInstallActivity.class);
            dialogBuilder.setMessageRes(messageResId).setCancelable(false);
            progressDialog = dialogBuilder.create(3);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void checkInstallState() {
        // The dialog stays up until the background check posts message 6 or 7, which dismisses it.
        showProgressDialog(R.string.private_sms_check_install_success);
        ThreadPoolManager.getInstance().postNormal(new Runnable() {

            @Override
            public void run() {
                // The package lookup runs on a pool thread and reports its result only through
                // handler messages.
                if (!isSecurityAppInstalled()) {
                    Logger.i(TAG, "QQSecure no install");
                    handler.sendEmptyMessage(7);
                } else {
                    Logger.i(TAG, "QQSecure has install");
                    handler.sendEmptyMessage(6);
                }
            }

        });
    }

    private boolean isSecurityAppInstalled() {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is absent; the exception is logged and
            // packageInfo stays null, so the method returns false.
            packageInfo = getPackageManager().getPackageInfo("com.tencent.qqpimsecure", 0);
        } catch (Exception exc) {
            Logger.i(TAG, exc.getMessage());
        }
        if (packageInfo != null) {
            Logger.i(TAG, "versionCode = " + packageInfo.versionCode);
            // An older install counts as missing, e.g. versionCode 1017 returns false and leads to
            // message 7, while 1018 returns true.
            if (packageInfo.versionCode >= 1018) {
                return true;
            }
        }
        return false;
    }

}
