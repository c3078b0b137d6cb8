/*
 * Turns an incoming link into a download request. The whole data URI is broadcast to this app's
 * own package with a download action. The activity then finishes without showing anything.
 */
package com.tencent.belnonor.jumpcontroller.schemeoutside;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.AppContext;

import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

/**
 * 调起安全下载
 */
public class SafeDownloadActivity extends Activity {

    private static final String logTag =
            SafeDownloadActivity.class.getSimpleName();

    private String downloadUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileLog.logVerbose(logTag, "onCreate");
        SoftUseUploadController.reportCount(36801, false);
        SoftUseUploadController.reportCount(37637, false);
        SoftUseUploadController.reportCount(37750, false);
        SoftUseUploadManager.uploadImmediately();

        // Zero animations keep the brief launch invisible.
        overridePendingTransition(0, 0);

        try {
            Intent intent = getIntent();
            Uri uri = null;
            if (intent != null) {
                uri = intent.getData();
            }
            if (uri != null) {
                // The full URI string, query included, is passed unchanged.
                downloadUrl = uri.toString();
                if (!TextUtils.isEmpty(downloadUrl)) {
                    Intent intent2 = new Intent("com.tencent.belnonor.action.ACTION_DOWNLOAD_FOR_WEBVIEW");
                    // setPackage limits delivery to receivers in this app; the same URL goes under
                    // both weburl and url, so either key works.
                    intent2.setPackage(AppContext.context.getPackageName());
                    intent2.putExtra("weburl", downloadUrl);
                    intent2.putExtra("url", downloadUrl);
                    sendBroadcast(intent2);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs even when building or sending the broadcast throws.
            finish();
        }
    }
}
