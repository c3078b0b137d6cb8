/*
 * Resumes a paused download of an app for a web page, or starts a new one. The app's title,
 * package and download details come either straight from the URL (when extStr carries a non-empty
 * yyb_fuli) or from a RecommendAppQuery lookup, which falls back to the URL if it fails.
 * continueDownload builds the same file-name key as WebViewCheckAppStateTask and looks for a
 * visible DownloadCenter task with that key. If that task is paused, it is queued again at high
 * priority; otherwise startDownloadApp checks the network and the build and then queues a new
 * task. A report-context string goes along from each path into the new item's reportContext:
 * serialized request bytes on the yyb_fuli path, the lookup's reportContext on success, and "" on
 * failure.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import BELNONOR.AppDetailRequest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.AppContext;
import app.prilelia.DownloadRequest;
import app.prilelia.ReportHeader;
import app.report2.ObteRelUsageReporter;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.device.ConfigFacade;
import app.util.CodecUtils;
import app.util3.StringSanitizer;
import app.util4.FileSizeFormat;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.protocol.RecommendAppQuery;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import network.NetworkChecker;

/**
 * 下载
 */
public class WebViewContinueDownloadTask extends BgTaskBase {
    private static final String TAG = "WebViewContinueDownloadTask";

    public static final int REQUEST_CLOUD_CHECK_REQ = 7008;
    public static final int REQUEST_CLOUD_CHECK_TIMEOUT = 3000;

    public WebViewContinueDownloadTask(int id, Object param) {
        super(id, param);
    }

    @Override
    public void run() {
        Intent param = null;
        try {
            // A param that is not an Intent is caught and logged, and then the null check below
            // ends the task.
            param = (Intent) mParam;
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
        }

        if (param == null) {
            return;
        }
        String weburl = param.getStringExtra("weburl");
        String url = param.getStringExtra("url");
        String pkgName = param.getStringExtra("pkgName");
        String extStr = param.getStringExtra("extStr");

        // Without a URL there is nothing to resolve, so the task ends silently.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        handleDownloadRequest(weburl, url, pkgName, extStr);
    }

    private void handleDownloadRequest(final String weburl, final String url, final String pkgName, String extStr) {
        FileLog.logInfo(TAG, "handleDownloadRequest(), url=" + url);

        // A bad JSON string, a missing yyb_fuli key or any exception in this block is caught
        // below, and control then falls through to the remote query.
        if (!TextUtils.isEmpty(extStr)) {
            try {
                JSONObject obj = new JSONObject(extStr);
                String yybFuli = obj.getString("yyb_fuli");
                FileLog.logInfo(TAG, "startDownloadApp(), yybFuli=" + yybFuli);
                if (!TextUtils.isEmpty(yybFuli)) {
                    // Handle these situations as if we cannot achieve the app content description.
                    FileLog.logDebug(TAG, "handleError(), URL=" + url);
                    if (StringUtil.isBlank(url)) {
                        return;
                    }
                    // Builds a report header from extStr and pkgName; its serialized form becomes
                    // the report context of the download item.
                    DownloadRequest req = new DownloadRequest();
                    req.header = new ReportHeader();
                    req.header.flowDown = Long.valueOf("5000105");
                    req.header.extraInfo = extStr;
                    req.header.deviceModel = pkgName + "_54";
                    byte[] buff = req.toByteArray();
                    // The serialized bytes are turned into a string by CodecUtils and passed on as
                    // the session argument, which ends up in item.reportContext.
                    String contentData = CodecUtils.decryptBytesToString(buff);
                    int start = url.lastIndexOf("/");
                    if (start < 0) {
                        start = 0;
                    } else {
                        start++;
                    }
                    int end = url.indexOf("?");
                    if (end < 0) {
                        end = url.length();
                    }
                    String title = url.substring(start, end);
                    String packageName = pkgName;
                    String versionName = "";
                    long size = 0;
                    String icon = "";
                    String remark = url;
                    // Size 0 here also means no mobile-data size toast later, and the version ""
                    // makes the key packageName + ".apk".
                    continueDownload(title, packageName, versionName, size, remark, icon, contentData);
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The callback runs later; url and pkgName are captured as finals for it.
        new RecommendAppQuery().requestRecommendApp(weburl, url, new RecommendAppQuery.RecommendCallback() {
            @Override
            public void onSuccess(RcmAppInfo info) {
                int start = url.lastIndexOf("/");
                if (start < 0) {
                    start = 0;
                } else {
                    start++;
                }
                int end = url.indexOf("?");
                if (end < 0) {
                    end = url.length();
                }
                if (TextUtils.isEmpty(info.title)) {
                    info.title = url.substring(start, end);
                }
                if (TextUtils.isEmpty(info.packageName)) {
                    info.packageName = pkgName;
                }
                // Server values win, and the URL-derived title and the caller's pkgName fill in
                // only empty fields; the response's reportContext becomes the item's report
                // context.
                continueDownload(info.title, info.packageName, info.versionName, info.fileSize, info.downloadUrl, info.iconUrl, info.reportContext);
            }

            @Override
            public void onFailed() {
                // Handle these situations as if we cannot achieve the app content description.
                FileLog.logDebug(TAG, "handleError(), URL=" + url);
                if (StringUtil.isBlank(url)) {
                    return;
                }
                int start = url.lastIndexOf("/");
                if (start < 0) {
                    start = 0;
                } else {
                    start++;
                }
                int end = url.indexOf("?");
                if (end < 0) {
                    end = url.length();
                }
                String title = url.substring(start, end);
                String packageName = pkgName;
                String versionName = "";
                long size = 0;
                String icon = "";
                String remark = url;
                // Same URL fallback as the yyb_fuli branch, but with an empty report context.
                continueDownload(title, packageName, versionName, size, remark, icon, "");
            }
        });
    }

    private AppDetailRequest buildDownloadRequest(String pkgName) {
        AppDetailRequest request = new AppDetailRequest();
        request.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        request.packageName = pkgName;
        return request;
    }

    private void continueDownload(String title, String packageName, String versionName, long size, String url, String icon, String session) {
        FileLog.logInfo(TAG, "startDownloadApp(), title=" + title);
        FileLog.logInfo(TAG, "startDownloadApp(), packageName=" + packageName);
        FileLog.logInfo(TAG, "startDownloadApp(), versionName=" + versionName);
        FileLog.logInfo(TAG, "startDownloadApp(), size=" + size);
        FileLog.logInfo(TAG, "startDownloadApp(), url=" + url);
        FileLog.logInfo(TAG, "startDownloadApp(), icon=" + icon);

        // Key formula shared with WebViewCheckAppStateTask.checkAppState and with apkMd5 in
        // startDownloadApp below; if they drift apart, paused tasks are no longer found and
        // duplicates get queued.
        String filename;
        if (!StringUtil.isBlank(packageName)) {
            filename = StringSanitizer.sanitizeName(packageName + versionName + ".apk");
        } else if (!StringUtil.isBlank(title)) {
            filename = StringSanitizer.sanitizeName(title + versionName + ".apk");
        } else {
            filename = StringSanitizer.sanitizeName("unknown.apk");
        }

        List<DownloadItem> items = DownloadCenter.getInstance().getVisibleTasks();
        for (DownloadItem item : items) {
            // Only a matching task in PAUSE status is resumed; a match in any other status does
            // not stop the flow and goes on to startDownloadApp.
            if (item.apkMd5.equals(filename) && item.status == DownloadStatus.PAUSE) {
                List<DownloadItem> downloadItem = new ArrayList<>();
                downloadItem.add(item);
                // The same existing item is queued again at high priority; any failure is only
                // printed, and the method still returns without starting a new download.
                try {
                    DownloadCenter.getInstance().addHighPriorityTasks(downloadItem);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        // Reached when no visible task has the key, or when the only match is not paused.
        startDownloadApp(title, packageName, versionName, size, url, icon, session);
    }

    private void startDownloadApp(String title, String packageName, String versionName, long size, String url, String icon, String session) {
        FileLog.logInfo(TAG, "startDownloadApp(), title=" + title);
        FileLog.logInfo(TAG, "startDownloadApp(), packageName=" + packageName);
        FileLog.logInfo(TAG, "startDownloadApp(), versionName=" + versionName);
        FileLog.logInfo(TAG, "startDownloadApp(), size=" + size);
        FileLog.logInfo(TAG, "startDownloadApp(), url=" + url);
        FileLog.logInfo(TAG, "startDownloadApp(), icon=" + icon);

        // With no network, only a toast is shown and no task is created.
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
            showToast(AppContext.context.getString(R.string.synccontact_network_tips));
        } else {
            // In a Google Play build the download is replaced by a market search for the package
            // name, which may be null on fallback paths.
            if (ConfigFacade.isGooglePlay()) {
                MarketLauncher.launchMarketSearch(AppContext.context, packageName);
            } else {
                // Captured once: a task queued on Wi-Fi is marked wifiOnly, while one queued on
                // mobile data is not.
                boolean isWiFi = NetworkUtil.getNetworkType() == NetworkType.WIFI;
                FileLog.logInfo(TAG, "startDownloadApp(), isWiFi=" + isWiFi);

                List<DownloadItem> downloadItem = new ArrayList<>();
                DownloadItem item = new DownloadItem();
                // apkMd5 gets the key here, so continueDownload and WebViewCheckAppStateTask can
                // find this task later.
                if (!StringUtil.isBlank(packageName)) {
                    item.apkMd5 = StringSanitizer.sanitizeName(packageName + versionName + ".apk");
                } else if (!StringUtil.isBlank(title)) {
                    item.apkMd5 = StringSanitizer.sanitizeName(title + versionName + ".apk");
                } else {
                    item.apkMd5 = StringSanitizer.sanitizeName("unknown.apk");
                }
                item.fileSize = size;
                item.appName = title;
                item.packageName = packageName;
                item.downloadUrl = url;
                item.iconUrl = icon;
                item.retryCount = 0;
                item.wifiOnly = isWiFi;
                item.autoInstall = true;
                item.visible = true;
                item.isSilent = false;
                item.position = 0;
                item.viewStyle = RcmReportItem.DisplayStyle.CARD;
                item.topicId = "";
                item.scene = DownloadScene.MORE;
                item.recoverMode = ObterelEntryScene.WEBVIEW;
                item.businessId = "5000015";
                item.channel = "";
                // Carries the report-context string passed in as session, with null turned into
                // "".
                item.reportContext = StringUtil.nullToEmpty(session);
                downloadItem.add(item);

                // The toast shows only on a non-Wi-Fi connection with a known size; size/1024
                // turns bytes into KB, e.g. 5242880 becomes 5120 before formatting.
                if (!isWiFi && size > 0) {
                    showToast(AppContext.context.getString(R.string.obterel_download_under_gprs_wording, FileSizeFormat.formatSizeMinimal((size / 1024))));
                }
                // versionName, versionCode, certMd5 and reportInfo are not set on the item here,
                // so these two reports carry whatever values a new DownloadItem holds.
                ObteRelUsageReporter.addObteRelItemLegacy(2, 3, item.appName, item.packageName, item.versionName, item.versionCode, item.certMd5, true, false, item.fileSize, item.downloadUrl, item.businessId, item.channel, item.reportContext, item.reportInfo);
                ObteRelUsageReporter.addObteRelItemLegacy(1, 3, item.appName, item.packageName, item.versionName, item.versionCode, item.certMd5, true, false, item.fileSize, item.downloadUrl, item.businessId, item.channel, item.reportContext, item.reportInfo);
                // Both reports above are already recorded even if queueing fails here; storage
                // failures are only logged, and the user gets no toast about them.
                try {
                    DownloadCenter.getInstance().addHighPriorityTasks(downloadItem);
                } catch (StorageUnavailableException e) {
                    e.printStackTrace();
                    FileLog.logError(TAG, e.toString());
                } catch (InsufficientSpaceException e) {
                    e.printStackTrace();
                    FileLog.logError(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Posts to the main looper, so the toast is shown from the main thread whichever thread calls
     * this.
     */
    private void showToast(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(message, 0);
            }
        });
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
