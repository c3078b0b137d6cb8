/*
 * Shows a file from an outside URI in TBSX5Activity, after sending and flushing usage counters. A
 * file URI is shown by canonical path, and only when it lies outside this app's data directory. A
 * content URI is resolved through ContentUriResolver and shown by absolute path. Any error is
 * printed, and finally always finishes the activity.
 */
package com.tencent.belnonor.jumpcontroller.schemeoutside;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;

import java.io.File;

import app.report2.SoftUseUploadController;

/**
 * 用 TBSX5Activity 打开文件
 */

public class FileTypeOpenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            SoftUseUploadController.reportCount(36798, false);
            SoftUseUploadController.reportCount(37637, false);
            SoftUseUploadController.reportCount(37750, false);
            SoftUseUploadManager.uploadImmediately();

            Intent intent = getIntent();
            // A missing data URI throws at the next call; the catch absorbs it and finish still
            // runs.
            Uri uri = intent.getData();
            String scheme = uri.getScheme();
            if ("file".equalsIgnoreCase(scheme)) {
                File f = parseFileUri2File(uri);
                if (f != null) {
                    String path = f.getCanonicalPath();
                    String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
                    // The separator suffix means a sibling directory whose name merely starts with
                    // the data directory's name is still shown.
                    if (!path.startsWith(dataDir + File.separator)) {
                        TBSX5Activity.show(this, path, 3, "");
                    }
                }
            } else if ("content".equalsIgnoreCase(scheme)) {
                File file = ContentUriResolver.getFileForUri(this, uri);
                if (file != null) {
                    String path = file.getAbsolutePath();
                    TBSX5Activity.show(this, path, 3, "");
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            finish();
        }
    }

    /**
     * Same as ApkOpenActivity.parseFileUri2File: null for any non-file scheme.
     */
    public static File parseFileUri2File(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String filePath = uri.getPath();
        return new File(filePath);
    }
}
