/*
 * Backs up apps by copying each APK into a software folder under workDir, naming each copy after
 * its package name. Progress is reported with sync type -1 after each app. A stat pair is recorded
 * with 0 for an empty list, 2 on cancel and 1 otherwise. It returns the number of APKs copied, -1
 * for no apps, or -2 if cancelled.
 */
package com.tencent.belnonor.sdk.apps.backup;

import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.List;

public class SoftwareBackupOperator extends LocalSyncOperator {
    
    public SoftwareBackupOperator(ILocalBackupObserver backupObserver) {
        this.backupObserver = backupObserver;
    }

    @Override
    public int backupSoftware(List<SoftwareItem> appInfos) {
        int result = 0;
        // 0 of 0 is sent before the list is checked, so the observer sees a start even for an
        // empty list.
        reportProgress(0, 0);
        if (appInfos == null || appInfos.size() == 0) {
            reportStat(0);
            return -1;
        } else {
            result = copyApksToSdCard(appInfos);
            // Any result other than cancel counts as success for the stat, even when no copy
            // succeeded.
            if (result == -2) {
                reportStat(2);
            } else {
                reportStat(1);
            }
        }
        return result;
    }

    private void reportStat(int stat) {
        PerfStatsDelegate.recordPair(30011, stat);
        PerfStatsDelegate.recordCount(30184);
        PerfStatsDelegate.recordCount(30143);
    }
    
    private void reportProgress(int current, int allData) {
        backupObserver.onBackupProgressChange(-1, current, allData);
    }
    
    private int copyApksToSdCard(List<SoftwareItem> apps) {
        Logger.i(
                "SoftwareBackupOperator", "copyApk2SDCard begin");
        String oldPath;
        String appName;
        int totalApps = apps.size();
        int backupAppCount = 0;

        File software = new File(LocalSyncOperator.workDir + "/software");
        boolean ok = software.exists();
        if (ok || !software.isDirectory()) {
            software.mkdir();
        }
        for (int i = 0; i < totalApps; i++) {
            SoftwareItem app = apps.get(i);
            oldPath = app.getApkPath();
            appName = app.getName();
            // Copies are named by package name, so two items with the same package name write to
            // the same file.
            String newPackageName = app.getPackageName();
            // The observer gets the app name before each copy starts.
            backupObserver.onBackupSoftware(appName);
            boolean returnSuccess = FileUtils.copyFile(oldPath, LocalSyncOperator.workDir
                    + "/software/" + newPackageName + ".apk");
            if (returnSuccess) {
                backupAppCount++;
            }
            if (cancelled) {
                return -2;
            }
            // Progress counts only successful copies, so 5 apps with one failed copy end at 4 of
            // 5.
            reportProgress(backupAppCount, totalApps);
        }
        Logger.i(
                "SoftwareBackupOperator", "copyApk2SDCard end");
        return backupAppCount;
    }
}
