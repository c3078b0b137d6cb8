/*
 * Answers a web page's question about the download state of an app with a broadcast on
 * ACTION_CHECK_DOWNLOAD_STATE_FOR_WEBVIEW_RESULT. It first settles a title and package name,
 * either straight from the URL (when extStr carries a non-empty yyb_fuli) or from a
 * RecommendAppQuery lookup, with the same URL-based fallback if that lookup fails. checkAppState
 * then builds a file-name key and looks for a visible DownloadCenter task whose apkMd5 field
 * equals it. If it finds one, that task's status and progress are mapped into a
 * JSCallbackResultObject; if not, handleDefault reports resultCode -2. The session string passed
 * in returns as openId, so the page can match each reply to its request.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import BELNONOR.AppDetailRequest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.AppContext;
import app.util3.StringSanitizer;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.protocol.RecommendAppQuery;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 下载
 */
public class WebViewCheckAppStateTask extends BgTaskBase {
    private static final String TAG = "WebViewCheckAppStateTask";

    public WebViewCheckAppStateTask(int nID, Object param) {
        super(nID, param);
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
        String session = param.getStringExtra("session");

        // A request with no URL ends without any broadcast, so the page gets no reply.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        handleDownloadRequest(weburl, url, pkgName, extStr, session);
    }

    private void handleDownloadRequest(final String weburl, final String url, final String pkgName, String extStr, final String session) {
        FileLog.logInfo(TAG, "handleDownloadRequest(), url=" + url);

        // A JSON parse error, a missing yyb_fuli key (getString throws) or any exception in this
        // block is caught below, and the request then falls through to the remote query.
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
                    // Without a remote lookup the version is "", so the key built in checkAppState
                    // becomes packageName + ".apk".
                    checkAppState(title, packageName, versionName, size, remark, icon, session);
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The callback runs later, possibly on another thread; url, pkgName and session are
        // captured as finals for it.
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
                // Server values win; the URL-derived title and the caller's pkgName fill in only
                // fields the response left empty.
                if (TextUtils.isEmpty(info.title)) {
                    info.title = url.substring(start, end);
                }
                if (TextUtils.isEmpty(info.packageName)) {
                    info.packageName = pkgName;
                }
                checkAppState(info.title, info.packageName, info.versionName, info.fileSize, info.downloadUrl, info.iconUrl, session);
            }

            @Override
            public void onFailed() {
                // Handle these situations as if we cannot achieve the app content description.
                FileLog.logDebug(TAG, "handleError(), URL=" + url);
                // Fallback when the lookup fails, using the same values as the yyb_fuli branch so
                // both paths build the same key for the same URL.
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
                checkAppState(title, packageName, versionName, size, remark, icon, session);
            }
        });
    }

    private AppDetailRequest buildDownloadRequest(String pkgName) {
        AppDetailRequest request = new AppDetailRequest();
        request.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        request.packageName = pkgName;
        return request;
    }

    private void checkAppState(String title, String packageName, String versionName, long size, String url, String icon, String session) {
        FileLog.logInfo(TAG, "checkAppState(), title=" + title);
        FileLog.logInfo(TAG, "checkAppState(), packageName=" + packageName);
        FileLog.logInfo(TAG, "checkAppState(), versionName=" + versionName);
        FileLog.logInfo(TAG, "checkAppState(), size=" + size);
        FileLog.logInfo(TAG, "checkAppState(), url=" + url);
        FileLog.logInfo(TAG, "checkAppState(), icon=" + icon);

        // The key must be built the same way as apkMd5 in
        // WebViewContinueDownloadTask.startDownloadApp, or an existing task is never found; e.g.
        // package "com.example.app" with version "1.2" gives "com.example.app1.2.apk" before
        // sanitizing.
        String filename;
        if (!StringUtil.isBlank(packageName)) {
            filename = StringSanitizer.sanitizeName(packageName + versionName + ".apk");
        } else if (!StringUtil.isBlank(title)) {
            filename = StringSanitizer.sanitizeName(title + versionName + ".apk");
        } else {
            filename = StringSanitizer.sanitizeName("unknown.apk");
        }

        // Only visible tasks are searched, and the first match is reported.
        List<DownloadItem> items = DownloadCenter.getInstance().getVisibleTasks();
        for (DownloadItem item : items) {
            if (item.apkMd5.equals(filename)) {
                JSCallbackResultObject object = new JSCallbackResultObject();

                object.openId = StringUtil.nullToEmpty(session);
                // Progress is a percentage scaled to 0..1, e.g. 45 becomes 0.45; START and RUNNING
                // both give resultCode 0, WAITING -1, PAUSE 1, FAIL 2, FINISH 3 and WIFI_WAITING
                // 5.
                switch (item.status) {
                    case START: {
                        object.progress = item.progress / 100.0f;
                        object.resultCode = 0;
                        break;
                    }

                    case WAITING: {
                        object.progress = item.progress / 100.0f;
                        object.resultCode = -1;

                        break;
                    }
                    case WIFI_WAITING: {
                        object.progress = item.progress / 100.0f;
                        object.resultCode = 5;
                        break;
                    }

                    case RUNNING: {
                        object.progress = item.progress / 100.0f;
                        object.resultCode = 0;
                        break;
                    }

                    // A finished task reports full progress whatever its stored percentage.
                    case FINISH: {
                        object.progress = 1.0f;
                        object.resultCode = 3;
                        break;
                    }

                    // A failed task reports zero progress whatever its stored percentage.
                    case FAIL: {
                        object.progress = 0.0f;
                        object.resultCode = 2;
                        break;
                    }

                    case PAUSE: {
                        object.progress = item.progress / 100.0f;
                        object.resultCode = 1;
                        break;
                    }
                    // Any other status leaves progress and resultCode as the new object holds
                    // them, but a broadcast is still sent.
                    default: {
                        break;
                    }
                }
                // The package name goes back in refreshToken, with null turned into "".
                object.refreshToken = StringUtil.nullToEmpty(packageName);

                Bundle data = new Bundle();
                data.setClassLoader(JSCallbackResultObject.class.getClassLoader());
                data.putParcelable("OBJECT", object);

                Intent intent = new Intent();
                intent.putExtras(data);
                intent.setAction("com.tencent.belnonor.action.ACTION_CHECK_DOWNLOAD_STATE_FOR_WEBVIEW_RESULT");

                AppContext.context.sendBroadcast(intent);
                // Returning here stops the default reply below from also being sent.
                return;
            }
        }

        // Reached when no visible task has the key, including when the task list is empty.
        handleDefault(session, packageName);
    }

    /**
     * Reports "no such download" as progress 0 and resultCode -2, with the same session and
     * package echo as a real match.
     */
    private void handleDefault(String session, String packageName) {
        JSCallbackResultObject object = new JSCallbackResultObject();

        object.openId = StringUtil.nullToEmpty(session);
        object.progress = 0.0f;
        object.resultCode = -2;
        object.refreshToken = StringUtil.nullToEmpty(packageName);

        Bundle data = new Bundle();
        data.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        data.putParcelable("OBJECT", object);

        Intent intent = new Intent();
        intent.putExtras(data);
        intent.setAction("com.tencent.belnonor.action.ACTION_CHECK_DOWNLOAD_STATE_FOR_WEBVIEW_RESULT");

        AppContext.context.sendBroadcast(intent);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
