/*
 * Screen that lets the user download and install a companion security app and then open its
 * private SMS feature. A click on the main button starts the download at once on Wi-Fi, or on any
 * other network first asks whether to wait for Wi-Fi or download now; the task goes to the shared
 * DownloadCenter from a background thread. DownloadCenter callbacks and the background install
 * check never touch views: they post numbered messages to ActivityHandler, which updates the
 * progress bar, button and top bar on the main thread. After a successful download the APK goes to
 * the installer, and from then on the installed version is checked on every resume, switching the
 * button to an open action once a new enough version is present.
 */
package com.tencent.belnonor.apps.privatesms;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.jumpcontroller.JumpEntryController;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.report2.SoftUseUploadController;
import executor.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrivateSmsInstallActivity extends PimBaseActivity implements View.OnClickListener {
    private AndroidLTopbar topbar;// 顶部条
    private TextView progressText;// 下载进度文本
    private Button downloadButton;// 下载开启按钮
    private ProgressBar progressBar;// 下载进度条
    private InstallCenter installer = null;
    /**
     * Set only by install-check messages 6 and 7; when true, the main button opens the feature
     * instead of starting a download.
     */
    private boolean qqSecureInstalled = false;
    // 支持私密短信的管家最低版本号
    public static final int MIN_VERSIONCODE_QQSECURE = 1018;
    /**
     * Becomes true in message 5, once an install has been launched, and nothing afterwards clears
     * it, so every later onResume re-runs the install check; initData resets it for a fresh
     * screen.
     */
    private boolean pendingInstallCheck = false;
    /**
     * Marks that the next positive check follows an install launched from here, so the open-click
     * report is sent once, on that first positive check, and not on later resumes.
     */
    private boolean installJustFinished = false;

    /**
     * Waiting dialog for install checks; kept in a field so a second check can see it is already
     * showing and so messages 6 and 7 can close it.
     */
    private Dialog dialog = null;

    public PrivateSmsInstallActivity() {
    }

    @Override
    protected void initData() {
        setContentView(R.layout.private_sms_install_layout);
        // Only sets up the top bar; it must run after setContentView because it looks the bar up
        // by id.
        readJumpFromIntent();
        pendingInstallCheck = false;
        installJustFinished = false;
        qqSecureInstalled = false;
        // Created here, so initData must run before any click or back press, since both read this
        // flag.
        downloading = new AtomicBoolean(false);
        dialog = null;
        progressBar = (ProgressBar) findViewById(R.id.private_sms_progressBar);
        progressBar.setProgress(0);
        // The progress widgets stay hidden until a download begins, leaving the button as the only
        // visible control at start.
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
        // Once an install has been launched, returning to this screen from the installer or
        // elsewhere re-checks whether the package is now present.
        if (pendingInstallCheck) {
            checkInstallStatus();
        }
    }

    @Override
    protected void onDestroy() {
        // The observer is registered on the singleton DownloadCenter in startDownload; removing it
        // here stops callbacks from reaching a destroyed screen.
        DownloadCenter.getInstance().removeListener(downloadObserver);
        super.onDestroy();
    }

    private void readJumpFromIntent() {
        topbar = (AndroidLTopbar) findViewById(R.id.private_sms_topbar);
        topbar.setBackgroundTransparent(true);
        topbar.setTitleText(R.string.start_qqsecure_private_sms);
        topbar.setLeftImageView(true, PrivateSmsInstallActivity.this, R.drawable.pimui_back_def_white);
        topbar.setLeftViewBackground(R.drawable.doctor_detect_back_background);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_edge_image_relative:
                // The top-bar back arrow is ignored while a download is marked in progress, the
                // same rule onBackPressed applies.
                if (!downloading.get()) {
                    finish();
                }
                break;
            case R.id.private_sms_downloadbutton:
                // One button serves two roles: download while the package is missing or too old,
                // open once a check has found it installed.
                if (!qqSecureInstalled) {
                    // Every network type other than WIFI counts as mobile here and leads to the
                    // confirmation dialog.
                    boolean isMobileDownload = NetworkUtil.getNetworkType() != NetworkType.WIFI;
                    if (isMobileDownload) {
                        SoftUseUploadController.reportCount(31792, false);
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(PrivateSmsInstallActivity.this, getClass());
                        builder.setSecondaryMessageRes(R.string.obterel_smart_download_message).
                                setMessageRes(R.string.str_warmtip_title).
                                setCancelable(false).
                                setIconRes(android.R.drawable.ic_dialog_alert).
                                setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                SoftUseUploadController.reportCount(31794, false);
                                                dialog.dismiss();
                                                PrivateSmsReport.reportDownloadClick();
                                                progressBar.setVisibility(View.VISIBLE);
                                                progressText.setVisibility(View.VISIBLE);
                                                progressText.setText(getString(R.string.obterel_smart_download_wait_wifi));
                                                downloadButton.setVisibility(View.INVISIBLE);


                                                // Waiting for Wi-Fi leaves downloading false and the
                                                // top-bar arrow enabled, so the user can still leave
                                                // while the task waits; the task is queued with
                                                // wifiOnly true.
                                                downloading.set(false);
                                                startDownload(true);
                                            }
                                        }).
                                setNegativeButton(getString(R.string.obterel_smart_download_immediately_no_size), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SoftUseUploadController.reportCount(31793, false);
                                        dialog.dismiss();
                                        PrivateSmsReport.reportDownloadClick();
                                        progressBar.setVisibility(View.VISIBLE);
                                        progressText.setVisibility(View.VISIBLE);
                                        downloadButton.setVisibility(View.INVISIBLE);
                                        // Downloading now over the current network locks back
                                        // navigation and the top-bar arrow until a success,
                                        // failure or pause callback clears the flag and message 2
                                        // or 3 re-enables the arrow.
                                        downloading.set(true);
                                        topbar.setLeftViewEnable(false);
                                        // wifiOnly false lets this task proceed on the mobile
                                        // network the user just accepted.
                                        startDownload(false);
                                    }
                                });
                        Dialog dlg = builder.create(2);
                        dlg.show();
                    } else {
                        FileLog.logInfo("PrivateSmsInstallActivity", "去下载管家");
                        //去下载管家
                        PrivateSmsReport.reportDownloadClick();
                        progressBar.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        downloadButton.setVisibility(View.INVISIBLE);
                        downloading.set(true);
                        topbar.setLeftViewEnable(false);
                        // On Wi-Fi the download starts without a prompt and is still queued as
                        // Wi-Fi only, which matches the current network.
                        startDownload(true);
                    }
                } else {
                    FileLog.logInfo("PrivateSmsInstallActivity", "开启管家私密短信");
                    // Opening the feature shows a hint toast and jumps to the other app before
                    // this screen closes.
                    jumpToBackUriIfNeeded();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While downloading, back is swallowed entirely, so the user stays on the progress screen.
        if (!downloading.get()) {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Main-thread handler through which downloadObserver, installDownloadedApk and
     * checkInstallStatus drive every UI change. It holds the screen only through a WeakReference,
     * so queued messages do not keep a finished screen reachable, and it drops messages once the
     * reference has been cleared.
     */
    private static final class ActivityHandler extends Handler {
        private WeakReference<PrivateSmsInstallActivity> activityRef;

        ActivityHandler(PrivateSmsInstallActivity activity) {
            activityRef = new WeakReference<PrivateSmsInstallActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PrivateSmsInstallActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1: // 开始下载
                    // The start is shown as 1% before the first progress callback arrives.
                    activity.progressBar.setProgress(1);
                    activity.progressText.setText(1 + "%");
                    break;
                case 2: // 下载完成
                    activity.progressBar.setProgress(100);
                    activity.progressText.setText("100%");
                    // Success re-enables the top-bar arrow but leaves the widgets at 100% until
                    // the install check started by message 5 replaces them.
                    activity.topbar.setLeftViewEnable(true);
                    break;
                case 3: { // 下载失败
                    FileLog.logInfo("PrivateSmsInstallActivity", "download failure");
                    activity.topbar.setLeftViewEnable(true);
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    activity.progressText.setVisibility(View.INVISIBLE);
                    activity.downloadButton.setText(R.string.private_sms_download_failure_retry);
                    activity.downloadButton.setVisibility(View.VISIBLE);
                    break;
                }
                case 4: // 下载进度
                    // arg1 is the progress value from DownloadCenter, used for both bar and text:
                    // a callback reporting 42 sets the bar to 42 and the text to "42%".
                    final int progress = msg.arg1;
                    activity.progressBar.setProgress(progress);
                    activity.progressText.setText(progress + "%");
                    break;
                case 5: { // 已调起安装，检查安装结果
                    FileLog.logInfo("PrivateSmsInstallActivity", "HANDLE_MSG_UPDATE_UI_AFTER_INSTALL");
                    // Besides this immediate check, pendingInstallCheck makes onResume repeat the
                    // check each time the screen comes back, which picks up an install finished in
                    // the meantime.
                    activity.pendingInstallCheck = true;
                    activity.installJustFinished = true;
                    activity.checkInstallStatus();
                    break;
                }
                case 6: { // 管家已安装
                    activity.dismissDialog();
                    activity.qqSecureInstalled = true;
                    // Negative checks do not clear installJustFinished, so the open report fires
                    // on the first positive check after an install was launched, even when that
                    // happens on a later resume.
                    if (activity.installJustFinished) {
                        activity.installJustFinished = false;
                        PrivateSmsReport.reportOpenClick();
                    }
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    activity.progressText.setVisibility(View.INVISIBLE);
                    activity.downloadButton.setText(R.string.obterel_open);
                    activity.downloadButton.setVisibility(View.VISIBLE);
                    break;
                }
                case 7: { // 管家未安装
                    // The package is absent or older than the minimum version, so the screen
                    // returns to its start state and the user can download again.
                    activity.dismissDialog();
                    activity.qqSecureInstalled = false;
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    activity.progressText.setVisibility(View.INVISIBLE);
                    activity.downloadButton.setText(R.string.private_sms_start);
                    activity.downloadButton.setVisibility(View.VISIBLE);
                    break;
                }
                case 8: { // 下载暂停
                    activity.topbar.setLeftViewEnable(true);
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    activity.progressText.setVisibility(View.INVISIBLE);
                    activity.downloadButton.setText(R.string.private_sms_download_pause);
                    activity.downloadButton.setVisibility(View.VISIBLE);
                    break;
                }
                case 9: // 移动网络下载提示
                    Toast.makeText(activity, activity.getString(R.string.obterel_download_under_gprs_wording_nosize), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 是否正在下载
     */
    private AtomicBoolean downloading;
    /**
     * DownloadCenter reports on all of its tasks, so each handled callback first compares the
     * filename with the string startDownload sets on its task and ignores others. Callbacks only
     * post messages to handler and change the AtomicBoolean shared with the click and back
     * handlers.
     */
    private DownloadCallback downloadObserver = new DownloadCallback() {
        @Override
        public void onDownloadStarted(String filename) {
            if ("private_sms_qqsecure.apk".equals(filename)) {
                FileLog.logInfo("PrivateSmsInstallActivity", "downloadCenterObserver downloadBegin() filaname = " + filename);
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onProgress(String filename, int progress, long targetSize) {
            if ("private_sms_qqsecure.apk".equals(filename)) {
                FileLog.logInfo("PrivateSmsInstallActivity", "downloadCenterObserver downloadProgress() progress = " + progress);
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onInstalled(String filename, String md5) {
            if ("private_sms_qqsecure.apk".equals(filename)) {
                FileLog.logInfo("PrivateSmsInstallActivity", "downloadCenterObserver downloadSuccess() filaname = " + filename);
                PrivateSmsReport.reportDownloadResult(true);
                // Clearing the flag before the success message lets back navigation work again
                // while the install runs.
                downloading.set(false);
                handler.sendEmptyMessage(2);
                // The install starts from this callback; installDownloadedApk then asks handler to
                // check the result.
                installDownloadedApk(filename, md5);
            }
        }

        @Override
        public void onError(String filename, int errorCode,
                            String ex) {
            if ("private_sms_qqsecure.apk".equals(filename)) {
                FileLog.logInfo("PrivateSmsInstallActivity", "downloadCenterObserver downloadFail() filaname = " + filename);
                downloading.set(false);
                PrivateSmsReport.reportDownloadResult(false);
                handler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onPausedChanged(String filename, boolean isPaused) {
            if ("private_sms_qqsecure.apk".equals(filename)) {
                FileLog.logInfo("PrivateSmsInstallActivity", "downloadCenterObserver downloadFail() filaname = " + filename);
                // A pause is shown with the same retry state as a failure.
                if (isPaused) {
                    downloading.set(false);
                    // An unpause, with isPaused false, posts nothing here.
                    handler.sendEmptyMessage(3);
                }
            }
        }

        // The remaining callbacks carry nothing this screen uses and are left empty.
        @Override
        public void onDownloadsChanged() {

        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onRemoved(String filename) {
        }

        @Override
        public void onRecordUpdated(String appName, String pkgName, String url) {
        }

        @Override
        public void onItemsLoaded(List<DownloadItem> items) {
        }

        @Override
        public void onCancelled(String filename) {
        }

        @Override
        public void onPackagesChecked(List<String> pkgNames) {

        }
    };

    /**
     * Builds a single task on a background thread and registers the observer before queueing it.
     * Removing the listener first keeps a retry from adding it a second time. wifiOnly comes from
     * the caller: true on the Wi-Fi and wait-for-Wi-Fi paths, false on the download-now path.
     */
    private void startDownload(final boolean wifiOnly) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<DownloadItem> list = new ArrayList<DownloadItem>();
                DownloadItem qqSecureApk = new DownloadItem();
                qqSecureApk.isUpdate = false;
                // This string must match the name every downloadObserver callback checks for;
                // change both together.
                qqSecureApk.apkMd5 = "private_sms_qqsecure.apk";
                qqSecureApk.downloadUrl = "https://downloads.example/j/securityapp";
                qqSecureApk.channel = "2";
                qqSecureApk.isUpdate = false;
                qqSecureApk.isSilent = false;
                qqSecureApk.wifiOnly = wifiOnly;
                list.add(qqSecureApk);
                try {
                    DownloadCenter dc = DownloadCenter.getInstance();
                    dc.removeListener(downloadObserver);
                    dc.addListener(downloadObserver);
                    // The first attempt and every retry after a failure or pause take this same
                    // call, because they share the button path.
                    dc.retryAddDownloadTasks(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /*
    * 安装下载好的apk，并通知界面检查安装结果
    */
    private void installDownloadedApk(String filename, String md5) {
        installer = new InstallCenter();
        FileLog.logInfo("PrivateSmsInstallActivity", "! hasRoot");
        // Hands the APK identified by md5 to InstallCenter and at once posts message 5 without
        // waiting for an install result; the outcome is read back later from the package manager.
        InstallCenter.install(PrivateSmsInstallActivity.this, md5);
        handler.sendEmptyMessage(5);

    }

    /**
     * 提示用户并跳转到管家私密短信
     */
    private void jumpToBackUriIfNeeded() {
        // 提示用户打开私密短信
        ToastUtil.showToastByResId(R.string.private_sms_open_tips, Toast.LENGTH_SHORT);
        // Control passes to the other app; onClick then finishes this screen.
        JumpEntryController.jumpToQQSecurePrivateSms(PrivateSmsInstallActivity.this);
    }

    /**
     * 显示等待对话框
     */
    private void showWaitingDialog(int previousPageSourceId) {
        // At most one waiting dialog is shown: a check started while one is showing reuses it.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(PrivateSmsInstallActivity.this, PrivateSmsInstallActivity.class);
        builder.setSecondaryMessageRes(previousPageSourceId).
                setCancelable(false);
        dialog = builder.create(3);
        dialog.show();
    }

    /**
     * 隐藏等待对话框
     */
    private void dismissDialog() {
        // Does nothing when no dialog exists yet or it is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows the waiting dialog on the calling thread, which is the main thread for both callers
     * (message 5 and onResume), queries the package manager on a background thread, and posts 6 or
     * 7 back through handler, whose cases close the dialog.
     */
    private void checkInstallStatus() {
        showWaitingDialog(R.string.private_sms_check_install_success);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!isQQSecureInstalled()) {
                    FileLog.logInfo("PrivateSmsInstallActivity", "QQSecure no install");
                    handler.sendEmptyMessage(7);
                } else {
                    FileLog.logInfo("PrivateSmsInstallActivity", "QQSecure has install");
                    handler.sendEmptyMessage(6);
                }
            }
        });
    }

    /**
     * Installed means present with versionCode of at least MIN_VERSIONCODE_QQSECURE: 1017 counts
     * as not installed, 1018 or higher as installed. A missing package makes getPackageInfo throw;
     * the exception is logged and treated as not installed.
     */
    private boolean isQQSecureInstalled() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo("com.tencent.qqpimsecure", 0);

        } catch (Exception e) {
            FileLog.logInfo("PrivateSmsInstallActivity", e.getMessage());
            packageInfo = null;
        }
        if (packageInfo != null) {
            FileLog.logInfo("PrivateSmsInstallActivity", "versionCode = " + packageInfo.versionCode);
            if (packageInfo.versionCode >= MIN_VERSIONCODE_QQSECURE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Initialized with the instance before any lifecycle method runs, so the observer and click
     * paths can use it although it is declared last; the no-argument Handler constructor binds it
     * to the constructing thread's Looper, the main thread for an activity.
     */
    private final Handler handler = new ActivityHandler(this);
}
