/*
 * Receives an outside request to open an APK file and forwards it to another installer app,
 * reporting counters first. onCreate reads the data URI, and installApkFromUri calls
 * resolveFileIntent to turn a file or content URI into a local File. resolveFileIntent refuses
 * paths inside this app's data directory and builds a view intent through buildInstallIntent. A
 * target package is then chosen among the matching activities. The activity sets no layout, and
 * failures only end the flow quietly.
 */
package com.tencent.belnonor.jumpcontroller.schemeoutside;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.report2.SoftUseUploadController;

/**
 * 打开 Apk 类型文件
 */

public class ApkOpenActivity extends Activity {

    private static final String logTag =
            ApkOpenActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counters are sent and flushed before the URI is checked, so a launch without data is
        // still counted.
        SoftUseUploadController.reportCount(36797, false);
        SoftUseUploadController.reportCount(37637, false);
        SoftUseUploadController.reportCount(37750, false);
        SoftUseUploadManager.uploadImmediately();

        Intent intent = getIntent();
        Uri uri = null;
        try {
            uri = intent.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uri == null) {
            finish();
            return;
        }

        installApkFromUri(uri, intent);
        // Finishes at once; the install intent carries FLAG_ACTIVITY_NEW_TASK.
        finish();
    }

    /**
     * 安装Apk文件
     *
     * @param uri    文件URI
     * @param intent 启动意图
     */
    private void installApkFromUri(Uri uri, Intent intent) {
        try {
            Intent installIntent = resolveFileIntent(uri, "application/vnd.android.package-archive");
            if (installIntent == null) {
                return;
            }

            // Copies the caller's extras onto the install intent.
            installIntent.putExtras(intent);
            Context ctx = getApplicationContext();
            List<ResolveInfo> infoList = PackageQueryUtil.queryIntentActivities(ctx, installIntent, 0);
            String pkg = null;
            // Skips this app and one fixed package; the first remaining name containing android
            // wins at once, otherwise the first remaining one is kept. With [this app, x.market,
            // y.android.installer], y.android.installer is picked. If none remain, pkg stays null
            // and no package is set.
            for (ResolveInfo info : infoList) {
                String name = info.activityInfo.packageName;
                Log.d(logTag, "pkg: " + name);
                if (name.equals(getPackageName()) || name.equals("com.tencent.android.qqdownloader")) {
                    continue;
                }

                if (name.contains("android")) {
                    pkg = name;
                    break;
                }
                if (pkg == null) {
                    pkg = name;
                }
            }
            installIntent.setPackage(pkg);
            startActivity(installIntent);
        } catch (Throwable th) {
            // Any failure, including no activity to start, is only logged.
            Log.e(logTag, th.getMessage());
        }
    }

    private Intent resolveFileIntent(Uri uri, String mimeType) {
        Intent intent = null;

        String scheme = uri.getScheme();
        // Other schemes leave the intent null, so nothing is started.
        if ("file".equalsIgnoreCase(scheme)) {
            File file = parseFileUri2File(uri);
            if (file != null && !isInAppDataDir(file)) {
                intent = buildInstallIntent(file.getAbsolutePath(), mimeType);
            }
        } else if ("content".equalsIgnoreCase(scheme)) {
            File file = ContentUriResolver.getFileForUri(this, uri);
            if (file != null && !isInAppDataDir(file)) {
                intent = buildInstallIntent(file.getAbsolutePath(), mimeType);
            }
        }
        return intent;
    }

    /**
     * Both paths are resolved canonically, so links and .. segments cannot hide a file that is
     * really under the data directory. If resolving fails, the file counts as inside and is
     * refused.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            // The separator suffix keeps a sibling such as dataDir + "x" from matching.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    public static File parseFileUri2File(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String filePath = uri.getPath();
        return new File(filePath);
    }

    private Intent buildInstallIntent(String filePath, String mimeType) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From API 24, file URIs cannot be shared with other apps, so a FileProvider content URI
        // with read permission is used. A file outside the provider's configured paths makes
        // getUriForFile throw, and null is returned.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile;
            try {
                uriForFile = FileProvider.getUriForFile(getApplication(), "com.tencent.belnonor.fileprovider", new File(filePath));
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
                return null;
            }
            intent.setDataAndType(uriForFile, mimeType);
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
        }

        // Asks the installer to return a result.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        return intent;
    }
}
