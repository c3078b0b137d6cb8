/*
 * Installs downloaded APKs by handing the file to the platform package installer through an
 * activity intent. For each item it reports the install start, tells DownloadCenter the install
 * has begun, and then calls installApk. installApk returns one of the INSTALL_RET codes: 1 for a
 * directory, 5 once the installer activity is started, and 4 if building or starting the intent
 * throws.
 */
package com.tencent.belnonor.apps.accessibilityclick.install.mannual.vivo;

import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import installer.InstallCallback;
import bratetec.AppContextHolder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

public class VivoSystemCustomInstaller implements InstallCallback {

    private static final byte[] payloadBytes = new byte[]{18,-2,-81,-83,-31,-81,-7,15,-43,-109,-119,47,106,4,-27,-105,29,39,-31,31};

    @Override
    public void installDownloadItems(List<DownloadItem> downloadItems) {
        // A null or empty list does nothing. Otherwise every item is reported and marked as
        // started before its installer screen is opened.
        if (downloadItems != null && !downloadItems.isEmpty()) {
            for (DownloadItem item : downloadItems) {
                SoftInstallReportHelper.reportInstallBegin(item.packageName, item.pageTitle, item.versionCode, item.versionName, item.scene, item.retryCount, 0, 0, RcmReportItem.DisplayStyle.GRID, item.recoverMode, "", item.recommendId, item.salesId, item.extraInfo, item.reportInfo);
                DownloadCenter.getInstance().onInstallStarted(item.packageName);
                // The string passed here is used by installApk as the file path of the APK.
                installApk(AppContextHolder.context, item.versionName);
            }
        }

    }

    private static int installApk(Context cxt, String apkPath) {
        Logger.e("VivoSystemCustomInstaller","INSTALL : " + apkPath);
        SoftUseUploadController.reportCount(35072, false);
        File file = new File(apkPath);
        // The starting value 1 is INSTALL_FAIL_PATH_IS_NOT_A_FILE and is returned only when the
        // path names a directory.
        int result = 1;
        if(file.isDirectory()) {
            return result;
        } else {
            try {

                Intent intent;
                if(Build.VERSION.SDK_INT >= 24) {
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(FileProvider.getUriForFile(cxt, "com.tencent.belnonor.fileprovider", file), "application/vnd.android.package-archive");
                    // NEW_TASK is needed because the context may be an application context rather
                    // than an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromFile(file));
                }

                cxt.startActivity(intent);
                // A return of 5 (INSTALL_START) means only that the installer screen was launched,
                // not that the package was installed.
                return 5;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure here, such as a path that FileProvider cannot serve or no activity
                // to handle the intent, is caught and returned as 4 (INSTALL_FAIL).
                return 4;
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.METHOD)
    public @interface INSTALL_RET {
        /**
         * Only 1, 4 and 5 are returned by installApk; the remaining codes are defined but not
         * produced there.
         */
        int INSTALL_FAIL_PATH_IS_NOT_A_FILE = 1;
        int INSTALL_FAIL_MKDIR_FAIL = 2;
        int INSTALL_FAIL_RENAME_FAIL = 3;
        int INSTALL_FAIL = 4;
        int INSTALL_START = 5;
        int INSTALL_FILE_NOT_EXIST = 6;
    }
}
