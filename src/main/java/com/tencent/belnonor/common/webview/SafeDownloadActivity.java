/*
 * Handles a download link opened from the web view. initData checks the intent; when the FROM
 * extra equals FROM_WEBVIEW, it sends the URL in a REQUEST_CLOUD_CHECK_REQ request for app
 * details. DownloadCallback receives the reply. It passes startDownload either the details from a
 * good reply or a name cut from the URL, and then finishes the activity. startDownload checks the
 * network, sends Google Play builds to a market search, and otherwise queues one high-priority
 * DownloadItem with DownloadCenter. Toasts go through showToast so they are shown on the UI
 * thread.
 */
package com.tencent.belnonor.common.webview;

import BELNONOR.AppDetailRequest;
import BELNONOR.AppDetailResponse;

import network.NetworkChecker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.AppContext;
import app.device.ConfigFacade;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.util3.StringSanitizer;
import app.util4.FileSizeFormat;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 安全的下载页面
 */
public final class SafeDownloadActivity extends PimBaseActivity {
    public static final String TAG = "SafeDownloadActivity";

    /**
     * Value of {@link #FROM} for launches from the web view
     */
    public static final String FROM_WEBVIEW = "";

    /**
     * Command id of the cloud check request
     */
    public static final int REQUEST_CLOUD_CHECK_REQ = 7008;

    /**
     * Timeout of the cloud check request, in milliseconds
     */
    public static final int REQUEST_CLOUD_CHECK_TIMEOUT = 3000;

    /**
     * Intent extra naming the caller; the download only starts when it is {@link #FROM_WEBVIEW}
     */
    public static final String FROM = SafeDownloadActivity.class.getName() + ".extras.from";

    @Override
    protected void onUIInitFinished() {
        /* Nothing needs to do here */
    }

    /**
     * Finishes at once when there is no intent or no data URI. Reading the data and the extra are
     * each wrapped, so an exception is printed and treated as a missing value.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }

        Uri uri = null;
        try {
            uri = intent.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileLog.logInfo(TAG, "initData(), uri=" + uri);
        if (null == uri) {
            finish();
            return;
        }

        String from = null;
        try {
            from = intent.getStringExtra(FROM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileLog.logInfo(TAG, "initData(), from=" + from);
        // Only a matching FROM extra starts the cloud check; otherwise initData requests nothing.
        if (FROM_WEBVIEW.equals(from)) {
            requestDownload(uri.toString());
        }
    }

    /**
     * Sends an empty AppDetailResponse along with the request, and passes a 3000 ms timeout, the
     * same value as REQUEST_CLOUD_CHECK_TIMEOUT.
     */
    private void requestDownload(String url) {
        FileLog.logInfo(TAG, "handleDownloadRequest(), url=" + url);
        SharkNetworkManager.getInstance().sendRequestWithTimeout(REQUEST_CLOUD_CHECK_REQ,
                buildRequest(url), new AppDetailResponse(),
                new DownloadCallback(url, this),
                3000L);
    }

    /**
     * The isFinishing and finish calls at the end of onFinish act on the enclosing
     * SafeDownloadActivity. The weak reference is used only for the early liveness check.
     */
    private final class DownloadCallback implements ResponseCallback {

        private final String url;
        private final WeakReference<Activity> activityRef;

        DownloadCallback(String url, Activity activity) {
            this.url = url;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFinish(int commandId, int subCmdId, int retCode, int recommendId, PrileLia oResp) {
            FileLog.logInfo(TAG, "onFinish(), retCode = " + retCode);
            Activity activity = activityRef.get();
            // If the activity is gone or already finishing, the reply is dropped: no download
            // starts and finish is not called.
            if (null == activity || activity.isFinishing()) {
                return;
            }

            // App details are used only when all of these hold: retCode is 0, the reply is an
            // AppDetailResponse, result.ret is 0, appInfo is present, and at least one of
            // packageName or appName is not blank. Every other reply falls back to handleError.
            if (retCode == 0 && oResp != null && oResp instanceof AppDetailResponse) {
                AppDetailResponse result = (AppDetailResponse) oResp;
                FileLog.logInfo(TAG, "onFinish(), result.ret=" + result.ret);
                if (result.ret == 0 && result.appInfo != null && (!StringUtil.isBlank(result.appInfo.packageName) || !StringUtil.isBlank(result.appInfo.appName))) {
                    String title = result.appInfo.appName;
                    String packageName = result.appInfo.packageName;
                    String versionName = result.appInfo.versionName;
                    long fileSize = result.appInfo.fileSize;
                    // Both this branch and handleError download from the URL that was checked, not
                    // from an address in the reply.
                    String downloadUrl = url;
                    String iconUrl = result.iconUrl;
                    startDownload(title, packageName, versionName, fileSize, downloadUrl, iconUrl);
                } else {
                    handleError();
                }
            } else {
                handleError();
            }

            // Whichever branch ran, the activity closes once the download has been handed to
            // startDownload.
            if (!isFinishing()) {
                finish();
            }
        }

        private void handleError() {
            FileLog.logDebug(TAG, "handleError(), URL=" + url);
            if (StringUtil.isBlank(url)) {
                return;
            }
            int startIndex = url.lastIndexOf("/", url.indexOf("?") < 0 ? url.length() : url.indexOf("?"));
            // With no slash before the query, the title starts at index 0; otherwise it starts
            // just after the slash.
            if (startIndex < 0) {
                startIndex = 0;
            } else {
                startIndex += 1;
            }
            int endIndex = url.indexOf("?");
            // With no '?', the title runs to the end of the URL.
            if (endIndex < 0) {
                endIndex = url.length();
            }
            String title = url.substring(startIndex, endIndex);
            String packageName = "";
            String versionName = "";
            long fileSize = 0;
            String downloadUrl = url;
            String iconUrl = "";
            startDownload(title, packageName, versionName, fileSize, downloadUrl, iconUrl);
        }
    }

    private AppDetailRequest buildRequest(String url) {
        AppDetailRequest req = new AppDetailRequest();
        // Each request carries the device info from ObterelRequestBuilder together with the URL
        // being checked.
        req.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        req.url = url;
        return req;
    }

    private void startDownload(String title, String packageName, String versionName,
                               long fileSize, String downloadUrl, String iconUrl) {
        FileLog.logInfo(TAG, "startDownloadApp(), title=" + title);
        FileLog.logInfo(TAG, "startDownloadApp(), packageName=" + packageName);
        FileLog.logInfo(TAG, "startDownloadApp(), versionName=" + versionName);
        FileLog.logInfo(TAG, "startDownloadApp(), size=" + fileSize);
        FileLog.logInfo(TAG, "startDownloadApp(), url=" + downloadUrl);
        FileLog.logInfo(TAG, "startDownloadApp(), icon=" + iconUrl);

        // Without a network, only a toast is shown and no task is queued.
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            showToast(getString(R.string.synccontact_network_tips));
            return;
        }

        // Google Play builds open a market search for packageName instead of downloading. After
        // the URL fallback in handleError, that name is empty.
        if (ConfigFacade.isGooglePlay()) {
            MarketLauncher.launchMarketSearch(SafeDownloadActivity.this, packageName);
            return;
        }

        // isWiFi is true when the current network type is Wi-Fi; it is stored below as the item's
        // wifiOnly value.
        boolean isWiFi = (NetworkType.WIFI == NetworkUtil.getNetworkType());
        FileLog.logInfo(TAG, "startDownloadApp(), isWiFi=" + isWiFi);

        List<DownloadItem> items = new ArrayList<DownloadItem>();
        DownloadItem item = new DownloadItem();
        // The file name is packageName + versionName + .apk, else title + versionName + .apk, else
        // unknown.apk, and the chosen name is passed through StringSanitizer. For example, package
        // com.demo.app with version 1.2 gives com.demo.app1.2.apk before sanitising.
        if (!StringUtil.isBlank(packageName)) {
            item.apkMd5 = StringSanitizer.sanitizeName(packageName + versionName + ".apk");
        } else if (!StringUtil.isBlank(title)) {
            item.apkMd5 = StringSanitizer.sanitizeName(title + versionName + ".apk");
        } else {
            item.apkMd5 = StringSanitizer.sanitizeName("unknown.apk");
        }
        item.fileSize = fileSize;
        item.appName = title;
        item.packageName = packageName;
        item.downloadUrl = downloadUrl;
        item.iconUrl = iconUrl;
        item.position = 0;
        item.wifiOnly = isWiFi;
        item.paused = true;
        item.autoInstall = true;
        item.deleteApk = false;
        item.sequence = 0;
        item.viewStyle = RcmReportItem.DisplayStyle.CARD;
        item.traceId = "";
        item.scene = DownloadScene.MORE;
        item.recoverMode = ObterelEntryScene.WEBVIEW;
        item.recommendId = "";
        item.salesId = "";
        items.add(item);

        // The size toast appears only when wifiOnly is false and the size is known. The byte count
        // is divided by 1024 before formatting, so 5,242,880 bytes is passed as 5120.
        if (!item.wifiOnly && fileSize > 0) {
            showToast(getString(R.string.obterel_download_under_gprs_wording, FileSizeFormat.formatSizeMinimal(fileSize / 1024)));
        }

        // Either storage exception ends with the same failure toast.
        try {
            DownloadCenter.getInstance().addHighPriorityTasks(items);
        } catch (StorageUnavailableException e) {
            e.printStackTrace();
            showToast(getString(R.string.obterel_download_fail));
        } catch (InsufficientSpaceException e) {
            e.printStackTrace();
            showToast(getString(R.string.obterel_download_fail));
        }
    }

    /**
     * runOnUiThread runs the toast at once when already on the UI thread, and otherwise posts it
     * there, so showToast can be called from any thread.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(message, Toast.LENGTH_SHORT);
            }
        });
    }
}
