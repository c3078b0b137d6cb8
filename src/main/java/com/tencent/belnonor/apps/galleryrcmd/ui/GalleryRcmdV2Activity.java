/*
 * Shows a promotion screen for a gallery app and drives its download and install flow. A caller
 * must first pass a LaunchParam through jumpToMe, because onCreate reads it from a static field
 * and finishes at once if none was set. onCreate shows a wait dialog and asks the
 * InstallController to refresh and announce its state; the controller is given the
 * ActivityHandler, whose messages set the button label, its visibility and the progress views.
 * showData dismisses the wait dialog and picks a button label from the kind of photo data and
 * whether the gallery app is installed. Separately, the loaded device id triggers a recommendation
 * query whose first result fills the app information texts.
 */
package com.tencent.belnonor.apps.galleryrcmd.ui;

import theme.DialogTheme;

import app.install3.PackageChecker;

import bratetec.AppContextHolder;

import app.report2.SoftUseUploadController;

import statusbar.ImmersiveHelper;

import common.display.StatusBarUtil2;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadSource;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.protocol.RecommendProtocol;
import com.tencent.belnonor.common.privacy.PrivacyPolicyUrls;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import galleryinstall.InstallController;

import galleryparam.LaunchParam;

import deviceid.DeviceIdLoader;

public class GalleryRcmdV2Activity extends PimBaseFragmentActivity {
    public static final String TAG = GalleryRcmdV2Activity.class.getSimpleName();
    /**
     * Static hand-off from jumpToMe to onCreate, shared by every instance, so each jumpToMe call
     * replaces the value used by any screen created afterwards.
     */
    private static LaunchParam launchParam;
    public static final int MSG_SHOW_DATA = 0;
    public static final int MSG_UPDATA_BTN = 1;
    public static final int MSG_UPDATE_DOWNLOAD_STATE = 4;
    public static final String GALLERY_PKG = "com.tencent.gallerymanager";

    private Button installButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView cancelDownloadText;
    private FrameLayout progressLayout;

    private Dialog waitDialog;
    private ActivityHandler handler;

    private InstallController installController;
    /**
     * Set only by showData for data type 3, so onResume redraws the progress views only after that
     * case.
     */
    private boolean needRefresh = false;

    /**
     * One listener serves the install button, the progress bar and the progress layout, so tapping
     * any of the three starts the same install flow.
     */
    private final View.OnClickListener clickListener = v -> handleInstallClick(v);

    /**
     * Runs on the main looper, so its view updates are made on the UI thread even when a message
     * is sent from another thread. Holding the activity only weakly keeps queued messages from
     * keeping a closed screen alive.
     */
    public static final class ActivityHandler extends Handler {
        private final WeakReference<GalleryRcmdV2Activity> activityRef;

        private ActivityHandler(GalleryRcmdV2Activity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GalleryRcmdV2Activity activity = activityRef.get();
            // Messages that arrive after the activity is collected or finishing are logged and
            // dropped, so no view of a closed screen is touched.
            if (null == activity || activity.isFinishing()) {
                Logger.e(TAG, "activity not available");
                return;
            }

            try {
                switch (msg.what) {
                    case MSG_SHOW_DATA:
                        Logger.i(TAG, "MSG_SHOW_DATA");
                        activity.showData(msg);
                        break;
                    case MSG_UPDATA_BTN:
                        Logger.i(TAG, "MSG_UPDATA_BTN");
                        activity.progressText.setText("");
                        // MSG_UPDATA_BTN expects obj to be a String; any other type throws
                        // ClassCastException, which the catch below logs and reports.
                        activity.installButton.setText((String) msg.obj);
                        activity.installButton.setVisibility(View.VISIBLE);
                        activity.updateProgressViews();
                        break;
                    case MSG_UPDATE_DOWNLOAD_STATE:
                        Logger.i(TAG, "MSG_UPDATE_DOWNLOAD_STATE");
                        // arg1 carries the download state, arg2 the progress percent
                        switch (msg.arg1) {
                            case 0:
                                activity.installButton.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                activity.installButton.setVisibility(View.GONE);
                                // Example: arg1 1 with arg2 40 hides the button, moves the bar to
                                // 40 and shows the downloading text ending in " 40%".
                                activity.updateProgress(msg.arg2);
                                break;
                            case 2:
                                activity.progressText.setText("继续下载");
                                break;
                            case 3:
                                activity.installButton.setText("安装相册管家");
                                activity.installButton.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                activity.installButton.setVisibility(View.VISIBLE);
                                activity.installButton.setText("下载失败");
                                break;
                            case 5:
                                activity.installButton.setVisibility(View.GONE);
                                activity.progressText.setText("正在下载相册管家");
                                break;
                            case 6:
                                activity.installButton.setText("打开");
                                activity.installButton.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                        break;
                }
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
                CrashReport.handleCatchException(Thread.currentThread(), e, null, null);
            }
        }
    }

    /**
     * Both branches end in requestStoragePermission; when the gallery app is already installed, a
     * confirmation dialog comes first and only its positive button continues.
     */
    private void handleInstallClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_install || id == R.id.pb_install) {
            if (PackageChecker.isInstalled(this, GALLERY_PKG)) {
                showInstallDialog(R.string.str_file_exit_wait_title, R.string.str_album_dialog_message);
            } else {
                requestStoragePermission();
            }
        }
    }

    /**
     * Throws for a null context or param before anything is stored. An exception from
     * startActivity is only logged, and the static param has already been replaced by then.
     */
    public static void jumpToMe(Context context, LaunchParam param) throws NullPointerException {
        if (context == null || param == null) {
            throw new NullPointerException("context or param must NOT be null!");
        }
        launchParam = param;
        Intent intent = new Intent(context, GalleryRcmdV2Activity.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
    }

    private void showInstallDialog(int titleRes, int messageRes) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, DialogTheme.class);
        builder.setMessage(messageRes)
                .setTitle(titleRes)
                .setPositiveButtonRes(R.string.str_confirm_transmit, (dialog, which) -> onInstallConfirmed(dialog, which))
                .setNegativeButtonRes(R.string.str_cancel_transmit, (dialog, which) -> onInstallCancelled(dialog, which));
        builder.setCancelable(false);
        // The dialog cannot be cancelled, so only its two buttons close it.
        Dialog installDialog = builder.create(2);

        installDialog.show();
    }

    private void onInstallConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        requestStoragePermission();
    }

    private static void onInstallCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The download starts only from onAllowed. On denial, a toast is posted to the UI thread and
     * shown with the application context.
     */
    private void requestStoragePermission() {
        String[] storagePermissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        new PermissionRequest.PermissionRequestBuilder()
                .with(this)
                .permissions(storagePermissions)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        installController.startDownload();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        runOnUiThread(() -> showPermissionToast());
                    }

                    private void showPermissionToast() {
                        Toast.makeText(AppContextHolder.context, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                    }
                })
                .rationaleTips(R.string.str_download_gallery_permission_rationale)
                .rationaleFloatTips(R.string.str_download_gallery_permission_rationale)
                .build().checkSelfExternalStorage().request();

        // The usage count is reported right after request() returns, whatever the permission
        // outcome, under a different counter depending on whether the gallery app is installed.
        if (PackageChecker.isInstalled(this, GALLERY_PKG)) {
            SoftUseUploadController.reportCount(33194, false);
        } else {
            SoftUseUploadController.reportCount(33193, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_install_v2_layout);

        ImmersiveHelper.apply(this);
        StatusBarUtil2.setStatusBarColor(this, 0x9950D5FF);

        // Without a LaunchParam the screen closes before any view, handler or controller is set
        // up, which is why onDestroy checks the controller for null.
        if (launchParam == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.tv_app_name)).setText(R.string.str_app_gallery);
        ((TextView) findViewById(R.id.tv_title)).setText("照片智能整理分类");
        ((TextView) findViewById(R.id.tv_desc)).setText("安全云备份");

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));

        installButton = findViewById(R.id.btn_install);
        installButton.setOnClickListener(clickListener);

        progressBar = findViewById(R.id.pb_install);
        progressBar.setOnClickListener(clickListener);
        progressText = findViewById(R.id.tv_progress);
        cancelDownloadText = findViewById(R.id.tv_cancel_download);

        progressLayout = findViewById(R.id.fl_progress);
        progressLayout.setOnClickListener(clickListener);

        // The handler must exist before the controller, because the controller is built with it.
        handler = new ActivityHandler(this);
        installController = new InstallController(this, handler, launchParam);

        // The wait dialog stays up until the first MSG_SHOW_DATA reaches showData.
        showWaitDialog();
        refreshStateOnUi();
        registerRcmdListener();

        cancelDownloadText.setOnClickListener(v -> onCancelDownloadClick(v));
        findViewById(R.id.tv_func_introduce).setOnClickListener(v -> onFuncIntroduceClick(v));
        findViewById(R.id.tv_privacy_policy).setOnClickListener(v -> onPrivacyPolicyClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onCancelDownloadClick(View v) {
        installController.cancelDownload();
    }

    /**
     * With an empty detailId the tap does nothing. Otherwise a SoftItem with only its softId set
     * opens the detail screen, using the application context.
     */
    private void onFuncIntroduceClick(View v) {
        String detailId = launchParam.detailId;
        if (TextUtils.isEmpty(detailId)) {
            return;
        }
        SoftItem item = new SoftItem();
        item.softId = detailId;
        ObterelSoftwareDetailActivity.jumpToMe(getApplicationContext(), item, DownloadSource.CLOUD_SOFTWARE, 0);
    }

    private void onPrivacyPolicyClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", PrivacyPolicyUrls.getPolicyUrl(GALLERY_PKG));
        bundle.putBoolean("jsenabled", true);
        BelnoNorWebViewActivity.jumpToMe(this, bundle);
    }

    private void registerRcmdListener() {
        // The callback gets the device id and hands it to loadRecommendApp; the query result
        // reaches the views only through runOnUiThread there.
        DeviceIdLoader.getInstance().load(qimei -> loadRecommendApp(qimei));
    }

    /**
     * Only the gallery package is queried. A null or empty result leaves the app information texts
     * untouched.
     */
    private void loadRecommendApp(String qimei) {
        List<String> pkgList = new ArrayList<>();
        pkgList.add(GALLERY_PKG);
        List<RcmAppInfo> appList = RecommendProtocol.queryRecommendApps(pkgList, qimei);
        if (appList != null && !appList.isEmpty()) {
            runOnUiThread(() -> showRecommendApp(appList));
        }
    }

    private void showRecommendApp(List<RcmAppInfo> appList) {
        // Only the first recommended entry is shown; the caller has already made sure the list is
        // not empty.
        RcmAppInfo recommendedApp = appList.get(0);
        bindAppInfo(recommendedApp);
    }

    private void bindAppInfo(RcmAppInfo info) {
        findViewById(R.id.tv_permission).setOnClickListener(v -> onAppPermissionClick(info, v));
        ((TextView) findViewById(R.id.tv_app_info)).setText(getString(R.string.str_app_info, info.appName, info.versionName));
        ((TextView) findViewById(R.id.tv_developer)).setText(getString(R.string.str_app_developer, info.developerName));
        ((TextView) findViewById(R.id.tv_publisher)).setText(getString(R.string.str_app_publisher, info.developerName));
    }

    private void onAppPermissionClick(RcmAppInfo info, View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", info.categoryName);
        bundle.putBoolean("jsenabled", true);
        BelnoNorWebViewActivity.jumpToMe(this, bundle);
    }

    private void refreshStateOnUi() {
        // Ensures the controller's state update and notification run on the UI thread even if this
        // is called from another thread.
        runOnUiThread(() -> refreshDownloadInfo());
    }

    private void refreshDownloadInfo() {
        installController.updateState();
        installController.notifyStateChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            updateProgressViews();
        }
    }

    @Override
    public void onDestroy() {
        // The controller is null when onCreate finished early for a missing LaunchParam.
        if (installController != null) {
            installController.release();
        }
        super.onDestroy();
    }

    private void updateProgressViews() {
        progressLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the cancel text's space in the layout when the gallery
        // app is installed.
        cancelDownloadText.setVisibility(PackageChecker.isInstalled(this, GALLERY_PKG) ? View.INVISIBLE : View.VISIBLE);
    }

    private void updateProgress(int percent) {
        Logger.i(TAG, "updateProgress " + percent);
        progressBar.setProgress(percent);
        progressText.setText("正在下载相册管家 " + percent + "%");
    }

    /**
     * Called from the handler for MSG_SHOW_DATA. It does not change views directly: it sends a
     * MSG_UPDATA_BTN message carrying the chosen label, so the button is updated on a later pass
     * of the main looper.
     */
    private void showData(Message msg) {
        Logger.i(TAG, "doShowData()");
        if (isFinishing()) {
            return;
        }
        dismissWaitDialog();

        // arg1 carries the kind of photo data found: 0 none, 1 server only, 2 local only, 3 both
        int type = msg.arg1;
        boolean galleryInstalled = PackageChecker.isInstalled(this, GALLERY_PKG);

        // Example: type 2 with the gallery app not installed sends the gallery_rcmd_btn_backup
        // string as the label. Type 3 picks the same labels as type 2 and also sets needRefresh.
        // Any other value sends no message.
        switch (type) {
            case 0:
                Logger.i(TAG, "TYPE_DEFAULT_IMG");
                Message backgroundMsg = Message.obtain();
                backgroundMsg.what = MSG_UPDATA_BTN;
                if (PackageChecker.isInstalled(this, GALLERY_PKG)) {
                    backgroundMsg.obj = getString(R.string.gallery_rcmd_btn_launch_gallery);
                } else {
                    backgroundMsg.obj = getString(R.string.gallery_rcmd_btn_use);
                }
                handler.sendMessage(backgroundMsg);
                break;
            case 1:
                Logger.i(TAG, "TYPE_ONLY_SERVER_DATA");
                Message serverMsg = Message.obtain();
                serverMsg.what = MSG_UPDATA_BTN;
                if (PackageChecker.isInstalled(this, GALLERY_PKG)) {
                    serverMsg.obj = "立即恢复";
                } else {
                    serverMsg.obj = getString(R.string.gallery_rcmd_btn_recover);
                }
                handler.sendMessage(serverMsg);
                break;
            case 2:
                Logger.i(TAG, "TYPE_ONLY_LOCAL_DATA");
                Message localMsg = Message.obtain();
                localMsg.what = MSG_UPDATA_BTN;
                if (PackageChecker.isInstalled(this, GALLERY_PKG)) {
                    localMsg.obj = "立即备份";
                } else {
                    localMsg.obj = getString(R.string.gallery_rcmd_btn_backup);
                }
                handler.sendMessage(localMsg);
                break;
            case 3:
                Logger.i(TAG, "TYPE_BOTH");
                Message bothMsg = Message.obtain();
                bothMsg.what = MSG_UPDATA_BTN;
                if (galleryInstalled) {
                    bothMsg.obj = "立即备份";
                } else {
                    bothMsg.obj = getString(R.string.gallery_rcmd_btn_backup);
                }
                handler.sendMessage(bothMsg);
                needRefresh = true;
                break;
            default:
                break;
        }

        // An automatic download starts only when the gallery app is missing and the launch
        // parameters ask for it. The usage count is reported whenever both objects exist, under a
        // counter chosen by install state.
        if (launchParam != null && installController != null) {
            if (!PackageChecker.isInstalled(this, GALLERY_PKG) && launchParam.autoInstall) {
                installController.startDownload();
            }
            if (PackageChecker.isInstalled(this, GALLERY_PKG)) {
                SoftUseUploadController.reportCount(33192, false);
            } else {
                SoftUseUploadController.reportCount(33191, false);
            }
        }
    }

    /**
     * The dialog is built once and reused, and show is skipped while it is already visible, so
     * repeated calls never stack dialogs.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            DialogManager.DialogBuilder waitDialogBuilder = new DialogManager.DialogBuilder(this, GalleryRcmdV2Activity.class);
            waitDialogBuilder.setMessage(getString(R.string.dialog_please_wait));
            waitDialog = waitDialogBuilder.create(3);
        }
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    private void dismissWaitDialog() {
        // Safe to call before the dialog exists or after it is hidden; both cases are no-ops.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
