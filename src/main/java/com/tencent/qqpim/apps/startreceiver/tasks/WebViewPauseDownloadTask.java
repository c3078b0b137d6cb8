/*
 * Pauses an app download at a web page's request carried in an Intent. handleDownloadRequest tries
 * three routes in order. First it pauses every visible task whose packageName equals pkgName.
 * Failing that, when extStr has a non-empty yyb_fuli, it pauses by a key built from pkgName or the
 * URL file name. Otherwise it calls washPkg, which asks RecommendAppQuery for app details and
 * falls back to the URL. The last two routes go through pauseDownloadApp, which recomputes the
 * apkMd5 key with the download task's formula and asks DownloadCenter to pause that single name.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import BELNONOR.AppDetailRequest;

import android.content.Intent;
import android.text.TextUtils;

import app.util3.StringSanitizer;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.protocol.RecommendAppQuery;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 通过webview暂停软件下载
 */
public class WebViewPauseDownloadTask extends BgTaskBase {

    private static final String TAG = "WebViewPauseDownloadTask";

    public WebViewPauseDownloadTask(int PoolType, Object param) {
        super(PoolType, param);
    }

    @Override
    public void run() {
        Intent intent = null;
        try {
            intent = (Intent) mParam;
        } catch (Throwable t) {
            t.printStackTrace();
            FileLog.logError(TAG, t.toString());
        }
        if (intent == null) {
            return;
        }
        String webUrl = intent.getStringExtra("weburl");
        String url = intent.getStringExtra("url");

        String pkgName = intent.getStringExtra("pkgName");
        String extStr = intent.getStringExtra("extStr");

        if (TextUtils.isEmpty(url))
            return;

        // pkgName and extStr are passed on as received and may be null.
        handleDownloadRequest(webUrl, url, pkgName, extStr);
    }

    private void handleDownloadRequest(final String webUrl, final String url, final String pkgName, String extStr) {
        FileLog.logInfo(TAG, "handleDownloadRequest(), url=" + url);

        // pkg非空，先通过pkg判断
        if (!TextUtils.isEmpty(pkgName)) {
            List<DownloadItem> list = DownloadCenter.getInstance().getVisibleTasks();

            List<String> names = new ArrayList<String>();
            for (DownloadItem item : list) {
                if (item.packageName.equals(pkgName)) {
                    names.add(item.apkMd5);
                }
            }

            // With no match the method does not return and goes on to the other routes.
            if (names.size() > 0) {
                DownloadCenter.getInstance().pauseTasks(null, names);
                return;
            }
        }

        String strGsid = "";
        // extStr中带有yyb_fuli时，直接按url暂停
        if (!TextUtils.isEmpty(extStr)) {
            // Invalid JSON or a missing yyb_fuli key throws JSONException, which is swallowed, and
            // control then reaches washPkg.
            try {
                JSONObject extJ = new JSONObject(extStr);
                strGsid = extJ.getString("yyb_fuli");
                FileLog.logInfo(TAG, "startDownloadApp(), yybFuli=" + strGsid);

                if (!TextUtils.isEmpty(strGsid) ) {
                    FileLog.logDebug(TAG, "handleError(), URL=" + url);
                    if (StringUtil.isBlank(url)) {
                        return;
                    }

                    FileLog.logDebug(TAG, "handleError(), URL=" + url);
                    if (StringUtil.isBlank(url)) {
                        return;
                    }

                    int start2 = url.lastIndexOf("/");
                    start2 = start2 < 0 ? 0 : start2 + 1;
                    int end2 = url.indexOf("?");
                    end2 = end2 < 0 ? url.length() : end2;

                    pauseDownloadApp(url.substring(start2, end2), pkgName, "", 0L, url, "");
                    return ;

                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // 走到这里，说明pkg没有匹配到任务，extStr中也没有yyb_fuli
        washPkg(webUrl, url, pkgName, extStr);
        
    }
    
    
    /**
     * Used only when the package match and the yyb_fuli route found nothing. On success, a blank
     * title and packageName are filled from the URL and the intent before the key is built.
     */
    private void washPkg(final String webUrl, final String url, final String pkgName, String extStr) {
        RecommendAppQuery query = new RecommendAppQuery();
        query.requestRecommendApp(webUrl, url, new RecommendAppQuery.RecommendCallback() {
            @Override
            public void onSuccess(RcmAppInfo appInfo) {
                int start = url.lastIndexOf("/");
                start = start < 0 ? 0 : start + 1;
                int end = url.indexOf("?");
                end = end < 0 ? url.length() : end;
                if (TextUtils.isEmpty(appInfo.title)) {
                    appInfo.title = url.substring(start, end);
                }
                if (TextUtils.isEmpty(appInfo.packageName)) {
                    appInfo.packageName = pkgName;
                }
                // The service's versionName joins the key here, unlike the fallback paths, which
                // use an empty version; certSignature fills the url slot and is only logged.
                pauseDownloadApp(appInfo.title, appInfo.packageName, appInfo.versionName, appInfo.fileSize, appInfo.certSignature, appInfo.downloadUrl);
            }

            @Override
            public void onFailed() {
                FileLog.logDebug(TAG, "handleError(), URL=" + url);
                if (StringUtil.isBlank(url)) {
                    return;
                }

                int start = url.lastIndexOf("/");
                start = start < 0 ? 0 : start + 1;
                int end = url.indexOf("?");
                end = end < 0 ? url.length() : end;
                // On failure the key comes from pkgName, or from the URL file name when pkgName is
                // blank, with no version.
                pauseDownloadApp(url.substring(start, end), pkgName, "", 0L, url, "");
            }
        });

    }

    /**
     * Build download request from web content
     */
    @SuppressWarnings("unused")
    private AppDetailRequest buildDownloadRequest(String simpleAppModel) {
        AppDetailRequest request = new AppDetailRequest();
        request.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        request.content = simpleAppModel;
        return request;
    }

    private void pauseDownloadApp(String title, String packageName, String versionName, long size, String url, String icon) {
        FileLog.logInfo(TAG, "pauseDownloadApp(), title=" + title);
        FileLog.logInfo(TAG, "pauseDownloadApp(), packageName=" + packageName);
        FileLog.logInfo(TAG, "pauseDownloadApp(), versionName=" + versionName);
        FileLog.logInfo(TAG, "pauseDownloadApp(), size=" + size);
        FileLog.logInfo(TAG, "pauseDownloadApp(), url=" + url);
        FileLog.logInfo(TAG, "pauseDownloadApp(), icon=" + icon);

        String md5 = "";
        // packageName com.x.y with versionName 2.0 gives sanitizeName of com.x.y2.0.apk; a blank
        // package and a blank title give the fixed unknown.apk name.
        if (!StringUtil.isBlank(packageName)) {
            md5 = StringSanitizer.sanitizeName(packageName + versionName + ".apk");
        } else if (!StringUtil.isBlank(title)) {
            md5 = StringSanitizer.sanitizeName(title + versionName + ".apk");
        } else {
            md5 = StringSanitizer.sanitizeName("unknown.apk");
        }

        List<String> names = new ArrayList<String>();
        names.add(md5);
        // Only the single computed key is sent; the size, url and icon arguments are just logged.
        DownloadCenter.getInstance().pauseTasks(null, names);

    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

}
